/*
 * Wraps one HttpURLConnection per instance for GET, POST and multipart uploads to a single URL.
 * Each request method first calls setConn, which drops the previous connection and opens a new one
 * with proxy, auth headers and timeouts; most then read the whole response with inputStreamToByte
 * and set conn to null. getInputResult and getOutputResult instead leave conn open so the caller
 * can stream data and read getConnLength, and the caller must call close afterwards.
 */
package com.galnovik.android.melridex.http;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.MLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class GPBUtils {
	private String url; 
	HttpURLConnection conn;
	
	/**
	 * The connection opened here has no proxy or headers; setConn replaces it with a configured one.
	 */
	public GPBUtils(String url){
		MLog.d(this.getClass().getSimpleName(),"## start GPBUtils 1");
		this.url = url;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection(); 
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		MLog.d(this.getClass().getSimpleName(),"## GPBUtils input url : "+this.url);
	}
	
	private boolean setConn(boolean isPost){
		try {
			if(url == null)
				return false;
			//在某些情况下，Url可能没有协议信息，故此处需要处理下
			if(!url.startsWith("https://") && 
					!url.startsWith("http://"))
				url = "http://" + url;
			if(conn != null)
				conn.disconnect();
			if (MelridexContext.mSystemInfo.getNetStatus() == 4 || 
					MelridexContext.mSystemInfo.getNetStatus() == 5){
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
				conn = (HttpURLConnection) new URL(url).openConnection(proxy); 
			}else{
				conn = (HttpURLConnection) new URL(url).openConnection(); 
			}
			if (MelridexContext.mDevice.getToken() != null)
				conn.setRequestProperty("oauth_token", MelridexContext.mDevice.getToken());
			if (MelridexContext.mDevice.getSecret() != null)
				conn.setRequestProperty("oauth_secret", MelridexContext.mDevice.getSecret());
			conn.setUseCaches(false);
			conn.setRequestProperty("User-Agent", MelridexConst.USER_AGENT);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(8 * 1000);
			if(isPost){
				conn.setReadTimeout(10 * 1000);
				conn.setRequestMethod("POST");			
			}else{
				conn.setRequestMethod("GET");
				conn.setReadTimeout(30 * 1000);
			}
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Issues a new POST on a fresh connection, not the one used by earlier calls, with a 1 s read
	 * timeout; returns 0 when setup or the request fails.
	 */
	public int getResponseCode(){
		int reVal = 0;
		if(setConn(true)){
			try {
				conn.setReadTimeout(1 * 1000);
				reVal = conn.getResponseCode();
			} catch (IOException e) {
			}
		}
		return reVal;
	}
	
	
	/**
	 * 获取数据流
	 * @return
	 */
	public byte[] getResponseByte(){
		// Reads from whatever conn currently holds, without calling setConn; returns null when
		// conn is null or reading fails.
		byte[] reVal = null;
		if(conn != null){
			try {
				reVal = inputStreamToByte(conn.getInputStream());	
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		 }
		return reVal;
	}
	
	/**
	 * 获取数据大小
	 * @return
	 */
	public int getConnLength(){
		// HttpURLConnection reports -1 when the length is unknown; 0 here means there is no
		// connection.
		return (conn!=null) ? conn.getContentLength():0;
	}
	
	/**
	 * 关闭连接
	 */
	public void close(){
		try{
			conn.disconnect();
			conn = null;
		}catch(Exception e){
			MLog.e(this.getClass().getSimpleName(), "## close conn error "+
				e.getMessage());
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * 
	 * @return 响应数据
	 * @throws Exception 
	 */
	public byte[] getResultForPing() throws Exception{
		MLog.d(this.getClass().getSimpleName(),url);
		byte[] bs = null;
		if(this.setConn(false)){
			try{
				try{
					// Replaces the 30 s GET read timeout with 10 s; read errors are printed and
					// leave the result null, and the connection is dropped either way.
					conn.setReadTimeout(10 * 1000);
					bs = inputStreamToByte(conn.getInputStream());
				}catch (Exception  e) {
					e.printStackTrace();
				}
				
			}finally{
				conn.disconnect();
				conn = null;
			}
			MLog.d(this.getClass().getSimpleName(),"## end GPBUtils for url : "+this.url);
		}
		return bs;
	}
	
	public InputStream getInputResult() throws Exception{
		MLog.d(this.getClass().getSimpleName(),url);
		InputStream bs =  null;
		if(setConn(false)){
			// conn stays open after this returns so the caller can read the stream and
			// getConnLength, then call close.
			bs = conn.getInputStream();
		}	
		return bs;
	}
	
	public DataOutputStream getOutputResult() throws Exception{
		MLog.d(this.getClass().getSimpleName(),url);
		DataOutputStream os = null;
		if(setConn(true)){
			// Only the header is set here; the caller writes the boundary-delimited parts, as the
			// multipart getResult does.
			String BOUNDARY = "***PIUQWERLJLZXCV***";
			conn.setRequestProperty("Content-Type", "multipart/form-data;"  +
					"boundary=" + BOUNDARY);
			os = new DataOutputStream(conn.getOutputStream());
		}	
		return os;
	}
	
	public byte[] getResult() throws Exception{
		MLog.d(this.getClass().getSimpleName(),url);
		byte[] bs = null;
		if(this.setConn(false)){
			OutputStream os = null;
			try{
				// The output stream is opened but nothing is written to it before the response is
				// read.
				os = conn.getOutputStream();
				bs = inputStreamToByte(conn.getInputStream());
			}finally{
				if(os != null)
					os.close();

				conn.disconnect();
				conn = null;
			}
			MLog.d(this.getClass().getSimpleName(),"## end GPBUtils ");
		}
		return bs;
	}
	
	
	/**
	 * @param input 需要发送至服务器参数数据
	 */
	public byte[] getResult(byte[] input) throws Exception{
		MLog.d(this.getClass().getSimpleName(),url);
		byte[] bs = null;
		if(this.setConn(true)){
			OutputStream os = null;
			try{
				os = conn.getOutputStream();
				if(input != null)
					os.write(input);
				bs = inputStreamToByte(conn.getInputStream());
			}finally{
				if(os != null)
					os.close();
				conn.disconnect();
				conn = null;
			}
			MLog.d(this.getClass().getSimpleName(),"## end GPBUtils ");
		}
		return bs;
	}
	
	public boolean getResult(Hashtable<String, String> parameter, byte[] bt) throws Exception{
		MLog.d(this.getClass().getSimpleName(),url);
		// Must match the boundary that getOutputResult puts in the Content-Type header.
		String BOUNDARY = "***PIUQWERLJLZXCV***";
		int PACKETSIZE = 8192;
		String twoHyphens = "--";
		String lineEnd = "\r\n";
		byte[] bytes = new byte[PACKETSIZE];
		int bytesRead, bytesAvailable;
		DataOutputStream dos = null;
		try{
		dos = getOutputResult();
		if(dos == null)
			return false;
		// writeBytes keeps only the low byte of each char, so keys must be single-byte characters;
		// values go through getBytes with the platform charset. Hashtable holds no null values, so
		// value is never null here.
		Set<String> keySet = parameter.keySet(); 
		Iterator<String> iter = keySet.iterator();  
		 
		dos.writeBytes(twoHyphens + BOUNDARY + lineEnd);	
		// 埋入参数
        while (iter.hasNext()) {
               String key = iter.next();  
               String value = parameter.get(key);   
               dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
               dos.writeBytes(lineEnd + lineEnd);
               dos.write(value.getBytes());
               dos.writeBytes(lineEnd);
               dos.writeBytes(twoHyphens + BOUNDARY + lineEnd);
        }   
        // The attachment is named after the current Unix time in seconds with a .jpg suffix,
        // whatever the content is.
        long s = (new Date().getTime())/1000;
        dos.writeBytes("Content-Disposition: form-data; "+ "name=\"attachment\";" +
              "filename=\""+ s + ".jpg" + "\"" + lineEnd);
        dos.writeBytes("Content-Type: " + "text/plain" + lineEnd);      
        dos.writeBytes(lineEnd);
        InputStream isBm = new ByteArrayInputStream(bt);
        	bytesAvailable = bt.length;		// 当前剩余可埋入的量
            // Copies bt in 8192-byte chunks with a 50 ms pause after each, so 20000 bytes go as
            // 8192, 8192 and 3616 with about 150 ms of sleep. A null bt throws
            // NullPointerException, which propagates.
            while ((bytesRead = isBm.read(bytes)) >= 0) {
               if (bytesRead == PACKETSIZE && bytesAvailable < 0) {
                    bytesRead += bytesAvailable;
               }
               dos.write(bytes, 0, bytesRead);
               dos.flush();
               Thread.sleep(50);
            }
            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + BOUNDARY + twoHyphens +lineEnd);
            dos.flush();
            // Reading the response completes the request and its body is discarded; IOException
            // yields false, other exceptions propagate, and the connection is dropped in every
            // case.
            inputStreamToByte(conn.getInputStream());
        }catch (IOException e) {
        	e.printStackTrace();
        	return false;
        }finally{
			if(dos != null)
				dos.close();
			if(conn != null){
				conn.disconnect();
				conn = null;
			}
		}
		MLog.d(this.getClass().getSimpleName(),"## end GPBUtils ");
		return true;	
	} 
		
	private byte[] inputStreamToByte(InputStream inputStream) throws IOException, InterruptedException{
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192]; 
		int len;
		// The 1 ms sleep per chunk lets an interrupt end a long read with InterruptedException;
		// the input stream is left open for the caller.
		while ((len = inputStream.read(buffer)) != -1) {
			bytestream.write(buffer, 0, len);
			Thread.sleep(1);
		}
		byte[] returnbyte = bytestream.toByteArray();
		bytestream.close();
		return returnbyte;
	}
}
