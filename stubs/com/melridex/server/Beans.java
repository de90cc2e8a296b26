/*
 * Stand-in for the Melridex server (the server replacement; the real server can't be had here).
 * Builds replies from the SDK's own bean classes (fields set by name) and writes them with the
 * SDK's Gson, so the JSON keys are exactly the ones the SDK reads (dates as epoch millis).
 */
package com.melridex.server;

import com.google.gson.Gson;
import com.melridex.client.api.Context;

import java.lang.reflect.Field;
import java.util.Date;

final class Beans {

	static final Gson GSON = Context.GSON_INSTANCE;

	private Beans() {
	}

	/** A new bean of class c with the given field-name/value pairs set. */
	static <T> T make(Class<T> c, Object... kv) {
		try {
			java.lang.reflect.Constructor<T> ctor = c.getDeclaredConstructor();
			ctor.setAccessible(true);
			T bean = ctor.newInstance();
			for (int k = 0; k + 1 < kv.length; k += 2) {
				set(bean, (String) kv[k], kv[k + 1]);
			}
			return bean;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("cannot build " + c.getName(), e);
		}
	}

	/** Sets field name of bean (a field of its class or a superclass), converting numbers/dates. */
	static void set(Object bean, String name, Object value) {
		Field f = field(bean.getClass(), name);
		try {
			f.setAccessible(true);
			Class<?> t = f.getType();
			if (value == null) {
				if (!t.isPrimitive()) {
					f.set(bean, null);
				}
				return;
			}
			if (t == long.class || t == Long.class) {
				f.set(bean, ((Number) value).longValue());
			} else if (t == int.class || t == Integer.class) {
				f.set(bean, ((Number) value).intValue());
			} else if (t == double.class || t == Double.class) {
				f.set(bean, ((Number) value).doubleValue());
			} else if (t == boolean.class || t == Boolean.class) {
				f.set(bean, value);
			} else if (t == Date.class && value instanceof Number) {
				f.set(bean, new Date(((Number) value).longValue()));
			} else if (t == String.class && !(value instanceof String)) {
				f.set(bean, String.valueOf(value));
			} else {
				f.set(bean, value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("cannot set " + name, e);
		}
	}

	static Object get(Object bean, String name) {
		Field f = field(bean.getClass(), name);
		try {
			f.setAccessible(true);
			return f.get(bean);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("cannot read " + name, e);
		}
	}

	private static Field field(Class<?> c, String name) {
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
			try {
				return k.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalStateException("SDK bean " + c.getName() + " has no field " + name);
	}

	static String json(Object bean) {
		return GSON.toJson(bean);
	}
}
