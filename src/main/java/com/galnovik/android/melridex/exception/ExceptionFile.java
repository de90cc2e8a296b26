/*
 * Process-wide singleton that appends error records to one file named error.log under the prefix
 * given to setStorePath. Every method builds that path by plain string concatenation, so the
 * prefix needs its trailing separator. The load, save, write and exists methods do nothing or
 * return null or false until a path is set. Writers open the file in append mode, so records
 * accumulate across calls and across runs.
 */
package com.galnovik.android.melridex.exception;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Properties;

public class ExceptionFile {
	
	 private static final String CRASH_REPORTER_EXTENSION = ".log";
	 private static final String CRASH_REPORTER_NAME = "error";
	 private String storePath;
	 private static ExceptionFile instance = null;
	 
	 public static synchronized ExceptionFile getInstance() {
		 if (instance == null) {
			 instance = new ExceptionFile();
		 }
		 return instance;
	 }
	 public void setStorePath(String path){
		 storePath = path;
	 }
	 
	 public String getStorePath(){
		 return storePath + CRASH_REPORTER_NAME + CRASH_REPORTER_EXTENSION;
	 }
	 
	 public Properties loadErrorFile(){
		 if(storePath == null) return null;
		 Properties crashInfo = new Properties();
		 try {
			 // Reads the whole file as properties; if opening or parsing fails the error is
			 // printed and the returned Properties is empty rather than null.
			 FileInputStream trace = new FileInputStream(storePath + CRASH_REPORTER_NAME + CRASH_REPORTER_EXTENSION);
			 crashInfo.load(trace);
			 trace.close();
		 } catch (Exception  e) {
			 e.printStackTrace();
		 }
		 return crashInfo;
	 }
	 
	 public void saveErrorFile(Properties crashInfo){
		 if(storePath == null) return;
		 String file = storePath + CRASH_REPORTER_NAME + CRASH_REPORTER_EXTENSION;
		 try {
			 FileOutputStream trace = new FileOutputStream(file, true);
			 crashInfo.store(trace, null);
			 trace.flush();
			 trace.close(); 
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	 }
	 
	 public void writeErrorFile(byte[] whiteBytes){
		 if(storePath == null) return;
		 String file = storePath + CRASH_REPORTER_NAME + CRASH_REPORTER_EXTENSION;
		 try {
			FileOutputStream traceOut = new FileOutputStream(file, true); 
			// Each record is a timestamp, then ": ERROR - ", then the raw bytes; no line break is
			// added, so the caller must supply one to separate records.
			SimpleDateFormat tempDate = new java.text.SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			String dateString = tempDate.format(new java.util.Date()).toString();
			String sumDate = dateString + ": ERROR - ";
			traceOut.write(sumDate.getBytes());
			traceOut.write(whiteBytes);
			traceOut.flush(); 
			traceOut.close(); 
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	 }
	 public void writeErrorFile(String whiteBytes){
		 if(storePath == null) return;
		 String file = storePath + CRASH_REPORTER_NAME + CRASH_REPORTER_EXTENSION;
		 try {
			FileOutputStream traceOut = new FileOutputStream(file, true); 
			SimpleDateFormat tempDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateString = tempDate.format(new java.util.Date()).toString();
			String sumDate = dateString + ": ";
			traceOut.write(sumDate.getBytes());
			traceOut.write(whiteBytes.getBytes());
			traceOut.flush(); 
			traceOut.close(); 
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	 }
	 
	 public boolean fileIsExists(){
		 if(storePath == null) return false;
		 // Checks the storePath prefix itself, not the error.log file built from it.
		 File file = new File(storePath);
		 if(file.exists()) return true;
		 else return false;
	 }
	 
	 public String getCrashReportFiles(Context ctx) {
		 
		 // ctx is not used; the result is the full log path when that file exists, otherwise null.
		 String fileName = getStorePath();
		 File files = new File(fileName);
		 if(files.exists()){
			 return fileName;
		 }else{
			 return null;
		 }
	 }
}
