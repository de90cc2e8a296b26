package com.melridex.client;

import com.google.gson.reflect.TypeToken;
import com.melridex.client.RESTUtility.RequestMethod;
import com.melridex.client.api.Context;
import com.melridex.client.api.beans.Account;
import com.melridex.client.api.beans.Contact;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.api.beans.Result;
import com.melridex.client.api.beans.Shares;
import com.melridex.client.api.beans.MelridexFileInfo;
import com.melridex.client.api.beans.MelridexLink;
import com.melridex.client.api.beans.Source;
import com.melridex.client.api.beans.UpGrade;
import com.melridex.client.api.enums.ThumbFormat;
import com.melridex.client.api.enums.ThumbSize;
import com.melridex.client.api.io.MelridexInputStream;
import com.melridex.client.api.io.MelridexInputStreamRange;
import com.melridex.client.api.net.RequestAndResponse;
import com.melridex.client.api.net.MelridexHttpEntity;
import com.melridex.client.api.net.UploadRequest;
import com.melridex.client.beans.Count;
import com.melridex.client.beans.LContact;
import com.melridex.client.beans.LContactCount;
import com.melridex.client.beans.LContactHistory;
import com.melridex.client.beans.Services;
import com.melridex.client.beans.push.Message;
import com.melridex.client.beans.push.PResult;
import com.melridex.client.beans.sms.SmsHistory;
import com.melridex.client.common.Utils;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexParseException;
import com.melridex.client.exception.MelridexPartialFileException;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.exception.MelridexUnlinkedException;
import com.melridex.client.exception.MelridexUnsupportedEncoding;
import com.melridex.client.session.Session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to send requests to the Melridex API services.
 * 
 * <p>
 * Instances of this class are configured with a {@link Session} instance which provides
 * authentication and storage of credentials. Every request will use the same
 * Session instance. 
 * </p>
 */
public class MelridexAPI<SESS_T extends Session>
{
    private static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";

    public boolean isClusters = false;
	
	
	protected final SESS_T session;

	public MelridexAPI(SESS_T session)
	{
		if (session == null) {
			throw new IllegalArgumentException("Session must not be null.");
		}
		this.session = session;
	}
	
	public boolean isClusters() {
		return isClusters;
	}

	public void setClusters(boolean isClusters) {
		this.isClusters = isClusters;
	}
	
	/**
	 * 实现单点登陆之后的接入域名全局替换
	 * @return
	 */
	public String getAPIServer(){
		
		String serviceUrl ;
		
		if(isClusters==false)
		{    
			serviceUrl = session.getAPIServer();    
		}else{
			
			serviceUrl = ServiceCache.getInstance().getApiService();
			boolean hasSuccessCulster = ServiceCache.getInstance().isHasSuccessCluster();
			if(serviceUrl == null && hasSuccessCulster){
				try {
					Services servicesObj = serviceCluster();
					if(servicesObj!=null){
						
						List<Services> serList = servicesObj.getServices();
						if (serList!=null && serList.size()>0) {
							ServiceCache.getInstance().setServiceList(serList);
							serviceUrl = ServiceCache.getInstance().getApiService();
						}
					}
				} catch (MelridexException e) {
					//do nothing
				}
				finally{
					//获取服务器地址失败
					if(serviceUrl == null){
						Integer errorCount = ServiceCache.getInstance().getErrorRequestCount();
						if(errorCount>3){
							ServiceCache.getInstance().setHasSuccessCluster(false);
						}
						ServiceCache.getInstance().setErrorRequestCount(errorCount+1);
					}
					
				}
			}
			if(serviceUrl ==null){
				serviceUrl = session.getAPIServer();
			}           
		}
		return serviceUrl;
	}
	
	/**
	 * 获得{@link Session}。
	 * 
	 * @return
	 */
	public SESS_T getSession() {
		return session;
	}
	

	/**
	 * AccountInfo的请求实现方法request GET RootMethod.版本号1.
	 * 
	 * <p>
	 * 返回关于此账户的一些信息。
	 * </p>
	 * 
	 * @return 
	 * 		账户信息
	 * @throws MelridexException
	 */
	public Account accountInfo() throws MelridexException 
	{
		assertAuthenticated();
		
		return RESTUtility.request(RequestMethod.GET, getAPIServer(), "/account/info", 1,
				new String[] {"locale", session.getLocale().toString()}, session, Account.class);
	}

	
	/**
	 * Downloads a file. The file data is sent to your output stream.
	 * 
	 * <p>
	 * If you only want to download a thumbnail for the file, see
	 * {@link #getThumbnail getThumbnail}.
	 * </p>
	 * 
	 * @param path
	 * 		要下载的文件的路径。路径要基于您应用程序的简讯根目录而不能是相对于父目录的相对路径。
	 *            
	 * @param rev
	 * 		文件版本（当前未发送到服务器）。
	 *            
	 * @param output
	 * 		文件内容作为它被检索到的流的输出。它的位置初始时应为零。 之后应该会
	 * 		关闭流(closed)不过调用者仍负责在其hierarchy中关闭的另一流。
	 * 
	 * @return 描述了文件的信息 关于文件位置和文件标签的一些信息。
	 * 
	 * @throws MelridexException
	 * 
	 * @throws InterruptedException
	 * 		请求是可中断的，所以如果线程组中断这个请求被实际取消。
	 */	
	public MelridexFileInfo getFile(String path, String rev, OutputStream output,
			ProgressListener listener) throws MelridexException, InterruptedException 
	{
		MelridexInputStream dis = getFileStream(path, rev);
		dis.copyStreamToOutput(output, listener);
		return dis.getFileInfo();
	}
	
	/**
	 * Downloads a file. The file data is sent to your output stream.
	 * 
	 * <p>
	 * If you only want to download a thumbnail for the file, see
	 * {@link #getThumbnail getThumbnail}.
	 * </p>
	 * 
	 * @param path
	 * 		The file path of the file to be downloaded, relative to the root of
	 *            the melridex app's melridex root.
	 *            
	 * @param rev
	 * 		The revision of the file (currently not sent to the server).
	 *            
	 * @param startPos
	 * 		文件区块的起始位置。
	 * @param endPos
	 * 		文件区块的结束位置。
	 * @param output
	 * 		The File as it's retrieved. 它的write会遵从startPos 和 endPos。 之后应该会
	 * 		关闭流(closed)不过调用者仍负责在其hierarchy中关闭的另一流。
	 * @return 描述了文件的信息 关于文件位置和文件标签的一些信息。
	 * @throws MelridexException
	 *             if an error occurs.
	 * @throws InterruptedException 
	 *             if the thread is interrupted while performing this copy.
	 */	
	public MelridexFileInfo getFile(final String path, String rev, final long startPos,
			final long endPos, File output, ProgressListener listener) throws MelridexException, InterruptedException
	{
		MelridexInputStreamRange dis = getFileStreamRange(path, rev, startPos, endPos);
		dis.copyStreamToOutput(output, startPos, endPos, listener);
		return dis.getFileInfo();
	}

	
	/**
     * Downloads a file. The file data is sent to your output stream.
     * 
     * <p>
     * If you only want to download a thumbnail for the file, see
     * {@link #getThumbnail getThumbnail}.
     * </p>
     * 
     * @param path
     *            The file path of the file to be downloaded, relative to the root of
     *            the melridex root.
     * @param rev
     *            The revision of the file (currently not sent to the server).
     * @return A {@link MelridexInputStream} that must be closed
     * @throws MelridexException
     *             if an error occurs.
     */
	public MelridexInputStream getFileStream(final String path, String rev)throws MelridexException{
	    
	    assertAuthenticated();
	    
	    String targetPath = path;
        if (!targetPath.startsWith("/"))
            targetPath = "/" + targetPath;
        
        final String url = "/files/" + session.getAccessType() + targetPath;
        String target = RESTUtility.buildURL(getAPIServer(), 1, url,
                new String[] {
                "locale", session.getLocale().toString()
                },
                session);
        HttpGet req = new HttpGet(target);
        session.sign(req);
        
        org.apache.http.HttpResponse response = RESTUtility.execute(session, req);
        
        return new MelridexInputStream(req, response);
	}
	
