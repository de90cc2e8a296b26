/*
 * Wraps Java reflection so that lookups and calls by name never pass on checked reflection
 * exceptions: each failure is logged at debug level and becomes null, or the setters simply do
 * nothing. The steps feed each other in order: loadClass gives a Class to getMethod or getField,
 * whose results go to invoke or the field accessors. Most of those steps return null at once when
 * handed null from the step before. A null result therefore cannot be told apart from a method
 * that returned null or void, or a field holding null.
 */
package com.galnovik.android.melridex.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ClazzLoaderUtils {
	public static Class loadClass(String clazz){
		Class cls = null;
		try {
			cls = Class.forName(clazz);
		} catch (ClassNotFoundException e) {
			// The log line uses the exception message, or a fixed placeholder when it has none,
			// with the exception's cause attached; cls stays null.
			Log.d(ClazzLoaderUtils.class.getName(),e.getMessage()==null?"none error message":e.getMessage(),e.getCause());
		}
		return cls;
	}
	public static Method getMethod(Class clazz, String method){
		if(clazz == null){
			return null;
		}
		try {
			// Class.getMethod finds only public methods, inherited ones included, and this
			// overload matches only a method that takes no parameters.
			return clazz.getMethod(method);
		} catch (NoSuchMethodException e) {
			Log.d(ClazzLoaderUtils.class.getName(),e.getMessage()==null?"none error message":e.getMessage(),e.getCause());
		}
		return null;
	}
	public static Method getMethod(Class clazz, String method, Class[] classes){
		if(clazz == null){
			return null;
		}
		Method retval = null;
		try {
			// The classes array must match the declared parameter types exactly and in order.
			retval = clazz.getMethod(method, classes);
		} catch (NoSuchMethodException e) {
			Log.d(ClazzLoaderUtils.class.getName(),e.getMessage()==null?"none error message":e.getMessage(),e.getCause());
		}
		return retval;
	}
	public static Object invoke(Method method, Object target, Object... args){
		if(method == null){
			return null;
		}
		Object retval =null;
		try {
			retval =  method.invoke(target, args);
		} catch (IllegalArgumentException e) {
			Log.d(ClazzLoaderUtils.class.getName(),e.getMessage()==null?"none error message":e.getMessage(),e.getCause());
		} catch (IllegalAccessException e) {
			Log.d(ClazzLoaderUtils.class.getName(),e.getMessage()==null?"none error message":e.getMessage(),e.getCause());
		} catch (InvocationTargetException e) {
			// For an InvocationTargetException the message is usually null and the cause is the
			// exception the called method threw, so the cause is what the log carries.
			Log.d(ClazzLoaderUtils.class.getName(),e.getMessage()==null?"none error message":e.getMessage(),e.getCause());
		}
		return retval;
	}
	public static Object invoke(Method method){
		if(method == null){
			return null;
		}
		Object retval =null;
		try {
			// A null target and no arguments, so this suits a static method that takes no
			// parameters.
			retval =  method.invoke(null);
		} catch (IllegalArgumentException e) {
			Log.d(ClazzLoaderUtils.class.getName(),e.getMessage()==null?"none error message":e.getMessage(),e.getCause());
		} catch (IllegalAccessException e) {
			Log.d(ClazzLoaderUtils.class.getName(),e.getMessage()==null?"none error message":e.getMessage(),e.getCause());
		} catch (InvocationTargetException e) {
			Log.d(ClazzLoaderUtils.class.getName(), e.getMessage()==null?"none error message":e.getMessage(), e.getCause());
		}
		return retval;
	}
	public static void setFieldValue(Object obj, Field field, Object value){
		if(field != null){
			try {
				field.set(obj, value);
			} catch (IllegalArgumentException e) {
				Log.d(ClazzLoaderUtils.class.getName(),e.getMessage()==null?"none error message":e.getMessage(),e.getCause());
			} catch (IllegalAccessException e) {
				Log.d(ClazzLoaderUtils.class.getName(),e.getMessage()==null?"none error message":e.getMessage(),e.getCause());
			}
		}
	}
	public static Object getFieldValue(Object obj, Field field){
		Object value = null;
		if(field == null){
			return value;
		}
		try {
			value = field.get(obj);
		} catch (IllegalArgumentException e) {
			Log.d(ClazzLoaderUtils.class.getName(),e.getMessage()==null?"none error message":e.getMessage(),e.getCause());
		} catch (IllegalAccessException e) {
			Log.d(ClazzLoaderUtils.class.getName(),e.getMessage()==null?"none error message":e.getMessage(),e.getCause());
		}
		return value;
	}
	public static Field getField(Class clzz, String field){
		Field retval = null;
		try {
			// Class.getField sees only public fields, inherited ones included.
			retval = clzz.getField(field);
		} catch (NoSuchFieldException e) {
			Log.d(ClazzLoaderUtils.class.getName(),e.getMessage()==null?"none error message":e.getMessage(),e.getCause());
		}
		return retval;
	}
	
	public static void setFieldValue(Class clazz, Object obj,String field, Object value){
		// A missing field leaves fild null, and setFieldValue then ignores it, so the call does
		// nothing.
		Field fild = getField(clazz, field);
		setFieldValue(obj, fild, value);
	}
	public static Object getFieldValue(Class clazz, Object obj,String field){
		Field fild = getField(clazz, field);
		return getFieldValue(obj, fild);
	}
	
	public static Object invoke(String clazz, String method, Object[] objs, Class[] types){
		Class targetClass = loadClass(clazz);
		if(targetClass == null){
			return null;
		}
		Method targetMethod = getMethod(targetClass, method, types);
		if(targetMethod == null){
			return null;
		}
		try {
			// The call uses a null target, so it reaches static methods; objs must line up with
			// types.
			return targetMethod.invoke(null, objs);
		} catch (IllegalArgumentException e) {
			Log.d(ClazzLoaderUtils.class.getName(),e.getMessage()==null?"none error message":e.getMessage(),e.getCause());
		} catch (IllegalAccessException e) {
			Log.d(ClazzLoaderUtils.class.getName(),e.getMessage()==null?"none error message":e.getMessage(),e.getCause());
		} catch (InvocationTargetException e) {
			Log.d(ClazzLoaderUtils.class.getName(),e.getMessage()==null?"none error message":e.getMessage(),e.getCause());
		}
		return null;
	}
}
