/*
 * Static helpers with no shared state: a SHA-1 hex digest of a file, and a two-way mapping between
 * the flags 1 to 4 and four Chinese category labels. There is also a reflective factory that sets
 * each String-accepting property of a new bean to an empty string, and unDes, which returns its
 * argument as given. The digest and the factory print their failures instead of throwing them.
 */
package com.melridex.client.common;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;

public class Utils {
  //信用档案
  private static final String PHR = "信用档案";
  
  //医检报告
  private static final String EMR = "医检报告";
  
  //资质证明
  private static final String POQ = "资质证明";
  
  //政府信息
  private static final String GINFO = "政府信息";
  
  /**
   * The digits are indexed by nibble value from 0 to 15.
   */
  private static final String HEXES = "0123456789ABCDEF";
  
  
  /**
   * @see：获取文件的SHA1验证值
   *
   * @return java.lang.String
   */
  public static String  getSignature(String fileName){
      // The file is read in chunks of up to 1024 bytes until read returns -1 at end of file. Any
      // failure, such as a missing file, is printed and returns null, and the finally block closes
      // the stream on every path.
      String signatrue = null;
      BufferedInputStream bis=null;
      try{

          bis= new BufferedInputStream(new FileInputStream(fileName));
          MessageDigest md = MessageDigest.getInstance("SHA-1");
          int i;
          byte[] buffer = new byte[1024];
          do{
              i = bis.read(buffer);
              if(i > 0){
                  md.update(buffer, 0, i);
              }
          }while(i > 0);
          //    生成真实的签名串
          signatrue = bytes2Hex(md.digest());
      }catch(Exception e){
          e.printStackTrace();
      }finally {

          if(bis!=null){
              try {
                  bis.close();
              } catch (Exception e) {
                  e.printStackTrace();
              }
          }
      }

      return signatrue;
  }  

  
  /**
   * Each byte becomes two digits, high nibble first, and the result is lowercased at the end. A
   * 20-byte SHA-1 digest gives 40 characters, and the byte 0xA7 gives "a7".
   */
  private static String bytes2Hex(byte[] raw) {

      if (raw == null) {
          return null;
      }
      final StringBuilder hex = new StringBuilder(2 * raw.length);
      for (final byte b : raw) {
          // Masking before the shift avoids sign extension. The byte 0xA7 is -89, masking gives
          // 0xA0 (160), and shifting by 4 gives 10, which is 'A'.
          hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(
                  HEXES.charAt((b & 0x0F)));
      }
      return hex.toString().toLowerCase();
  }
  
  /**
   * 根据状态值提取类型
   *
   * 类型(1:信用档案 2:医检报告 3:资质证明 4:政府信息)
   * @param key
   * @return String
   */
  public static String flag2Type(int key){
    // Any key outside 1 to 4 returns an empty string.
    String type = "";
    switch (key) {
    case 1:
      type = PHR;
      break;
    case 2:
      type = EMR;
      break;
    case 3:
      type = POQ;
      break;
    case 4:
      type = GINFO;
      break;
    default:
      break;
    }
    return type;
  }
  
  /**
   * 根据类型提取状态值
   *
   * 类型(1:信用档案 2:医检报告 3:资质证明 4:政府信息)
   * @param type
   * @return int
   */
  public static int type2Flag(String type){
    // Matching ignores case, and an unknown or null type gives 0. The labels are distinct, so the
    // order of the checks does not matter, and type2Flag(flag2Type(k)) returns k for each k from 1
    // to 4.
    int key = 0;

    if (PHR.equalsIgnoreCase(type)) {
      key = 1;
    }else if(GINFO.equalsIgnoreCase(type)){
      key = 4;
    }else if(EMR.equalsIgnoreCase(type)){
      key = 2;
    }else if(POQ.equalsIgnoreCase(type)){
      key = 3;
    }

    return key;
  }
  
  /**
   * 返回空对象
   *
   * @param <T>
   * @see com.melridex.client.common.Utils#getObj(Class<T>)
   * @return <T>T
   */
  public static <T> T getObj(Class<T> cls){
    // Needs an accessible no-argument constructor. If instantiation fails, null is returned. If a
    // later step fails, the object is returned with only the properties set so far.
    T k=null;
    try {
        k=cls.newInstance();
        // 获取类中属性,返回类的信息
        BeanInfo beanInfo;
        beanInfo = Introspector.getBeanInfo(cls);
        PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
        for (PropertyDescriptor propertyDesc : propertyDescriptors) {
            // 属性对应的值为空
            Object objVal = "";
            //set方法
            Method setMethod=propertyDesc.getWriteMethod();
            // 只读属性(如class)没有set方法
            if (setMethod == null) {
                continue;
            }
            // Only setters that accept a String get an empty String; setters of other types are skipped.
            if (!setMethod.getParameterTypes()[0].isAssignableFrom(String.class)) {
                continue;
            }
            // If a setter throws, the InvocationTargetException ends the loop, so the remaining
            // properties keep their defaults.
            setMethod.invoke(k,objVal);
        }
    } catch (InstantiationException e) {
        e.printStackTrace();
    } catch (IllegalAccessException e) {
        e.printStackTrace();
    } catch (IntrospectionException e) {
        e.printStackTrace();
    } catch (IllegalArgumentException e) {
        e.printStackTrace();
    } catch (InvocationTargetException e) {
        e.printStackTrace();
    }

    return k;
  }

  public static String unDes(String desencodeStr){
    // The input is returned as it is, so a null input gives null.
    String result="";
    result=desencodeStr;
    return result;
  }
}