	/**
     * 下载时获取某一文件的大小
     * @param path
     * @param rev
     * @return Long
     * @throws MelridexException
     */
	public Long getFileLength(String path, String rev) throws MelridexException{
	    assertAuthenticated();
        
        String targetPath = path;
        if (!targetPath.startsWith("/"))
            targetPath = "/" + targetPath;
        
        final String url = "/files/" + session.getAccessType() + targetPath;
        String target = RESTUtility.buildURL(getAPIServer(), 1, url,
                new String[] {
                "locale", session.getLocale().toString()
                },
                session);
        HttpGet req = new HttpGet(target);
        session.sign(req);
        
        org.apache.http.HttpResponse response = RESTUtility.execute(session, req);
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            long length = entity.getContentLength();
            req.abort();
            return length;
        } else {
            throw new MelridexException("Didn't get entity from HttpResponse");
        }
	}
	
	/**
	 * 续传时获取文件流。
	 * @param path
	 * @param rev
	 * @param startPos
	 * @param endPos
	 * @return MelridexInputStreamRange
	 * @throws MelridexException
	 */
	public MelridexInputStreamRange getFileStreamRange(final String path, String rev, 
	        final long startPos, final long endPos) throws MelridexException{
	    
	    assertAuthenticated();
	    
	    String targetPath = path;
        if (!targetPath.startsWith("/"))
            targetPath = "/" + targetPath;
        
        final String url = "/files/" + session.getAccessType() + targetPath;
        String target = RESTUtility.buildURL(getAPIServer(), 1, url,
                new String[] {
                "locale", session.getLocale().toString()
                },
                session);
        HttpGet req = new HttpGet(target);
        session.sign(req);
        req.addHeader("Range", "bytes=" + startPos + "-" + endPos);
        
        org.apache.http.HttpResponse response = RESTUtility.execute(session, req);
        
        return new MelridexInputStreamRange(req, response);
	}
	
    /**
     * Sends a thumbnail for an image to your output stream.
     * 
     * <p>
     * Fails with a {@link MelridexIOException} if the thumbnail is larger than 1 MB.
     * </p>
     * 
     * @param path
     *            The file path of the file to be downloaded, relative to the root of
     *            the melridex app's melridex directory.
     * @param output
     *            The bytes of the thumbnail as it's retrieved.
     * @param size
     *            the desired {@link ThumbSize} of the thumbnail.
     * @param format
     *            the desired {@link ThumbFormat} of the thumbnail.
     * @return A {@link MelridexFileInfo} containing data about the file.
     * @throws MelridexException
     *             if an error occurs.
     * @throws InterruptedException 
     */
    public MelridexFileInfo getThumbnail(String path, OutputStream output,
            ThumbSize size, ThumbFormat format, ProgressListener listener)
            throws MelridexException, InterruptedException {
		
        MelridexInputStream dis = getThumbnailStream(path, size, format);
        if (dis.getFileInfo().getContentLength() > (1 << 20)) {
        	try {
        		dis.close();
        	} catch (Exception e) {
        		// ignore
        	}
        	throw new MelridexIOException("thumbnail too big to save");
        }
		
        dis.copyStreamToOutput(output, listener);
        return dis.getFileInfo();
    }
	
	/**
	 * 根据照片生成缩略图链接。
	 * 
	 * @param path
	 * 		The file path of the file to be downloaded, relative to the root of
	 *            the melridex app's melridex directory.
	 * @param v
	 * 		uuid
	 * @param size
	 * 		缩略图尺寸
	 * @param format
	 * 		JPEG 或者 PNG
	 * @return
	 * 		缩略图链接
	 * @throws MelridexException
	 */
	public String thumbLink(String path, String v, ThumbSize size, 
			ThumbFormat format) throws MelridexException
	{
		assertAuthenticated();
		
		final String target = "/" + "thumbnails/" + session.getAccessType()
				+ path;
		final String[] params = {
				"v", v,
				"size", size.toAPISize(),
				"format", format.toString(),
				"locale", session.getLocale().toString()
			};
		
		String host = session.getAPIServer();
		if (isClusters && ServiceCache.getInstance().getApiService() != null) {
			host = ServiceCache.getInstance().getApiService();
		}
		return RESTUtility.buildURL(host, 1, target,
				params, session);
	}

	
	/**
	 * 短信备份的实现方法。
	 * 
	 * @param output
	 * 		文件数据被发送到此。
	 * 
	 * @return
	 * 		Contains some information about the file's location and hash.
	 * 
	 * @throws MelridexException
	 * 
	 * @throws InterruptedException 
	 */	
	public MelridexFileInfo getSms(OutputStream output, ProgressListener listener)
	  throws MelridexException, InterruptedException 
	{
		MelridexInputStream dis = getSmsStream();
		dis.copyStreamToOutput(output, listener);
		return dis.getFileInfo();
	}
	
	
	/**
	 * 返回一个可以用来请求短信的流。用完了应该被关闭。
	 * 
	 * @return MelridexInputStream
	 * @throws MelridexException
	 */
	public MelridexInputStream getSmsStream() throws MelridexException
	{
		assertAuthenticated();
		
		final String url = "/sms_download";
		final String[] params = {
				"locale", session.getLocale().toString()
		};

		RequestAndResponse rr =
			RESTUtility.streamRequest(RequestMethod.GET, getAPIServer(), url, 1,
				params, session);
		
		return new MelridexInputStream(rr.request, rr.response);
	}
	
	
    /**
     * Returns an InputStream of thumbnail data.
     * 
     * @param path
     *            The file path relative to the melridex melridex.
     * 
     * @param size
     *            The thumbnail size.
     * 
     * @param format
     *            The thumbnail format.
     * 
     * @return A {@link MelridexInputStream} that must be closed
     * 
     * @throws MelridexException
     */
    public MelridexInputStream getThumbnailStream(String path, ThumbSize size, ThumbFormat format)
            throws MelridexException {
        assertAuthenticated();

        final String url = "/thumbnails/" + session.getAccessType() + path;
        final String[] params = { "size", size.toAPISize(), "format", format.toString(), "locale",
                session.getLocale().toString() };

        RequestAndResponse rr = RESTUtility.streamRequest(RequestMethod.GET, getAPIServer(), url,
                1, params, session);

        return new MelridexInputStream(rr.request, rr.response);
    }
	
	
	/**
	 * 返回一些关于目录或这文件的数据。
	 * 
	 * @param path
	 * 		简讯目录的相对路径。
	 * @param fileLimit
	 * 		如果路径代表一个目录，他是指目录中文件的最大数量。如果目录中文件的数量超过了这个限制
	 * 		服务器端将返回一个错误。
	 * @param hash
	 * 		任何一个目录列表的哈希值。如果这个目录数据更改了，你可以在这个参数中通过返回的哈希值，哈希值将为新的，否则目录列表将为空。
	 * @param list
	 * 		应否返回目录成员的元数据。
	 * @param rev
	 * 		返回列表的版本数 
	 * 
	 * @return
	 * 		关于文件或目录的元数据。
	 * 
	 * @throws MelridexException
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
		throws MelridexException
	{
		assertAuthenticated();
		if (fileLimit <= 0) {
			fileLimit = 10000;
		}
		final String[] params = {
				"file_limit", String.valueOf(fileLimit),
				"hash", hash,
				"list", String.valueOf(list),
				"rev", rev,
				"locale", session.getLocale().toString()
			};
		final String url_path = "/metadata/" + session.getAccessType() + path;
	
		
		return RESTUtility.request(RequestMethod.GET, getAPIServer(), url_path, 1, params, session,
				Entry.class);
	}
	
	/**
	 * 检索得到一个简讯文件的所有版本文件的列表。
	 * 
	 * @param path
	 * 		简讯应用程序目录相对路径。
	 * @param revLimit
	 * 		用于限制回接版本的数量。
	 * @return
	 * 		指向一个简讯文件的所有版本。
	 * @throws MelridexException
	 */
	public List<Entry> revisions(String path, int revLimit) throws MelridexException {
		assertAuthenticated();
		
		if (revLimit <= 0) {			
			revLimit = 1000;
		}
		final String[] params = {
				"rev_limit", String.valueOf(revLimit),
				"locale", session.getLocale().toString()
			};
		final String url_path = "/revisions/" + session.getAccessType() + path;
		return RESTUtility.request(RequestMethod.GET, getAPIServer(), url_path, 1, params, session,
				new TypeToken<List<Entry>>(){}.getType());
	}
	
	/**
	 * 拥有相似的关键字列表。
	 * 
	 * @param path
	 * 
	 * @param query
	 * 		搜索的关键字。
	 * @param fileLimit
	 * 		限制返回项目数量。
	 * @param includeDeleted
	 * 		是否包括已删除的项目的结果。
	 * @return
	 * 		List of {@link Entry}
	 * @throws MelridexException
	 */
    public List<Entry> search(String path, String query, int fileLimit,
            boolean includeDeleted) throws MelridexException
    {
        assertAuthenticated();

        if (fileLimit <= 0) {
            fileLimit = 10000;
        }
        final String url = "/search/" + session.getAccessType() + path;
        final String[] params = {"query", query, "file_limit",
                String.valueOf(fileLimit), "include_deleted", String.valueOf(includeDeleted),
                "locale", session.getLocale().toString()};

        return RESTUtility.request(RequestMethod.GET, getAPIServer(), url, 1, params, session,
                new TypeToken<List<Entry>>()
                {}.getType());
    }	
	
    /**
     * Search for a string among the paths or contents of all files under a
     * specified directory.
     * 
     * @param path
     * 
     * @param query
     *            The search string.
     * @param fileLimit
     *            The maximum number of result items to be returned.
     * @param summaryLength
     *            How long the cut-off summary should be.
     * @param includeDeleted
     *            Whether to include results that have been deleted.
     * 
     * @return List of {@link Entry}
     * 
     * @throws MelridexException
     */
    public List<Entry> fullSearch(String path, String query, int fileLimit, int summaryLength,
            boolean includeDeleted) throws MelridexException
    {
        assertAuthenticated();

        if (fileLimit <= 0) {
            fileLimit = 10000;
        }
        
        if(summaryLength <= 0){
        	summaryLength = 0;
        }
        
        final String url = "/full_search/" + session.getAccessType() + path;
        
        final String[] params = {"query", query, "file_limit",
                String.valueOf(fileLimit), "include_deleted", String.valueOf(includeDeleted),
                "summary_length", String.valueOf(summaryLength), "locale", session.getLocale().toString()};

        return RESTUtility.request(RequestMethod.GET, getAPIServer(), url, 1, params, session,
                new TypeToken<List<Entry>>()
                {}.getType());
    }
	
	
	/**
	 * 根据不同的标准获取筛选的列表。
	 * 
	 * @param type(0 / 1)
	 * 			0:标准为文件重量
	 * 			1:标准为修改时间。
	 * @param offset
	 * 			列表项目指数从...开始
	 * @param fileLimit
	 * 		限制返回项目数量。
	 * @param order(0 / 1)
	 * 		0:排序文件重量，时间从小到大
	 * 		1:排序文件重量，时间从大到小
	 * @param mode(0 / 1)
	 * 		0:从根目录开始的列表
	 * 		1:当地根的列表
	 * @param includeDeleted
	 * 		是否包括已删除的项目的结果		 
	 * @return
	 * 		List of {@link Entry}
	 * @throws MelridexException
	 */
	public List<Entry> filter(int type, int offset, int fileLimit, int order, int mode, boolean includeDeleted) 
		throws MelridexException{
		assertAuthenticated();

        if (fileLimit <= 0) {
            fileLimit = 10000;
        }
        
        final String url = "/filter";
        final String[] params = {"type", String.valueOf(type), "offset", String.valueOf(offset),
                                    "limit", String.valueOf(fileLimit), "order", String.valueOf(order),
                                    "mode", String.valueOf(mode), "include_deleted", String.valueOf(includeDeleted),
                                    "locale", session.getLocale().toString()};

        return RESTUtility.request(RequestMethod.GET, getAPIServer(), url, 1, params, session,
                new TypeToken<List<Entry>>()
                {}.getType());
	}
	
	/**
	 * 将文件到子目录。许多应用程序需要的基本功能来移动文件从一个目录到另一个。
	 * 此操作将目录或文件中删除。
	 * 
	 * @param fromPath
	 * 		参考应用程序目录根目录要删除的文件或文件夹。
	 * @param toPath
	 * 		相对路径应用程序目录的根目录。
	 * @return
	 * 		{@link Entry}
	 * @throws MelridexException
	 */
	public Entry move(String fromPath, String toPath ) throws MelridexException{
		assertAuthenticated();
		
		final String[] params = {
				"root", session.getAccessType().toString(), 
				"from_path", fromPath,
				"to_path", toPath,
				"locale", session.getLocale().toString()
		};
		
		return RESTUtility.request(RequestMethod.POST, getAPIServer(), "/fileops/move", 1,  params,
				 session, Entry.class);
	}

	/**
	 * 将文件或文件夹复制到另一个目录。
	 * 
	 * @param fromPath
	 * 		参考应用程序目录根目录要复制的文件或文件夹。
	 * @param toPath
	 * 		相对路径应用程序目录的根目录。
	 * @return
	 * 		{@link Entry}
	 * @throws MelridexException
	 */
	public Entry copy(String fromPath, String toPath ) throws MelridexException{
		assertAuthenticated();
		
		final String[] params = {
				"root", session.getAccessType().toString(), 
				"from_path", fromPath,
				"to_path", toPath,
				"locale", session.getLocale().toString()
		};
		
		return RESTUtility.request(RequestMethod.POST, getAPIServer(), "/fileops/copy", 1,  params,
				 session, Entry.class);
	}

	/**
	 * 创建一个新的子目录。
	 * 
	 * @param path
	 * 		要创建的路径，相对于应用程序用户的目录。
	 * @return
	 * 		{@link Entry}
	 * @throws MelridexException
	 */
	public Entry createFolder(String path) throws MelridexException{
		assertAuthenticated();
		
		final String[] params = {
				"root", session.getAccessType().toString(), 
				"path", path,
				"locale", session.getLocale().toString()
		};
		
		return RESTUtility.request(RequestMethod.POST, getAPIServer(), "/fileops/create_folder", 1,  params,
				 session, Entry.class);
	}
	
	/**
	 * 删除一个指定目录下的文件或文件夹。
	 * 
	 * @param path
	 * 		移除路径，参考应用程序目录的根目录。
	 * @throws MelridexException
	 */
	public void delete(String path) throws MelridexException{
		assertAuthenticated();
		
		final String[] params = {
				"root", session.getAccessType().toString(), 
				"path", path,
				"locale", session.getLocale().toString()
		};
		
		RESTUtility.requestJson(RequestMethod.POST, getAPIServer(), "/fileops/delete",
			1, params, session);
	}
	
	/**
	 * 获取一个以前删除的文件。
	 * 
	 * @param path
	 * 		验证路径，参照应用程序目录相对路径。
	 * @param rev
	 * 		从恢复文件的修订。
	 * @return
	 * 		{@link Entry}
	 * @throws MelridexException
	 */
	public Entry restore(String path, String rev) throws MelridexException{
		assertAuthenticated();
		
		final String[] params = {
				"rev", rev,
				"locale", session.getLocale().toString()
		};
		
		final String url = "/restore/" + session.getAccessType() + path;
		return RESTUtility.request(RequestMethod.GET, getAPIServer(), url,
			1, params, session, Entry.class);
	}
	
	
	/**
	 * 获取SimiyunLink。
	 * 
	 * @param path
	 * 		指定媒体文件的相对路径。
	 *
	 * @return
	 * 		生成 {@link MelridexLink}
	 * @throws MelridexException
	 */
	public MelridexLink media(String path, boolean isSupport) throws MelridexException
	{
		assertAuthenticated();
		
		final String url = "/medias/" + session.getAccessType() + path;
		MelridexLink sl = RESTUtility.request(RequestMethod.GET, getAPIServer(), url,
				1, new String[] {"locale", session.getLocale().toString()}, session, MelridexLink.class);
		sl.setSecure(true);
		return sl;		
	}
	
	
	/**
	 * 获取SimiyunLink。
	 * 
	 * @param path
	 * 		指定共享文件/文件夹的相对路径。
	 * @param names
	 * 		共享目录名称。
	 * @return
	 * 		生成 {@link MelridexLink}于
	 * @throws MelridexException
	 */
	public MelridexLink link(String path, String[] names) throws MelridexException
	{
		assertAuthenticated();

		if (names == null || names.length == 0) {
			throw new IllegalArgumentException("Params must have an number of elements.");
		}
		
		int namesLength = names.length;
		final String url = "/links/" + session.getAccessType() + path;
		// 2 * (1 + namesLength) items in params list: 
		// namesLength [] in, +1 is for locale param, and then each item is
		// a [name, value] pair, yielding the *2
		String[] params = new String[2 * (1 + namesLength)];
		for (int j = 0; j < namesLength; ++j)
		{
			params[2 * j] = "name[]";
			params[2 * j + 1] = names[j];
		}
		
		final int lastIdx = params.length - 2;
		params[lastIdx] = "locale";
		params[lastIdx + 1] = session.getLocale().toString();
		
		final MelridexLink sl = RESTUtility.request(RequestMethod.GET, getAPIServer(), url,
				1, params, session, MelridexLink.class);
		final String url_ = sl.getUrl();
        final Date expires = sl.getExpires();
        if (url_ == null || expires == null) {
			throw new MelridexParseException("Could not parse share response.");
        }
		return sl;
	}
	
	
	// sha1上传相关接口
    public Entry paramsData(String path, InputStream is, String fileSha1, long length, long offset, ProgressListener listener)
            throws MelridexException, URISyntaxException, IllegalStateException, IOException {

        assertAuthenticated();

        String[] params = { 
                        "path", path,
                        "hash", fileSha1,
                        "size", String.valueOf(length), 
                        "offset", "0",
                        "overwrite", String.valueOf(true), 
                        "parent_rev", "0", 
                        "locale", session.getLocale().toString() };

        final String url = "/paramsdata/" + session.getAccessType() + path;
        
        final JSONObject jobj = RESTUtility.requestJson(RequestMethod.POST, getAPIServer(), url, 1, params, session);
        final String jsonstr = jobj.toString();

        Entry ret = Context.GSON_INSTANCE.fromJson(jsonstr, Entry.class);
        // 没有返回路径时，先将文件上传到返回的资源地址，再创建文件
        if (ret.getPath() == null) {
            boolean uploaded = putFileS3(Context.GSON_INSTANCE.fromJson(jsonstr, Source.class), is, offset, length,
                    listener);
            if (!uploaded) {
                throw new MelridexException("upload s3 error");
            }
            ret = createFile(path, params);
        }
        return ret;
    }

    private Entry createFile(String path, String[] params) throws MelridexException {

        final String url = "/create_file/" + session.getAccessType() + path;

        return RESTUtility.request(RequestMethod.POST, getAPIServer(), url,
                1, params, session, Entry.class);
    }

    private boolean putFileS3(Source source, InputStream is, long offset, long length, ProgressListener progressListener)
            throws URISyntaxException, MelridexException, IllegalStateException, IOException {

        String url = source.getUri();
        if (url == null || url.equals("")) {
            throw new MelridexException("Not Found Source URI");
        }

        if (source.getRequest() != null) {
            String[] params = new String[source.getRequest().size() * 2];
            int i = 0;
            for (String key : source.getRequest().keySet()) {
                params[i++] = key;
                params[i++] = (String) source.getRequest().get(key);
            }
            url = RESTUtility.buildS3Url(url, params);
        }

        final HttpPut req = new HttpPut(url);
        session.signSource(req, source.getHeader());

        InputStreamEntity ise = null;

        // 支持断点续传时只上传offset之后的数据
        if (source.getIsBreakpoint() == 1 && offset > 0) {
            byte[] b = new byte[8192];
            ByteArrayOutputStream dos = new ByteArrayOutputStream((int)length);
            try {
                skipFully(is, offset);
                int ret;

                while ((ret = is.read(b, 0, 8192)) != -1) {
                    dos.write(b, 0, ret);
                    dos.flush();
                }
                ise = new InputStreamEntity(new ByteArrayInputStream(dos.toByteArray()), dos.size());
            } catch (IOException ex) {
                throw new MelridexIOException(ex);
            } finally {
                try {
                    dos.close();
                } catch (IOException ex) {
                    throw new MelridexIOException(ex);
                }
            }
        } else {
            offset = 0;
            ise = new InputStreamEntity(is, length);
        }

        if (ise == null) {
            throw new MelridexException("get stream error");
        }

        req.setEntity((null != progressListener) ? 
            new MelridexHttpEntity(ise, offset, progressListener) : ise);

        UploadRequest upload = new UploadRequest(req, session);
        return upload.upload(source.getStyle(), source.getSuccessCode());
    }

	/**
	 * Copies a local file to Melridex's copy of the file.
	 * 
	 * @param path
	 * 		指定公共文件的相对路径。
	 * 
	 * @param is
	 * 
	 * @param hash
	 * 		服务器返回的一个哈希值。，是最近一次检索。如果服务器上的文件有更改时它仍然按原样上传这些更改。
	 *            
	 * @param length
	 * 		文件内容的长度(以字节为单位)。
	 * 
	 * @param overwrite
	 * 		是否应该覆盖现有的文件如果他有不一样的哈希。如果为真，上传总是被覆盖(除非与哈希匹配)。如果是假的，当前文件被任何服务器上的文件被取代。
	 * 
	 * @param parentRev
	 * 		要更新的父修订版。可像自,也可以是‘0’去覆盖。
	 * 
	 * @param progressListener
	 * 		观看数据上传过度。可能是空 (空断)
	 *        	
	 * @return
	 * 		描述上载的结果。
	 * 
	 * @throws MelridexException
	 * 
	 * @throws UnsupportedEncoding 
	 */
	public Entry postFile(String path, InputStream is, String hash, long length,
		long offset, boolean overwrite, String parentRev, ProgressListener progressListener)
		throws MelridexException, UnsupportedEncodingException
	{
		UploadRequest req = postFileRequest(path, is, hash, length, offset,
				overwrite, parentRev, progressListener);
		
		return req.upload();
	}
	
	/**
	 * Use multipart to copy a local file to Melridex's copy of the file.
	 * 
	 * @param path
	 * 		指定公共文件的相对路径。
	 * 
	 * @param is
	 * 
	 * @param hash
	 * 		服务器返回的一个哈希值。，是最近一次检索。如果服务器上的文件有更改时它仍然按原样上传这些更改。
	 *            
	 * @param length
	 * 		文件内容的长度(以字节为单位)。
	 * 
	 * @param overwrite
	 * 		是否应该覆盖现有的文件如果他有不一样的哈希。如果为真，上传总是被覆盖(除非与哈希匹配)。如果是假的，当前文件被任何服务器上的文件被取代。
	 * 
	 * @param parentRev
	 * 		要更新的父修订版。可像自,也可以是‘0’去覆盖。
	 * 
	 * @param progressListener
	 * 		观看数据上传过度。可能是空 (空断)
	 *        	
	 * @return
	 * 		描述上载的结果。
	 * 
	 * @throws MelridexException
	 */
	public Entry postMultipartFile(String path, InputStream is, long size, String hash, long length,
		long offset, boolean overwrite, String parentRev, ProgressListener progressListener)
		throws MelridexException
	{
		UploadRequest req = postMultipartRequest(path, is, size, hash, length, offset,
				overwrite, parentRev, progressListener);
		
		return req.upload();
	}
	
	
	public Entry putFileSec(String path, String hash, String parentRev)
		throws MelridexException
	{
		UploadRequest req = putFileSecRequest(path, hash, true, parentRev);
		
		return req.upload();		
	}
	
	/**
	 *上传联系人照片。
	 */
    public Contact putContactPhoto(int id, InputStream is, long length, ProgressListener progressListener)
            throws MelridexException {
        HttpPost hpost = putContactP(id, is, length, progressListener);
        HttpResponse hresp;
        try {      
            hresp = RESTUtility.execute(session, hpost, 180000);
        } catch (MelridexIOException ex) {
            if (hpost.isAborted()) {
                throw new MelridexPartialFileException(-1);
            }
            throw ex;
        }
        return RESTUtility.parseAsBean(hresp, Contact.class);
	}
	
	private HttpPost putContactP(int id, InputStream is, long length, ProgressListener progressListener)
			throws MelridexException {
		
		assertAuthenticated();
		
		final String targetPath = "/contacts/api/upload_photo/";
		final String[] params = {
				"locale", session.getLocale().toString(),
				"id", String.valueOf(id)
		};
		final String url = RESTUtility.buildURL(getAPIServer(), 1, targetPath, params, session);
		HttpPost req = new HttpPost(url);
		session.sign(req);
		InputStreamEntity ise = new InputStreamEntity(is, length);
		ise.setContentEncoding("application/octet-stream");
		ise.setChunked(false);
		req.setEntity((null != progressListener) ? 
				new MelridexHttpEntity(ise, 0, progressListener) : ise);
		return req;
	}
	
	/**
	 * smsBackup to Melridex.
	 * 
	 * @param is
	 * 
	 * @param length
	 * 		文件内容的长度(以字节为单位)。
	 *           
	 * @return
	 * 		描述smsBackup的结果。
	 * 
	 * @throws MelridexException
	 */
	public Entry smsBackup(InputStream is, long length)
		throws MelridexException
	{
		UploadRequest req = postSmsRequest(is,length);
		
		return req.upload();
	}
	
	
	/**
	 * thumbnailPost to Melridex.
	 * 
	 * @param is
	 * 
	 * @param length
	 * 		文件内容的长度(以字节为单位)。
	 * 
	 * @param hash
	 * 		服务器返回的一个哈希值。，是最近一次检索。如果服务器上的文件有更改时它仍然按原样上传这些更改。
	 * 
	 * @param latitude
	 * 
	 * @param longitude
	 *           
	 * @return
	 * 		描述上载的结果。
	 * 
	 * @throws MelridexException
	 * 
	 * @throws UnsupportedEncoding 
	 */
	public Entry postThumbnail(InputStream is, long length, String hash,
			String latitude, String longitude)
		throws MelridexException, UnsupportedEncodingException
	{
		UploadRequest req = postThumbnailRequest(is,length,hash,latitude,longitude);
		
		return req.upload();
	}
	
	
	
