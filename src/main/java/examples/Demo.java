/*
 * Demonstrates a client API session: it builds an authenticated session, logs in, and runs cloud
 * file, contact, account and media calls. The single `mApi` instance is created in the constructor
 * and shared by every method and inner class, and `main` calls `login2` before listing an album.
 * Uploads either post a whole stream with a content hash, or go block by block through
 * `PutMultipart`, which reads fixed-size slices of a local file and records each block's result.
 * Ranged downloads split a file across up to three `PartDownload` threads. Each thread's
 * `PartProgressListener` writes its byte count to an ini file, and `getRange` reads those counts
 * back as resume offsets.
 */
package examples;

import com.melridex.client.Base64;
import com.melridex.client.ProgressListener;
import com.melridex.client.MelridexAPI;
import com.melridex.client.api.beans.Account;
import com.melridex.client.api.beans.Contact;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.api.beans.Phone;
import com.melridex.client.api.beans.Result;
import com.melridex.client.api.beans.UpGrade;
import com.melridex.client.api.enums.ThumbFormat;
import com.melridex.client.api.enums.ThumbSize;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.session.AccessTokenPair;
import com.melridex.client.session.AppKeyPair;
import com.melridex.client.session.AuthSession;
import com.melridex.client.session.Session;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import com.galnovik.android.melridex.model.BlockData;
import com.galnovik.android.melridex.model.BlockInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Demo {
	
	private final static String APP_KEY = "YOUR_APP_KEY";
	private final static String APP_SECRET = "YOUR_APP_SECRET";
	/**
	 * Lookup table for `bytes2Hex`: a nibble value 0 to 15 indexes its upper-case hex digit.
	 */
	private final static String HEXES = "0123456789ABCDEF";  
	private final static Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	
	
	String[] stored = null;
	
    String lastrev = null;
	/**
	 * Shared upload progress callback, passed to `put`, both `PutMultipart` uploads, `pd` and
	 * `uploadAppdata`.
	 */
	ProgressListener pl = new ProgressListener() {
		
		@Override
		public void onProgress(long speed, long bytes, long total) {
			System.out.println("## upload progress: " + bytes + " " + total);
		}
	};
	
    /**
     * Created once in the constructor around the session from `buildSession`; every API call in
     * this class and its inner classes goes through it.
     */
    MelridexAPI<AuthSession> mApi;


 	public Demo() {
 		AuthSession session = buildSession();
 		mApi = new MelridexAPI<AuthSession>(session);
 	}
 	
 	
	/**
	 * Streams the file through an MD5 digest in 1 KiB reads and returns the lower-case hex string
	 * from `bytes2Hex`. Any exception, such as a missing file, is printed and the method returns
	 * null. The stream is closed in `finally` whether or not hashing succeeded.
	 */
	public static String getSignatureMD5(String filePath) {
		
		String retval = null;
		InputStream input = null;
		try {  
			input = new BufferedInputStream(new FileInputStream(filePath));
		    MessageDigest md = MessageDigest.getInstance("MD5");
		    
		    byte[] buffer = new byte[1024];
		    int numRead = 0;
		    int all = 0;
		    // The do-while keeps reading until `read` returns -1 at end of file. Only positive
		    // counts are fed to the digest.
		    do{
		    	numRead = input.read(buffer);
		    	all += numRead;
		    	if(numRead>0){
		    		md.update(buffer, 0, numRead);
		    	}
		    }while(numRead>0);
		    retval = bytes2Hex(md.digest()) ;
		    System.out.println(retval + " ============ " + all);
		  } catch (Exception e) {  
			e.printStackTrace();
		  }  finally {
			  try {
				if(input != null)
					input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		  }  
		  return retval;
		}
	
	/**
	 * Same read loop as `getSignatureMD5`, but it uses SHA-1. It is the content hash passed by
	 * `put`, `putThumbnail` and both `PutMultipart` uploads. It opens its own stream, so a stream
	 * the caller already holds keeps its position.
	 */
	public static String getSignature(String filePath) {
		
		String retval = null;
		InputStream input = null;
		// 使用SHA1做校验共算出40位 md5算出32位
		try {  
			input = new BufferedInputStream(new FileInputStream(filePath));
		    MessageDigest md = MessageDigest.getInstance("SHA-1");
		    byte[] buffer = new byte[1024];
		    int numRead = 0;
		    int all = 0;
		    do{
		    	numRead = input.read(buffer);
		    	all += numRead;
		    	if(numRead>0){
		    		md.update(buffer, 0, numRead);
		    	}
		    }while(numRead>0);
		    retval = bytes2Hex(md.digest()) ;
		    System.out.println(" ============ " + all);
		  } catch (Exception e) {  
			e.printStackTrace();
		  }  finally {
			  try {
				if(input != null)
					input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		  }  
		  return retval;
		}
	
	 /**
	  * Maps each byte to two hex digits, high nibble first. For example, 0xAF gives `HEXES[10]`
	  * and `HEXES[15]`, which is "AF", lower-cased to "af". A null array returns null.
	  */
	 private static String bytes2Hex(byte[] raw){

	        if(raw != null) {
	            StringBuilder hex = new StringBuilder(2 * raw.length);
	            for(byte b : raw) {
	                hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(
	                        HEXES.charAt((b & 0x0F)));
	            }
	            return hex.toString().toLowerCase();
	        }

	        return null;

	    }
	 
	 /**
	  * SHA-1 of the file as lower-case hex. Exceptions propagate to the caller instead of being
	  * caught.
	  */
	 private static String getHash(String path) throws Exception {
		 	MessageDigest md = MessageDigest.getInstance("SHA1");
	        FileInputStream fis = new FileInputStream(path);
	        byte[] dataBytes = new byte[1024];
	         
	        int nread = 0; 
	         
	        while ((nread = fis.read(dataBytes)) != -1) {
	          md.update(dataBytes, 0, nread);
	        };
	        byte[] mdbytes = md.digest();
	      
	        StringBuffer sb = new StringBuffer("");
	        for (int i = 0; i < mdbytes.length; i++) {
	         // Adding 0x100 forces three hex digits so that `substring(1)` keeps a leading zero.
	         // For example, byte 0x0A gives 0x10A, which is "10a", which becomes "0a".
	         sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16)
	           .substring(1));
	        }
	        fis.close();
	       return sb.toString();
	    }
	 
	 /**
	  * MD5 of the string's bytes in the platform default charset, as 32 lower-case hex chars. Any
	  * exception leaves `s` null.
	  */
	 private static String md5(String url) {
		 	String s = null;
		 	char hexDigits[] = {            

				 '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',            

				 'a', 'b', 'c', 'd', 'e', 'f' };   
		 	try {
		 			MessageDigest md = MessageDigest.getInstance("MD5");            
			 
				    md.update(url.getBytes());            
				 
				    byte tmp[] = md.digest();            
				 
				    char str[] = new char[16 * 2];            
				 
				    int k = 0;            
				 
				    for (int i = 0; i < 16; i++) {      
		            
						byte byte0 = tmp[i];   
				    	
						// Shift binds tighter than `&`, so this is `(byte0 >>> 4) & 0xf`. The mask
						// removes sign extension: byte -1 shifts to 0x0FFFFFFF, and masking gives
						// 15, which is 'f'.
						str[k++] = hexDigits[byte0 >>> 4 & 0xf];        
				    	 
				    	str[k++] = hexDigits[byte0 & 0xf];       
				 
				    }            
				 
				    s = new String(str);
		 		
		 	}catch(Exception e ){
		 		
		 	}
	        return s;
	 }
 	 	 
    /**
     * Builds the session, logs in with the password grant, then lists one album. A failed login is
     * only printed, so the album call still runs.
     */
    public static void main(String[] args){
    	Demo client = new Demo();
		client.login2();
		 
		try {
			client.album("/魔漫相机");
		} catch (MelridexException e) {
			e.printStackTrace();
		}
		System.out.println(1111);
    }
    
    private void getVersion() throws MelridexException, JSONException {
    	// Asks the server for upgrade information for the given platform and client version, then
    	// prints the current version it reports.
    	UpGrade u = mApi.checkUpGrade("android", "1.0.6");
    	System.out.println(u.getCurrentVer());
		
	}


	private void getContact() throws MelridexException {
    	mApi.contactsList(0, 50, 0, -1);
		
	}
    
    private void setContact() {
		Contact c = new Contact();
		Phone p = new Phone();
	}


	private void getPhoto(String url) throws IllegalStateException, MelridexException, IOException {
    	// Copies the photo stream to a fixed local file in 8 KiB chunks. The output is closed when
    	// `read` reports end of stream.
    	InputStream in = mApi.getContactPhotoStream(url);
    	OutputStream os = new FileOutputStream(new File("E:\\aaa.jpg"));
    	byte[] buffer = new byte[8 * 1024];
    	while(true) {
    		int bytesRead = in.read(buffer, 0, buffer.length);
        	if(bytesRead==-1) {
        		os.close();
        		break;
        	}
    		os.write(buffer, 0, bytesRead);
    	}
		
	}


	/**
     * 删除收信人
     * @throws MelridexException 
     */
    private  void delContact() throws MelridexException {
    	// The ids to delete are passed as one comma-separated string.
    	Contact c = mApi.contactsDelete("51,52");
    	System.out.println(c.isSuccess());
    	System.out.println(c.getUpdatedAt());
		
	}


	/**
     * 上传收信人头像
     * @throws MelridexException 
     */
    private  void putContactPhoto() throws MelridexException{
    	
		String fileName = "E:\\Pictures\\bg.jpg";
		
		File file = new File(fileName);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		// Sends the open stream together with the file's length, so the API knows the byte count
		// up front.
		mApi.putContactPhoto(2, fis, file.length(), null);
		System.out.println("=====");
    	
		
	}


	/**
	 * `stored` is only ever null in this class, so the session is built without a saved access
	 * token and login must link it later. The server base URL comes from a system property, with a
	 * fixed fallback.
	 */
	private AuthSession buildSession() {
        AppKeyPair appKeyPair = new AppKeyPair("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        AuthSession session;

        if (stored != null) {
            AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
            session = new AuthSession(appKeyPair, ACCESS_TYPE, accessToken);
        } else {
            session = new AuthSession(appKeyPair, ACCESS_TYPE);
        }
        session.setAPISERVER(System.getProperty("melridex.server", "http://10.254.201.189/melridex"));
        return session;
    }


	/**
	 * Request-token flow. It fetches auth info, encodes the password with the request token key,
	 * authorizes with name/value pairs, then exchanges the request token for an access token.
	 * Exceptions are printed, and success is judged only by `isLinked` afterwards.
	 */
	public void login() {
    	if(mApi.getSession().isLinked()) {
    		AccessTokenPair tokenPair = mApi.getSession().getAccessTokenPair();
    		System.out.println("You are already login.");
    		System.out.println("Your token=" + tokenPair.key);
    	}else {
    		 try {
    			 AuthSession.AuthInfo authInfo = mApi.getSession().getAuthInfo();
    			 
    			 final String key = authInfo.requestTokenPair.key;

    			 String pas = mApi.toDESPassWord("admin", key);
    			
    			// Alternating names and values: each even index is a parameter name and the next
    			// entry is its value.
    			String[] args = {"oauth_token",key,"user_name",
    			"admin","password",pas,"device_name","unit_test","device_type",
    			"1","device_info","unit_test22","XDEBUG_SESSION_START","ECLIPSE_DBGP","KEY","13327310765801"};
    			
				mApi.getSession().authorize(args);
				mApi.getSession().retrieveAccessToken(authInfo.requestTokenPair);
				
			} catch (MelridexException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
    		 if(mApi.getSession().isLinked()) {
    			 System.out.println("Demo.login() -- login success!");
    			 
    		 }
    	}
		
	}
	
	/**
	 * Password-grant login. The encoded password, client credentials and device details go to
	 * `getAccessToken` as alternating name/value pairs. The session is linked only if that call
	 * stores a token.
	 */
	public void login2() {
    	if(mApi.getSession().isLinked()) {
    		AccessTokenPair tokenPair = mApi.getSession().getAccessTokenPair();
    		System.out.println("You are already login.");
    		System.out.println("Your token=" + tokenPair.key);
    	}else {
    		 try {
    			 
    			 mApi.toDESPassWord("admin", "YOUR_CLIENT_ID");
    			
    			String pas= mApi.toDESPassWord("admin", "YOUR_CLIENT_ID");
    			
    			String[] args = {"grant_type","password","username","admin","password",pas,
    			 		"client_id",	"YOUR_CLIENT_ID","client_secret","YOUR_CLIENT_SECRET","device_name","unit_test","device_type",
    	    			"1","device_info","unit_test22","XDEBUG_SESSION_START","ECLIPSE_DBGP","KEY","13431231060668"};
    			
    			mApi.getSession().getAccessToken(args);
    			
    			// Reading the key throws if no token pair was stored; the exception is caught and
    			// printed below.
    			final String key = mApi.getSession().getAccessTokenPair().key;
				
    		 } catch (MelridexServerException e) {
    			 e.printStackTrace();
			} catch (MelridexException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
    		 if(mApi.getSession().isLinked()) {
    			 System.out.println("Demo.login() -- login success!");
    			 
    		 }
    	}
		
	}

    public void logout() {
		mApi.getSession().unlink();
	}
    
    /**
     * 相册
     * @throws MelridexException
     */
    public void album(String path) throws MelridexException {
    	// Lists the album at `path`; only the entry's own path is printed.
    	Entry entry = mApi.album(path, 0, 100, 0, 0,false);
    	List<Entry> entrys = entry.getContents();
    	System.out.println(entry.getPath());
    }
    
    
    /**
     * 新建文件夹
     * @throws MelridexException
     */
    public void mkdir(String path) throws MelridexException {
    	mApi.createFolder(path);
    }
    
    /**
     * 粘贴云端文件
     * @param fromPath
     * @param toPath
     * @throws MelridexException
     */
    public void cp(String fromPath, String toPath) throws MelridexException {
    	
    	mApi.copy(fromPath, toPath);
    }
    
    /**
     * 移动云端的文件
     * @param fromPath
     * @param toPath
     * @throws MelridexException
     */
    public void mv(String fromPath, String toPath) throws MelridexException {
    	mApi.move(fromPath, toPath);
    }
    
    /**
     * 删除云端文件
     * @param path
     * @throws MelridexException
     */
    public void del(String path) throws MelridexException {
    	mApi.delete(path);
		
	}
    
    /**
     * 秒传
     * @param path
     * @param hash
     * @return
     * @throws MelridexException
     */
    public Entry sec(String path, String hash) throws MelridexException {
    	// Sends only the path and the content hash, with no file stream; the server side decides
    	// the result from the hash.
    	return mApi.putFileSec(path, hash, null);
    }
    
    /**
     * 上传缩略图
     * @param fileName 本地的文件路径
     * @throws UnsupportedEncodingException
     * @throws MelridexException
     */
    public void putThumbnail(String fileName) throws UnsupportedEncodingException, MelridexException {
    	File file = new File(fileName);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		String hash = getSignature(fileName);
		try {
			mApi.postThumbnail(fis, file.length(), hash, null, null);
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
    }
    
    /**
     * 短信备份
     * @param fileName
     * @throws MelridexException
     */
    public void sms(String fileName) throws MelridexException {
    	File file = new File(fileName);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		try {
			mApi.smsBackup(fis, file.length());
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
    }
    
    /**
     * 上传文件流
     * @param fileName
     * @param path
     * @param overwrite 为false时不上传
     * @throws MelridexException
     * @throws UnsupportedEncodingException
     */
    public void put(String fileName, String path, boolean overwrite) throws MelridexException, UnsupportedEncodingException {
    	
    	File file = new File(fileName);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		String hash = getSignature(fileName);
		try {
			// When `overwrite` is false nothing is posted; the stream is just closed in `finally`.
			if(overwrite) {
			
				Entry e = mApi.postFile(path, fis, hash, file.length(), 0, true, null, pl);
				System.out.println(e.isThumbUpload() + " " + e.isThumbExists());
			}
		} finally {
			try {
				fis.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
    }
    
    /**
     * 分块续传上传
     * @param fileName
     * @param path
     * @throws Exception
     */
    public void puts(String fileName, String path) throws Exception {
    	// A block length of 2 bytes and a null description mean every 2-byte slice of the file is
    	// its own block, starting with all blocks unsent.
    	final PutMultipart p = new  PutMultipart(fileName, 2, null);
		p.startResumeUpload(path);
    }
    
    /**
     * 下载文件的一段
     * @param path 云端路径
     * @param sPath 本地保存路径
     * @throws MelridexException
     * @throws InterruptedException
     */
    public void get(String path, String sPath) throws MelridexException, InterruptedException {
    	// Downloads a byte range into `sPath`, creating the file first if absent.
    	File file = new File(sPath);
    	
    	if(!file.exists()) {
    		try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
    	}
    	ProgressListener p = new ProgressListener() {
			
			@Override
			public void onProgress(long speed, long bytes, long total) {
				System.out.println("get : " + bytes + " total : " + total);
			}
		};
    	// The range starts at the local file's current length capped at 9 and ends at 16. For a
    	// new empty file the start is 0.
    	mApi.getFile(path, null, Math.min(file.length(), 9), 16, file, p);
    	
    }
    
    
    /**
     * 获取文件大小
     * @param path 云端路径
     * @param rev  版本号
     * @return
     * @throws MelridexException
     */
    public Long getLength(String path, String rev) throws MelridexException {
    	// Returns whatever size the API reports for the path and revision; a null `rev` is passed
    	// through unchanged.
    	return mApi.getFileLength(path, rev);
    }

    
    /**
     * 根据长度下载
     * @param path 
     * @param sPath
     * @param threads
     * @param iii
     * @throws MelridexException
     * @throws IOException
     * @throws InterruptedException
     */
    public void getRange(String path, String sPath, int threads, int iii) throws MelridexException, IOException, InterruptedException {
    	
    	long fileSize = getLength(path, null);
    	File saveFile = new File(sPath);
    	// At most three download threads.
    	threads = Math.min(threads, 3);
    	
    	int sum = 0;
    	long block = fileSize;
    	// Counts 1 MiB pieces, rounding up, so 2.5 MiB gives sum 3. After the loop, block is set
    	// to fileSize divided by threads, rounded up, and that value is what each PartDownload receives.
    	while(block > 0) {
    		block -= 1024 * 1024;
			sum += 1;
    	}
    	block = (fileSize + threads - 1) / threads;
    	String v = null;
    	for(int i = 0; i < threads; i++){
    		v = ConfigurationFile.getValue("E:\\1.ini", "Body", "Name" + i, null);
    		// Each part gets the same `block` size, and its saved offset becomes `downLength`.
    		new Thread(new PartDownload(i, path, saveFile, fileSize, block, Long.valueOf(v == null ? "0" : v))).start();

    		// Starts are spaced 100 ms apart; an interrupt while sleeping propagates out of this
    		// method.
    		Thread.sleep(100);
    	}
    	
    }
    
    /**
     * 根据长度下载
     * @param path 
     * @param sPath
     * @param threads
     * @throws MelridexException
     * @throws IOException
     * @throws InterruptedException
     */
    public void getRange(String path, String sPath, int threads) throws MelridexException, IOException, InterruptedException {
    
    	long fileSize = getLength(path, null);
    	File saveFile = new File(sPath);
    	// Caps threads at 3. The if/else below is ceiling division: 10 bytes over 3 threads gives
    	// 10 / 3 = 3 with remainder 1, so block = 4.
    	threads = Math.min(threads, 3);
    	long block;
    	if(fileSize % threads == 0) {
    		block = fileSize / threads;
    	}else{
    		block = fileSize / threads + 1;
    	}
    	
    	String v = null;
    	for(int i = 0; i < threads; i++){
    		// Each part reads its saved value under Name0 to Name(threads-1) in the ini file. If
    		// one is absent, v is null and that part starts from offset 0.
    		v = ConfigurationFile.getValue("E:\\1.ini", "Body", "Name" + i, null);
    		new Thread(new PartDownload(i, path, saveFile, fileSize, block, Long.valueOf(v == null ? "0" : v))).start();
    		// Only the first `threads` parts are started; the method returns without waiting for
    		// them.
    		Thread.sleep(100);
    	}
    }
    
    /**
     * Downloads one slice of the remote file into the shared `saveFile`. Its position and length
     * come from `id`, `block` and the resume offset `downLength`.
     */
    class PartDownload implements Runnable {
    	
    	int id;
    	String path;
    	File saveFile;
    	long fileSize;
    	long block;
    	long downLength;
    	public PartDownload(int id, String p, File f, long len, long block, long downLength) {
    		this.id = id;
    		this.path = p;
    		this.saveFile = f;
    		this.fileSize = len;
    		this.block = block;
    		this.downLength = downLength;
    	}
    	@Override
		public void run() {
			try {
				// Part `id` covers bytes `block*id` to `block*(id+1)-1`, shifted forward at the
				// start by what was already fetched. With block 4, part 1 covers 4 to 7; with
				// `downLength` 2 it starts at 6.
				long st = block * id + downLength;
				long en = (block * (id + 1) - 1);
				mApi.getFile(path, null, st, en, saveFile, new PartProgressListener(id));
			} catch (MelridexException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				System.out.println("here");
				e.printStackTrace();
			}
			
		}
    	
    }
    
    /**
     * 分块下载
     * @param path 远端文件的地址
     * @param sPath 本地保存的路径
     * @throws MelridexException
     * @throws IOException
     * @throws InterruptedException
     */
    public void getRange(String path, String sPath) throws MelridexException, IOException, InterruptedException {
    
    	long fileSize = getLength(path, null);
    	File saveFile = new File(sPath);
    	
    	PartProgressListener m = new PartProgressListener(0);
    	// The whole download runs on a new thread, so this method returns at once and errors are
    	// only printed from that thread.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Requests the range 0 to `fileSize` with listener id 0, so progress is
					// written under Name0 in the ini file.
					mApi.getFile(path, null, 0, fileSize, saveFile, m);
				} catch (MelridexException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
    
    /**
     * 下载缩略图
     * @param path 云端路径
     * @param outPath 本地保存路径
     * @throws MelridexException
     * @throws InterruptedException
     */
    public void getThumnail(String path, String outPath) throws MelridexException, InterruptedException {
    	// Creates the output file if needed, then opens it for writing, which truncates any
    	// existing content. It fetches the 64x64 JPEG thumbnail into it and closes the stream in
    	// `finally`.
    	File file = new File(outPath);
    	
    	if(!file.exists()) {
    		try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
    	}
    	FileOutputStream os = null;
    	try {
    		os = new FileOutputStream(file);
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    		return;
    	}
    	ProgressListener p = new ProgressListener() {
			
			@Override
			public void onProgress(long speed, long bytes, long total) {
				System.out.println("get : " + bytes + " total : " + total);
			}
		};
    	try {
    		mApi.getThumbnail(path, os, ThumbSize.ICON_64x64, ThumbFormat.JPEG, p);
    	} finally {
    		try {
    			os.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Progress listener for one download part. Besides printing, it records the part's byte count,
     * which the `getRange` overloads read back on the next run.
     */
    class PartProgressListener extends ProgressListener {
    	
    	int id;
    	
    	public PartProgressListener(int id) {
    		this.id = id;
    	}
		@Override
		public void onProgress(long speed, long bytes, long total) {
			System.out.println("id: " + id +"get : " + bytes + " total : " + total);
			try {
				// Stores the count as text under key "Name" plus the id in the "Body" section,
				// cast to int first.
				ConfigurationFile.setValue("E:\\1.ini", "Body", "Name" + id, String.valueOf((int) bytes));
			} catch (IOException e) {
				System.out.println("error hrere");
				e.printStackTrace();
			}
			
		}
    	
    }
    /**
     * Uploads a local file in blocks of `blockLen` bytes. `offset` and `size` form a cursor that
     * `read` advances: `offset` is the next file position and `size` the bytes left in the current
     * block. `description` holds one character per block for `BlockData`.
     */
    class PutMultipart {
		private BlockData bData;
		private RandomAccessFile input;
		private long offset;
		private long size;
		private final long blockLen;
		private String description;
		private String filePath;
		public PutMultipart(String filePath, long bl, String descript) {
			this.blockLen = bl;
			this.description = descript;
			this.filePath = filePath;
		}
		
		
		
		/**
		 * Opens the file, sets the cursor to offset 0 and `size` to `blockLen`, and collects bytes
		 * 2 at a time until `read` returns -1. At most `blockLen` bytes are gathered and posted in
		 * one `postFile` call, together with the full file size.
		 */
		public void startUpload(String path) throws IOException, Exception {
			 input = new RandomAccessFile(filePath, "r");
		     if (input == null) {
		    	 throw new IOException();
		     }
		     long fileSize = input.length();
			 String hash = getSignature(filePath);
			 offset = 0;
			 size = blockLen;
			 byte[] bytes = new byte[2];
			 ByteArrayOutputStream dos = new ByteArrayOutputStream(2);
			 int length = -1;
			 while( (length = read(bytes)) != -1 ) {
				 dos.write(bytes, 0, length);
				 dos.flush();
			 }
			 System.out.println(dos.toString());
			 System.out.println(dos.size());
			 ByteArrayInputStream fis = new ByteArrayInputStream(dos.toByteArray());
			 mApi.postFile(path, fis, hash, fileSize, 0, true, null, pl);
			 fis.close();
			 dos.close();
			 Thread.sleep(10);
			 
		}
		
		/**
		 * 上传数据
		 * @param path
		 * @throws IOException
		 */
		public void startResumeUpload(String path) throws IOException {
			
			
		     // The file stays open for the whole upload and is closed in the `finally` below,
		     // after `upload` returns or fails.
		     input = new RandomAccessFile(filePath, "r");
		     if (input == null) {
		    	 throw new IOException();
		     }
			
		    	  long fileSize = input.length();
				  if(description == null){
					  
					  // Ceiling of fileSize / blockLen, one '0' per block. For example, 5 bytes
					  // with block length 2 gives 2, plus 1 for the remainder, so 3 and "000". The
					  // do-while adds at least one '0' even for an empty file.
					  int blocks = (int)(fileSize / blockLen);
					  if(fileSize % blockLen > 0) blocks++;
					  description = new String();
					  do{
						  description += "0";
					  }while(--blocks > 0);
				  }
				  bData = new BlockData(blockLen, description);
				  String hash = getSignature(filePath);
				  try {
						upload(path,hash, fileSize);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					} catch (MelridexServerException e1) {
						e1.printStackTrace();
					} catch (MelridexIOException e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					} finally {
						input.close();
					}
		     
		   
		}
		
		/**
		 * Loops until `bData` reports success or has no next block. Each pass loads one block into
		 * memory through `read`, posts it at the block's offset, and marks the outcome in `bData`.
		 * Streams from the last pass are closed again in `finally`; a repeat close is harmless for
		 * these byte-array streams.
		 */
		private void upload(String path, String hash, long fileSize) throws IOException, Exception {
			
			ByteArrayOutputStream dos = null;
			InputStream fis = null;
			try {
			    while(!bData.isSuccess()) {
			    	BlockInfo i = bData.getNextBlock();
			    	if(i == null)
			    	{
			    		System.out.println("## BlockInfo is null");
			    		break;
			    	}
			    	// Resets the read cursor to this block, so the inner loop below stops after
			    	// exactly `i.getCount()` bytes.
			    	offset = i.getOffset();
			    	size = i.getCount();
			    	byte[] bytes = new byte[Math.min((int)blockLen, 1024)];
			    	dos = new ByteArrayOutputStream((int)blockLen);
				    int length = -1;
				    while( (length = read(bytes)) != -1 ) {
				    	dos.write(bytes, 0, length);
				    	dos.flush();
				    }
			    	long l = dos.size();
			    	System.out.println("## upload size: " + l);
				    fis = new ByteArrayInputStream(dos.toByteArray());
					Entry ret = mApi.postMultipartFile(path, fis, l, hash, fileSize, i.getOffset(), true,  null, pl);
					fis.close();
					dos.close();
					if(!ret.isSuccess()) {
						// On failure the server's offset is rounded down to a block start. With
						// blockLen 2 and offset 5, index 2 gives 4, and both that block and the
						// current one are marked as not sent.
						int index = (int)(ret.getOffset() / blockLen);
						bData.updateBlockSuccess(index * blockLen, false);
						bData.updateBlockSuccess(i.getOffset(), false);
					}else
						bData.updateBlockSuccess(i.getOffset(), true);
					 
					System.out.println("## upload server block: " + bData.getDescription());
					Thread.sleep(50);
					
			    }
			}finally {
				if(fis != null)
					fis.close();
				if(dos != null)
					dos.close();
			}
		}
		
		
		/**
		 * Seeks to `offset` before each read, so calls need no prior stream position. It reads at
		 * most the smaller of the buffer length and the remaining `size`. With buffer 2 and size 3
		 * it returns 2, then 1, then -1 once `size` is 0.
		 */
		private int read(byte[] retVal) throws Exception {
			
			int length = -1;
			if(size > 0) {
				input.seek(offset);
				length = input.read(retVal, 0, (int) Math.min(retVal.length, size));
				if(length != -1) {
					offset += length;
					size -= length;
				}
			}
			return length;
		}
	}
    
    /**
     * 获取总账户信息
     * @throws MelridexException
     */
    public void acount() throws MelridexException {
    	// Fetches account info, prints the device id, then decodes the license info into an
    	// integer with `encryptRSA`. Decoding errors are printed, not thrown.
    	Account as = mApi.accountInfo();
    	
        System.out.println("--------" + as.getDeviceID());
    	try {
			int id = encryptRSA(as.getLicenseInfo());
			System.out.println("id:-" + id);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Despite the name, it decrypts the second field of `content` with an embedded RSA public key.
     * The result is parsed as JSON and its "mdc" integer is returned. Null input, a missing field,
     * key errors and cipher errors each become a plain Exception with its own message.
     */
    public static int encryptRSA(String content)throws Exception {
    	
    	if(content == null){
    		throw new Exception("paramters is null");
    	}
    	
        // Turning "||" into ";;" lets either separator split the fields. For example, "a||b"
        // becomes "a;;b", which splits into ["a", "b"], and `s` is "b".
        content = content.replace("||", ";;"); 
        String[] ss = content.split(";;");
    

        String s; 
        try{ 
            s = ss[1]; 
        }catch(Exception ex){     
            throw new Exception("公钥非法"); 
        } 
       
        RSAPublicKey publicKey = null;         
      //初始化公钥 
        try {             
            //数据是经过base64编码过的
            byte[] buffer= Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBZ4u90z6M6LPT2lJArlJYkLS6YNEx1RXUn1crZQltmyUxk5vPL9TUCFuNZyA3b3BYHiV8hcXgSk+331V5t53YJMT8Xv+UCnJnO3KSvSmMXLPcnG76P5Dj0m3DMQ/EwZSROjGb1kNtgo3NW6il1rIqukQjSNWKosqot7HOFh/TLwIDAQAB");        
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");            
            // The Base64 text is parsed as an X.509-encoded public key.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec( buffer );            
            publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);         
        } catch (NoSuchAlgorithmException e) {             
        	throw new Exception("无此算法");        
        } catch (InvalidKeySpecException e) {             
        	throw new Exception("公钥非法");        
        } catch (NullPointerException e) {             
        	throw new Exception("公钥数据为空");         
        }        
        
        if(publicKey == null) 
        	throw new Exception("解密公钥为空");

        try {            
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING"); 
            // The cipher is initialised in decrypt mode with the public key, so the Base64 field
            // must have been produced with the matching private key.
            cipher.init(Cipher.DECRYPT_MODE, publicKey);             
            byte[] cipherData = Base64.decode(s);    
            byte[] output = cipher.doFinal(cipherData);
            // The decrypted bytes are read as text in the platform default charset. If the JSON
            // has no "mdc" key, an Exception is thrown instead of returning a default.
            JSONObject json = new JSONObject(new String(output));
            if(json.has("mdc") ) {
            	return json.getInt("mdc");
            }
            throw new Exception("get json key error");
         }catch (NoSuchAlgorithmException e) {             
        	 throw new Exception("无此解密算法");         
         }catch (NoSuchPaddingException e) {             
        	 throw new Exception("解密异常");        
        }catch (InvalidKeyException e) {             
        	throw new Exception("解密私钥非法,请检查"); 
        } catch (IllegalBlockSizeException e) {             
        	throw new Exception("密文长度非法"); 
        } catch (BadPaddingException e) {            
        	throw new Exception("密文数据已损坏"); 
        }
      
    }

    /**
     * 获取多个文件或者文件信息
     * @param path 
     * @throws MelridexException
     */
	public void ls(String path) throws MelridexException {
			// Lists the children of `path` and prints each one's path, sort value and whether a
			// thumbnail exists.
			Entry e = mApi.metadata(path, 0, null, true, null);
			for(Entry item : e.getContents()) {
				System.out.print(item.getPath() + " " + item.getSort() + " " + item.isThumbExists());
				System.out.println("--------");
			}
	}
	
	
	/**
	 * Hashes the file with MD5, not SHA-1, then posts its stream to a fixed remote path
	 * `/1/x.txt`. The stream is closed in `finally`.
	 */
	public void pd(String path) throws MelridexException, URISyntaxException, IllegalStateException, IOException {
		File file = new File(path);
		String hash = getSignatureMD5(path);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		try {
			mApi.paramsData("/1/x.txt", fis, hash, file.length(), 0, pl);
		} finally {
			fis.close();
		}
		
	}
	
	public void rev(String path) throws MelridexException {
		// Fetches up to 100 revisions; only the first, if any, is read.
		List<Entry> list = mApi.revisions(path, 100);
		Iterator<Entry> iterator = list.iterator();
		if(iterator.hasNext()) {
			Entry entry = iterator.next();
		}
	}
	
	/**
	 * 搜索文件／文件夹
	 * @param path
	 * @param query
	 * @param includeDeleted 是否删除的内容
	 * @throws MelridexException
	 */
	public void search(String path, String query, boolean includeDeleted) throws MelridexException {
		// Prints the number of matches, then each match's path.
		List<Entry> ret = mApi.search(path, query, 0, includeDeleted);
		System.out.println(ret.size());
		for(Entry item : ret) {
			System.out.println(item.getPath());
		}
	}
	
	/**
	 * @param path 路径
	 * @throws MelridexException
	 */
	public void media(String path) throws MelridexException {
		mApi.media(path, false);
	}
	
	
	/**
	 * 返回文件／文件夹外链
	 * @param path  路径
	 * @param names
	 * @throws MelridexException
	 */
	public void link(String path, String[] names) throws MelridexException {
		mApi.link(path, names);
	}
	
	/**
	 * 恢复文件或者文件夹
	 * @param path
	 * @param rev
	 * @throws MelridexException
	 */
	public void restore(String path, String rev) throws MelridexException {
		mApi.restore(path, rev);
	}
	
	/**
	 * 修改文件的备注信息
	 * @param path 路径
	 * @param remark 备注
	 * @throws MelridexException
	 */
	public void remark(String path, String remark) throws MelridexException {
		// Prints the result code returned by the remark update.
		Result result = mApi.uploadRemarks(path, remark);
		System.out.println(result.getCode());
	}
	
	/**
	 * 备份用户数据
	 * @param filename
	 * @throws IOException
	 * @throws MelridexException
	 */
	public void uploadAppdata(String filename) throws IOException, MelridexException {
		File file = new File(filename);
		// Passes the file name and its length rather than an open stream. A missing file has
		// length 0 in `File.length`.
		mApi.uploadAppdata(2, filename, file.length(), 0, pl);
	}
}