// Internal stuff ====================================================================================
	
	/**
	 * 续传使用该方法。
	 * 
	 * @param path
	 * 		想要的上载文件的相对路径 依附于应用程序的简讯。
	 * @param is
	 * @param length
	 * @param startPos
	 * @param endPos
	 * @param overwrite
	 * @param isFirst
	 * @param block
	 * @param parentRev
	 * @param hash
	 * @param progressListener
	 * @return
	 * 		Entry
	 * @throws MelridexException
	 */
	private Entry putFileResume(String path, InputStream is, long length,
			final long startPos, long endPos, boolean overwrite,
			boolean isFirst,
			long block, String parentRev, String hash, ProgressListener progressListener)
		throws MelridexException
	{
		if (path == null || path.equals("")) {
			throw new IllegalArgumentException("path is null or empty.");
		}

		assertAuthenticated();

		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		
		final String targetPath = "/files_put/" + session.getAccessType() + path;
		
		if (parentRev == null) {
			parentRev = "";
		}
		
		String range;
		if(isFirst){
			range = "bytes */" + String.valueOf(length);
		}else{
			range = "bytes " + String.valueOf(startPos) + "-" + String.valueOf(endPos);
			range += ("/" + String.valueOf(length));
		}
		
		final String[] params = {
				"overwrite", String.valueOf(overwrite),
				"parent_rev", parentRev,
				"locale", session.getLocale().toString(),
				"X-Content-Length", String.valueOf(length),
				"X-Block-Length",String.valueOf(block),
				"Content-Range",range,
				"If-Match",hash,
				"Connection","close"
			};
		final String url_ = RESTUtility.buildURL(getAPIServer(), 1, targetPath, params, session);
		
		
		HttpPost req = putFileResumeRequest(url_, is, startPos, endPos, overwrite, isFirst, parentRev, hash, progressListener);
		
		req.addHeader("X-Content-Length", String.valueOf(length));
		req.addHeader("X-Block-Length", String.valueOf(block)); 
		req.addHeader("Content-Range", range);
		req.addHeader("If-Match", hash);	
		req.addHeader("Connection", "close");
		
		HttpResponse hresp;
		try {
			hresp = RESTUtility.execute(session, req, -1);
		} catch (MelridexIOException ex) {
			if (req.isAborted()) {
				throw new MelridexPartialFileException(-1);
			}
			throw ex;
		}
		
		// Extract the "metadata" portion of the return value
		Entry entry = new Entry();
		if (hresp.getStatusLine().getStatusCode() != 200) {
			if (hresp.getStatusLine().getStatusCode() == 308) {
				//Return values from the server include the X-Block-Length, ETag,
				//and X-Description headers.
				Header[] arrayHeaders = hresp.getAllHeaders();
				for (int i = 0; i < arrayHeaders.length; i++) {
					Header header = arrayHeaders[i];
					if (header.getName().equalsIgnoreCase("X-Block-Length")) {
						entry.setBlockLength(Long.valueOf(header.getValue()));
					} else if (header.getName().equalsIgnoreCase("ETag")) {
						entry.setHash(header.getValue());
					} else if (header.getName().equalsIgnoreCase("X-Description")) {
						entry.setDescription(header.getValue());
					}
				}
				entry.setSuccess(false);
				
				if (!req.isAborted()) {
					req.abort();
				}
				
				return entry;				
			} else {
				if (!req.isAborted()) {
					req.abort();
				}
				throw new MelridexServerException(hresp);
			}
		}
		entry = RESTUtility.parseAsBean(hresp, Entry.class);
		
		return entry;
	}
	
	private HttpPost putFileResumeRequest(final String path, InputStream is, final long startPos,
			final long endPos, boolean overwrite,
			final boolean isFirst, String parentRev, String fileSecHash, ProgressListener progressListener)
		throws MelridexException
	{

		final String url_ = path;
		HttpPost req = new HttpPost(url_);
		session.sign(req);
		// 非首次请求时附带数据块
		if(!isFirst){
			InputStreamEntity ise = new InputStreamEntity(is, endPos - startPos + 1);
			ise.setContentEncoding("application/octet-stream");
			ise.setChunked(false);
			req.setEntity((null != progressListener) ? 
					new MelridexHttpEntity(ise, startPos, progressListener) : ise);
		}
		
		return req;
	}
	
    /**
     * SDK4Android 转换DES密码方法
     * @param inPass  需要加密的数据
     * @param sha1    加密串
     * @return String
     * @throws Exception
     */
    public String toDESPassWord(String inPass,String sha1) throws Exception{
    	   
    	  if(inPass == null || sha1 == null){
    		  return null;
    	   }
    	   
          String source = null;
          String desKey =  null;	  
    	  /*
           * 取sha1的前8位作为DES密钥和IV，
           * 加密结果的Base64串再转为十六进制字符串。
           */
          source = sha1.substring(0, 8);

          desKey = source;

          String encrypPass = encryptDES(inPass, desKey, desKey.getBytes());

          String temp = null;
          if (encrypPass != null) {
              temp = bytesToHexString(encrypPass.getBytes());
          }
        return temp;
    }
    
    /**
     * DES数据加密算法,数据数据加密
     * @param encryptString
     * @param encryptKey
     * @param iv
     * @return
     */
    private  String encryptDES(String encryptString, String encryptKey,byte[] iv) throws Exception {
 
  	  IvParameterSpec zeroIv = new IvParameterSpec(iv);

        SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
        cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
        
        byte[] encryptedData = cipher.doFinal(encryptString.getBytes());
        /*
             *android base64编码方式
         * */
        return Base64.encode(encryptedData);
        

    }
    
    
    /**
     * 十六进制转换
     * 
     * @param bArray
     * @return
     */
    private String bytesToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2){
                sb.append(0);
            }
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }
	
	/**
	 * 检测更新。
	 */
	public UpGrade checkUpGrade(String app_type, String current_version) throws MelridexException, JSONException{
		final String[] params = {
				"app_type", app_type,
				"version", current_version
			};

		final JSONObject obj = RESTUtility.requestJson(RequestMethod.GET, getAPIServer(), "/CheckVersion",
				1, params, session);
		
		UpGrade upgrade = new UpGrade();
		
		if(obj != null && obj.has("offers") && !obj.isNull("offers")){
			
			JSONObject offer = obj.getJSONObject("offers");
			
			upgrade.setCurrentVer(offer.getString("current"));
			upgrade.setRequire(offer.getString("requirements"));
			
			if(offer.has("upgrade_info") && !offer.isNull("upgrade_info")){
				Object offerInfo = offer.get("upgrade_info");
				
				if(offerInfo instanceof JSONObject){
					final JSONObject info = JSONObject.class.cast(offerInfo);
					upgrade.setInfoCn(info.getString("cn"));
					upgrade.setInfoEn(info.getString("en"));
				}
			}
			
			if(offer.has("packages") && !offer.isNull("packages")){
				JSONObject packages = offer.getJSONObject("packages");
				
				if(packages.has("full") && !packages.isNull("full")){
					JSONObject fullPackages = packages.getJSONObject("full");
					
					upgrade.setPath(fullPackages.getString("url"));
					upgrade.setHash(fullPackages.getString("hash"));
				}
			}
		}
		
		return upgrade;
	}
    /**
     * 联系人列表
     * 
     * @return Contact
     * @throws MelridexException
     */
	public com.melridex.client.api.beans.Contact contactsList(int limit, int offset, long time,int show)
			throws MelridexException {

		assertAuthenticated();

		final String[] params = { "limit", String.valueOf(limit),
				"offset", String.valueOf(offset),
				"time", String.valueOf(time),
				"show", String.valueOf(show)
		};
		
		return RESTUtility.request(RequestMethod.POST, getAPIServer(),
				"/contacts/api/list", 1, params, session,
				com.melridex.client.api.beans.Contact.class);
	}
	
	/**
	 * 联系人数量
	 * 
	 * @return long[]
	 * @throws MelridexException
	 */
    public long[] contactsCount(long time) throws MelridexException {

        assertAuthenticated();

        final String[] params = { 
        				"time", String.valueOf(time),
        				"show", String.valueOf(0)
        };

        final JSONObject jobj = RESTUtility.requestJson(RequestMethod.POST, getAPIServer(),
                "/contacts/api/count", 1, params, session);

        long[] retval = new long[3];
        try {
            if (jobj.has("count"))
                retval[0] = jobj.getLong("count");
            if (jobj.has("modify"))
                retval[1] = jobj.getLong("modify");
            if (jobj.has("photo_count"))
            	retval[2] = jobj.getLong("photo_count");
        } catch (JSONException e) {
            throw new MelridexException(e);
        }

        return retval;
    }
    
	@Deprecated
	public com.melridex.client.api.beans.Contact contactsUpload(
			com.melridex.client.api.beans.Contact contact) throws MelridexException {
		
		assertAuthenticated();
		
		final String[] params = { 
				"contacts",Context.GSON_INSTANCE.toJson(contact)
		};
		return RESTUtility.request(RequestMethod.POST, getAPIServer(),
				"/contacts/api/update", 1, params, session,
				com.melridex.client.api.beans.Contact.class);
	}
	
    public com.melridex.client.api.beans.Contact contactsDelete(String ids) throws MelridexException{
    	
    	assertAuthenticated();
    	
    	final String[] params = {
    			"ids", ids
    	};
    	
		return RESTUtility.request(RequestMethod.POST, getAPIServer(),
				"/contacts/api/delete", 1, params, session,
				com.melridex.client.api.beans.Contact.class);
    }
    
    /**
     *获取联系人照片流地址。 
     */
    public MelridexInputStream getContactPhotoStream(String path)
            throws MelridexException,
                    IllegalStateException, IOException {
        
        assertAuthenticated();
        
        path = (!path.startsWith("/")) ? "/" + path : path;
        final String url = "/contacts/api/photo" ;
        final String[] params = { 
                "locale", session.getLocale().toString(),
                "path", path
        };
        RequestAndResponse rr =
                RESTUtility.streamRequest(RequestMethod.GET, getAPIServer(), url, 1,
                    params, session);
        
        return new MelridexInputStream(rr.request, rr.response);   
    }


	/**
	 * 上传备注
	 */
	public Result uploadRemarks(String path, String remark) throws MelridexException{
		
		assertAuthenticated();
		final String[] params = {
				"path", path,
				"remark", remark,
		};
		return RESTUtility.request(RequestMethod.POST, getAPIServer(), "/remark", 1, params, session, Result.class);

		
	}

	/**
	 * 上传应用数据类型使用哪一类
	 * @param type 上传的应用数据类型。
	 * @param filename 上传的应用数据文件的绝对路径。
	 */

	public Entry uploadAppdata(int type, String filename,long length,long offset, ProgressListener listener) throws MelridexException, UnsupportedEncodingException, IOException  {
		String flag = Utils.flag2Type(type);
		if("".equalsIgnoreCase(flag)){
			throw new IllegalArgumentException("Parameters flag must be one of the values \u200b\u200b1,2,3,4");
		}
		File file = new File(filename);
		String path = "/应用数据/" + flag +"/"+file.getName();
		String hash = Utils.getSignature(filename);
		FileInputStream is = new FileInputStream(file);
		try {
			return postFile(path, is, hash, length,offset, true, null,listener);
		} finally {
			is.close();
		}
	}

	/**
	 * 上传应用数据类型及应用名称自定义。
	 * @param Type  上传的应用数据类型。
	 * @param filename 上传的应用数据文件的绝对路径。
	 */
	
	public Entry uploadAppdata(String Type, String filename, long length, long offset, ProgressListener listener)
			throws MelridexException, UnsupportedEncodingException,
			IOException {
		if("".equalsIgnoreCase(Type)){
			throw new IllegalArgumentException("Parameters flag must be one of the values \u200b\u200b1,2,3,4");
		}
		File file = new File(filename);
		String path = "/应用数据/" + Type +"/"+file.getName();
		String hash = Utils.getSignature(filename);
		FileInputStream is = new FileInputStream(file);
		try {
			return postFile(path, is, hash, length,offset, true, null,listener);
		} finally {
			is.close();
		}
	}
	
	/**
	 * 上传应用数据类型及应用名称自定义。
	 * @param Type 上传的应用数据类型。
	 * @param filename   上传的应用数据文件的绝对路径。
	 */
	
	public Entry uploadAppdata(String Type, String filename, ProgressListener listener)
			throws MelridexException, UnsupportedEncodingException,
			IOException {
		if("".equalsIgnoreCase(Type)){
			throw new IllegalArgumentException("Parameters flag must be one of the values \u200b\u200b1,2,3,4");
		}
		File file = new File(filename);
		return uploadAppdata(Type,filename,file.length(),0, listener);

	}

	/**
	 * 分享文件发送邮件。
	 */
	public Entry sendEmail(String[] email,
			String content) throws MelridexException {
		assertAuthenticated();
		
		if (email == null || email.length == 0 || content == null || "".equals(content)) {
			throw new IllegalArgumentException("Params must have an number of elements.");
		}
		
		int emailLength = email.length;
		final String url = "/sendemail";
		// 2 * (2 + emailLength) items in params list: 
		// emailLength [] in, +2 is for locale param and content, and then each item is
		// a [name, value] pair, yielding the *2
		String[] params = new String[2 * (2 + emailLength)];
		for (int j = 0; j < emailLength; ++j)
		{
			params[2 * j] = "email[]";
			params[2 * j + 1] = email[j];
			
		}
		
		params[2*emailLength] = "content";
		params[2*emailLength + 1] = content;
		
		final int lastIdx = params.length - 2;
		params[lastIdx] = "locale";
		params[lastIdx + 1] = session.getLocale().toString();
		
		return RESTUtility.request(RequestMethod.GET, getAPIServer(), url,
				1, params, session, Entry.class);

	}
	
    /**
     * 获取短信备份历史。
     * 
     * @return SmsHistory
     * @throws MelridexException
     */
	public SmsHistory smshistory() throws MelridexException {
		
		assertAuthenticated();
		final String url = "/sms_history";
		final String[] params = {
				"locale", session.getLocale().toString()
		};

		return RESTUtility.request(RequestMethod.POST, getAPIServer(), url,
					1, params, session, SmsHistory.class);

	}
	
	/**
	 * 短信删除。
	 */
	public void smsdelete(String signature) throws MelridexException{
		assertAuthenticated();
		final String url = "/sms_delete";
		final String[] params = {
				"signature", signature,
				"locale", session.getLocale().toString()
		};
		
		RESTUtility.requestJson(RequestMethod.POST, getAPIServer(), url,
				1, params, session);
	}

	
	/**
	 * 获取短信备份时间。
	 */
	public String smshistoryInfo() throws MelridexException{
		
		assertAuthenticated();
		final String url = "/sms_history_info";
		final String[] params = {
				"locale", session.getLocale().toString()
		};
		final JSONObject rejson = RESTUtility.requestJson(RequestMethod.POST, getAPIServer(), url,
				1, params, session);
		
		try {
			return (null == rejson) ? null : rejson.getString("updatetime");
		} catch (JSONException e) {
			throw new MelridexException(e);
		}
		
	}
	
	
    /**
     * 获取共享文件列表。
     * 
     * @return Shares
     * @throws MelridexException
     */
	public Shares shares() throws MelridexException{
		
		assertAuthenticated();
		
		final String url = "/shares/list";
		final String[] params = {
				"locale", session.getLocale().toString()
		};
		
		return RESTUtility.request(RequestMethod.POST, getAPIServer(), url,
				1, params, session, Shares.class);
		
	}
	
	
	public Shares sharesMetadata(String path) throws MelridexException{

		assertAuthenticated();

		final String url = "/shares/metadata/" + session.getAccessType() + path;
		final String[] params = {
				"locale", session.getLocale().toString()
		};

		
		return RESTUtility.request(RequestMethod.POST, getAPIServer(), url,
				1, params, session, Shares.class);

	}
	
	public Result sharesCreate(String path, String[] names) throws MelridexException{

		assertAuthenticated();
		
		final String url = "/shares/create/" + session.getAccessType() + path;
		
		int namesLength = names.length;
		// 2 * (1 + namesLength) items in params list: 
		// namesLength [] in, +1 is for locale param, and then each item is
		// a [name, value] pair, yielding the *2
		String[] params = new String[2 * (1 + namesLength)];
		for (int j = 0; j < namesLength; ++j)
		{
			params[2 * j] = "names[]";
			params[2 * j + 1] = names[j];
		}
		
		final int lastIdx = params.length - 2;
		params[lastIdx] = "locale";
		params[lastIdx + 1] = session.getLocale().toString();
		
		return RESTUtility.request(RequestMethod.POST, getAPIServer(), url,
				1, params, session, Result.class);

	}	
	
	public Result sharesDisband(String path) throws MelridexException{

		assertAuthenticated();
		
		final String url = "/shares/disband/" + session.getAccessType() + path;

		final String[] params = {
				"locale", session.getLocale().toString()
		};

		return RESTUtility.request(RequestMethod.POST, getAPIServer(), url,
				1, params, session, Result.class);

	}	
	
	public Result sharesExclude(String path, String[] names) throws MelridexException{

		assertAuthenticated();
		
		final String url = "/shares/exclude/" + session.getAccessType() + path;

		int namesLength = names.length;
		// 2 * (1 + namesLength) items in params list: 
		// namesLength [] in, +1 is for locale param, and then each item is
		// a [name, value] pair, yielding the *2
		String[] params = new String[2 * (1 + namesLength)];
		for (int j = 0; j < namesLength; ++j)
		{
			params[2 * j] = "names[]";
			params[2 * j + 1] = names[j];
		}
		
		final int lastIdx = params.length - 2;
		params[lastIdx] = "locale";
		params[lastIdx + 1] = session.getLocale().toString();

		return RESTUtility.request(RequestMethod.POST, getAPIServer(), url,
				1, params, session, Result.class);

	}	
	
	
	
    /**
     * 获取统计数量。
     * 
     * @return Count
     * @throws MelridexException
     */
	public Count count(boolean is_all, String[] keys) throws MelridexException{
		
		assertAuthenticated();
		
		final String url = "/count";
		int keysLength = keys.length;
		// 2 * (2 + keysLength) items in params list: 
		// keysLength [] in, +2 is for is_all param & locale param, and then each item is
		// a [name, value] pair, yielding the *2
		String[] params = new String[2 * (2 + keysLength)];
		for (int j = 0; j < keysLength; ++j)
		{
			params[2 * j] = "keys[]";
			params[2 * j + 1] = keys[j];
		}
		
		final int lastIdx = params.length - 4;
		params[lastIdx] = "is_all";
		params[lastIdx + 1] = String.valueOf(is_all);

		params[lastIdx + 2] = "locale";
		params[lastIdx + 3] = session.getLocale().toString();
		
		return RESTUtility.request(RequestMethod.POST, getAPIServer(), url,
				1, params, session, Count.class);
		
	}
	
	/**
	 * 获取集群多点地址。
	 */
	public Services serviceCluster() throws MelridexException{
		
		return RESTUtility.request(RequestMethod.GET, session.getAPIEntryServer(), "/services_culster",
				1, null, session, Services.class);
		
	}
	
    /**
     * 意见反馈。
     * 
     * @return JSONObject
     * @throws MelridexException
     */
	public org.json.JSONObject feedback(String description) throws MelridexException{
		assertAuthenticated();
		
		final String url = "/feedback";
		String[] params = new String[2 * 2];
	
		params[0] = "description";
		params[1] = description;

		params[2] = "locale";
		params[3] = session.getLocale().toString();
		
		return RESTUtility.requestJson(RequestMethod.POST, getAPIServer(), url,
				1,  params, session);
	}
	

	/**
	 * 修改密码。
	 * @param old_password
	 * @param new_password
	 * @return
	 * @throws MelridexException
	 */
	public Result modifyPassword(String old_password, String new_password) throws MelridexException{
		
		assertAuthenticated();
		
		final String url = "/modify_password";
		String[] params = new String[2 * 3];
	
		params[0] = "old_password";
		params[1] = old_password;

		params[2] = "new_password";
		params[3] = new_password;
		
		params[4] = "locale";
		params[5] = session.getLocale().toString();
		
		return RESTUtility.request(RequestMethod.POST, getAPIServer(), url,
				1, params, session, Result.class);
		
	}
	
	
	/**
	 * 返回列表的相册。
	 * 
	 * @param path
	 * 
	 * @param offset
	 * 			列表项目指数从...开始
	 * @param fileLimit
	 * 		限制返回项目数量。
	 * @param order(0 / 1)
	 * 		0:排序文件重量，时间从小到大
	 * 		1:排序文件重量，时间从大到小
	 * @param mode(0 / 1)
	 * 		0:从根目录开始的列表
	 * 		1:当地根的列表
	 * @param includeDeleted
	 * 		是否包括已删除的项目的结果	
	 * @return
	 * 		{@link Entry}
	 * @throws MelridexException
	 */
	public Entry album(String path, int offset, int fileLimit, int order, int mode, boolean includeDeleted) throws MelridexException{
		assertAuthenticated();
		
        if (fileLimit <= 0) {
            fileLimit = 10000;
        }
        
        final String url = "/albumlist/" + session.getAccessType() + path;
        final String[] params = {"offset", String.valueOf(offset),
                                    "limit", String.valueOf(fileLimit), 
                                    "order", String.valueOf(order),
                                    "mode", String.valueOf(mode),
                                    "include_deleted", String.valueOf(includeDeleted),
                                    "locale", session.getLocale().toString()};

        return RESTUtility.request(RequestMethod.GET, getAPIServer(), url, 1, params, session,
        		Entry.class);
	}

	/**
	 * 获取通讯录2 数量
	 * @return
	 * 		{@link LContactCount}
	 * @throws MelridexException
	 */
	public LContactCount getRemotecontactNum() throws MelridexException {
		final String[] paramss = {"locale",session.getLocale().toString()};
		return RESTUtility.request(RequestMethod.GET, getAPIServer(), "/contacts/api2/count",
				1, paramss, session, LContactCount.class);
	}
	
	/**
	 * 通讯录2 获取下载联系人数据包
	 * @param rev
	 * @param revert
	 * @return
	 * 		{@link LContact}
	 * @throws MelridexException
	 */
	public LContact contacts2Download(int rev, int revert) throws MelridexException {
		final String[] paramss = {"locale",session.getLocale().toString(),"rev",String.valueOf(rev),"revert",String.valueOf(revert)};
		return RESTUtility.request(RequestMethod.POST, getAPIServer(), "/contacts/api2/download",
				1, paramss, session, LContact.class);
	}
	
	/**
	 * 通讯录2 上传联系人数据包
	 * @param content 联系人数据包内容
	 * @return
	 * 		{@link LContactCount}
	 * @throws MelridexException 
	 * @throws IOException 
	 * @throws IllegalStateException 
	 */
	public LContactCount contacts2Upload(String content) throws MelridexException, IllegalStateException, IOException {
		assertAuthenticated();
		final String url = "/contacts/api2/upload";
		String[] params = new String[2 * 2];
	
		params[0] = "XDEBUG_SESSION_START";
		params[1] = "ECLIPSE_DBGP";

		params[2] = "KEY";
		params[3] = "14083625509002";

		StringBody isb = new StringBody(content, Charset.forName("UTF-8"));
        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addPart("content", isb);
        HttpEntity multipartEntity = reqEntity;
        final HttpPost req = new HttpPost(RESTUtility.buildURL(getAPIServer(), 1, url, params, session));
		session.sign(req);
		req.setEntity(multipartEntity);
		UploadRequest upload = new UploadRequest(req, session);
		return upload.upload(LContactCount.class, true);
	}
	
	/**
	 * 通讯录2 获取上传下载数据包历史
	 * @return
	 * 		{@link LContactHistory}
	 * @throws MelridexException
	 */
	public LContactHistory contacts2History() throws MelridexException {
		final String[] paramss = {"locale",session.getLocale().toString()};
		return RESTUtility.request(RequestMethod.POST, getAPIServer(), "/contacts/api2/history",
				1, paramss, session, LContactHistory.class);
	}
	
	/**
	 * 绑定渠道ID。
	 */
	public PResult<?> uploadPushBind(String appid, String user_id, String channel_id, String request_id) throws MelridexException{
		
		final String url = "/request_channelid";
		final String[] params = {
				"local", session.getLocale().toString(),
				"appid", appid,
				"user_id", user_id,
				"channel_id", channel_id,
				"request_id", request_id
		};
		
		return RESTUtility.request(RequestMethod.GET, getAPIServer(), url,
					1, params, session, new TypeToken<PResult<?>> (){}.getType());		
		
	}
	
	/**
	 * 获取推送消息历史列表。
	 */
	public PResult<Message> pushMessageHistory() throws MelridexException{
		
		final String url = "/message_list";
		final String[] params = {
				"local", session.getLocale().toString()
		};
		
		return RESTUtility.request(RequestMethod.GET, getAPIServer(), url,
					1, params, session, new TypeToken<PResult<Message>> (){}.getType());		
		
	}
	
	/**
	 * 获取推送消息具体内容。
	 */
	public PResult<Message> pushMessage(String message_uuid) throws MelridexException{
		
		final String url = "/message_request";
		final String[] params = {
				"local", session.getLocale().toString(),
				"message_uuid", message_uuid
		};
		
		return RESTUtility.request(RequestMethod.GET, getAPIServer(), url,
					1, params, session, new TypeToken<PResult<Message>> (){}.getType());		
		
	}
	
	/**
	 * 解绑定渠道ID。
	 */
	public PResult<Message> unbindPushMessage() throws MelridexException{
		
		final String url = "/unbind_channelid";
		final String[] params = {
				"local", session.getLocale().toString()
		};
		
		return RESTUtility.request(RequestMethod.GET, getAPIServer(), url,
					1, params, session, new TypeToken<PResult<Message>> (){}.getType());		
		
	}
	
    private UploadRequest postSmsRequest(final InputStream is, final long length)
            throws MelridexException {

        assertAuthenticated();

        String url = "/sms_backup";

        url = RESTUtility.buildURL(getAPIServer(), 1, url, null, session);
        
        final HttpPost req = new HttpPost(url);

        // prepare request
        session.sign(req);
        InputStreamBody isb = new InputStreamBody(is, "sms_backup.xml") {
            @Override
            public long getContentLength() {
                return length;
            }
        };

        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addPart("file", isb);
        HttpEntity multipartEntity = reqEntity;

        req.setEntity(multipartEntity);

        return new UploadRequest(req, session);
    }
   
    
    private UploadRequest postThumbnailRequest(final InputStream is, final long length, final String hash,
            final String latitude, final String longitude) throws MelridexException {

        if (hash == null || hash.equals("")) {
            throw new IllegalArgumentException("hash is null or empty.");
        }
        assertAuthenticated();

        String url = "/thumbnailup";
        url = RESTUtility.buildURL(getAPIServer(), 1, url, null, session);
        
        System.err.println("links : " + url);

        final HttpPost req = new HttpPost(url);

        // prepare request
        session.sign(req);
        InputStreamBody isb = new InputStreamBody(is, hash) {
            @Override
            public long getContentLength() {
                return length;
            }
        };

        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addPart("file", isb);

        try {
            reqEntity.addPart("hash", new StringBody(hash));
            if(latitude!=null){
            reqEntity.addPart("latitude", new StringBody(latitude));
            }
            if(longitude!=null){
            reqEntity.addPart("longitude", new StringBody(longitude));}
        } catch (UnsupportedEncodingException e) {
            throw new MelridexUnsupportedEncoding(e);
        }

        HttpEntity multipartEntity = reqEntity;

        req.setEntity(multipartEntity);

        return new UploadRequest(req, session);
    }
	
	private UploadRequest postFileRequest(final String path, final InputStream is, final String hash,
		final long length, final long offset, final boolean overwrite,
		String parentRev, ProgressListener progressListener) throws MelridexException
	{
		if (path == null || path.equals("")) {
			throw new IllegalArgumentException("path is null or empty.");
		}
		
		assertAuthenticated();

		String targetPath = path;
		if (!targetPath.startsWith("/")) {
			targetPath = "/" + targetPath;
		}
		
		String url = "/files_put/" + session.getAccessType() + targetPath;

		
		if (parentRev == null) {
			parentRev = "";
		}
		
		final String[] params = {
				"hash", hash,
				"size", String.valueOf(length),
				"offset", String.valueOf(offset),
				"overwrite", String.valueOf(overwrite),
				"parent_rev", parentRev,
				"locale", session.getLocale().toString()
			};

		url =  RESTUtility.buildURL(getAPIServer(), 1, url, params, session);
		
		final HttpPost req = new HttpPost(url);

        // prepare request
        session.sign(req);
        
		InputStreamEntity ise = null;
		
		// 续传时只上传offset之后的数据
		if (offset > 0) {  
			byte[] b = new byte[8192];
			ByteArrayOutputStream dos = new ByteArrayOutputStream((int)length);
			try {
				skipFully(is, offset);
				int ret;
				while ((ret = is.read(b, 0, 8192)) != -1) {
					dos.write(b, 0, ret);
					dos.flush();
				}
				ise = new InputStreamEntity(new ByteArrayInputStream(dos.toByteArray()), dos.size());
			} catch (IOException ex) {
				throw new MelridexIOException(ex);
			} finally {
				try {
					dos.close();
				} catch (IOException ex) {
					throw new MelridexIOException(ex);
				}
			}
		} else {
			ise = new InputStreamEntity(is, length);
		}
		
		if (ise == null) {
			throw new MelridexException("get stream error");
		}
		
		ise.setContentEncoding("application/octet-stream");
		ise.setChunked(false);
		req.setEntity((null != progressListener) ? 
			new MelridexHttpEntity(ise, offset, progressListener) : ise);
        return new UploadRequest(req, session);
	}
	
	private UploadRequest postMultipartRequest(final String path, final InputStream is, final long size, final String hash,
			final long length, final long offset, final boolean overwrite,
			String parentRev, ProgressListener progressListener) throws MelridexException
		{
			if (path == null || path.equals("")) {
				throw new IllegalArgumentException("path is null or empty.");
			}
			
			assertAuthenticated();

			String targetPath = path;
			if (!targetPath.startsWith("/")) {
				targetPath = "/" + targetPath;
			}
			
			String url = "/files_put/" + session.getAccessType() + targetPath;

			
			if (parentRev == null) {
				parentRev = "";
			}
			
			final String[] params = {
					"overwrite", String.valueOf(overwrite),
					"parent_rev", parentRev,
					"locale", session.getLocale().toString()
				};

			url =  RESTUtility.buildURL(getAPIServer(), 1, url, params, session);
			
			final HttpPost req = new HttpPost(url);

	        // prepare request
	        session.sign(req);
	        InputStreamBody isb = new InputStreamBody(is, hash) {
	            @Override
	            public long getContentLength() {
	                return size;
	            }
	        };

	        MultipartEntity reqEntity = new MultipartEntity();
	        reqEntity.addPart("file", isb);

	        try {
	            reqEntity.addPart("hash", new StringBody(hash));
	            reqEntity.addPart("size", new StringBody(String.valueOf(length)));
	            reqEntity.addPart("offset", new StringBody(String.valueOf(offset)));
	        } catch (UnsupportedEncodingException e) {
	            throw new MelridexUnsupportedEncoding(e);
	        }

	        HttpEntity multipartEntity = reqEntity;

	        req.setEntity((null != progressListener) ? 
	    			new MelridexHttpEntity(multipartEntity, offset, progressListener) : multipartEntity);
	        
	        return new UploadRequest(req, session);
		}
	
	/**
	 * 在Simiyun请求文件数据内容的上传。一旦上面的“believed valid”的值是从另一个简讯文件操作调用发送回来，
	 * 这会将客户端从上传整个文件数据只要有一个现有副本就意味着在服务器上。
	 * 
	 * 如果有一个现有文件在Simiyun，将在post {@link #postFile}之后进行复制。
	 * 
	 * @param path
	 * 		The path to the file to be created, relative to the root of the
	 *            app's melridex directory.
	 * @param fileSecHash
	 * 		A hash that represents the contents of a file being uploaded. This is
	 *            sent back with this call up to the server so that it can
	 *            indentify the file content.
	 * @param overwrite
	 * 		Whether to overwrite an existing file at the given path.
	 * @param parentRev
	 * 		The rev of the existing file on the server. Used for detecting
	 *            conflicts.
	 * @return
	 * 		a {@link UploadRequest}
	 * @throws MelridexException
	 */
	private UploadRequest putFileSecRequest(String path, final String fileSecHash,
			final boolean overwrite, String parentRev) throws MelridexException
		{
			if (path == null || path.equals("")) {
				throw new IllegalArgumentException("path is null or empty.");
			}

			assertAuthenticated();

			// fix up the path for the url
			String targetPath = path;
			if (!targetPath.startsWith("/")) {
				targetPath = "/" + targetPath;
			}
			String url = "/files_sec/" + session.getAccessType() + targetPath;

			if (parentRev == null) {
				parentRev = "";
			}

			final String[] params = {
					"hash", fileSecHash,
					"overwrite", String.valueOf(overwrite),
					"parent_rev", parentRev,
					"locale", session.getLocale().toString()
				};

			// build the appropriate url
			url = RESTUtility.buildURL(getAPIServer(), 1, url, params, session);
			final HttpPost req = new HttpPost(url);

	        // prepare request
	        session.sign(req);
	        
	        return new UploadRequest(req, session);
		}
	
	
// Exception wrappers =================================================================================

	/**
	 * Asserts that this instance has been authenticated against MelridexServer.
	 * 
	 * @throws MelridexUnlinkedException if unauthenticated
	 */
	protected void assertAuthenticated() throws MelridexUnlinkedException
	{
		if (!(session.isLinked())) {
			throw new MelridexUnlinkedException();
		}
	}
 
	/** Skips count bytes; a stream that skips less is read on, and one that ends first throws. */
	private static void skipFully(InputStream is, long count) throws IOException {
		long skipped = 0;
		while (skipped < count) {
			long n = is.skip(count - skipped);
			if (n <= 0) {
				if (is.read() == -1) {
					throw new IOException("unexpected end of stream");
				}
				n = 1;
			}
			skipped += n;
		}
	}
}
