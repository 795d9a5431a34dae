/*
 * Runs HTTP GET and POST requests and image downloads on AsyncTask background threads and hands
 * the response body to the one OnSimpleHttpComplete listener on the UI thread. The body is passed
 * as null after any exception or any status other than 200. Each send method starts a fresh task
 * whose doInBackground calls the matching blocking get method. Those methods keep the current
 * client and request in instance fields so that cleanup can abort the request and shut down the
 * connection manager once the body is in memory. The Sina variants differ only in taking their
 * client from getNewHttpClient instead of setting 19-second timeouts, and images are fetched with
 * HttpURLConnection.
 */
package com.sellalin.dlengjing.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpTask
{
	/**
	 * Written by the GET and POST methods and read by cleanup, which shuts down this client's
	 * connection manager and sets the field back to null.
	 */
	private DefaultHttpClient httpClient = null;
	private HttpGet request_Get = null;
	private HttpPost requestPost = null;
	

	public static String proxy;
	public static int port;

	public interface OnSimpleHttpComplete
	{
		/**
		 * Receives the response body, or null when the request threw or the status was not 200.
		 */
		void simpleComplete(byte[] strCont);
	}

	private OnSimpleHttpComplete mOnSimpleHttpComplete;

	/**
	 * Every task started from this instance reports to this listener from onPostExecute, so it is
	 * called on the UI thread.
	 */
	public HttpTask(OnSimpleHttpComplete listener)
	{
		mOnSimpleHttpComplete = listener;
	}

    /**
     * Blocks, so it must run off the UI thread. It builds a client with 19 000 ms connect and read
     * timeouts and reads the entity into bytes only for status 200, so a 404 gives null. Any
     * exception, a timeout included, is printed and also gives null.
     */
    public byte[] getHttpGetResponse(String _url)  {
        byte[] tmp = null;
        try
        {
           
            request_Get = new HttpGet(_url);
			HttpParams httpParams = new BasicHttpParams();
			
			int timeoutConnection = 19000;
			HttpConnectionParams.setConnectionTimeout(httpParams,timeoutConnection);
			int timeoutSocket = 19000;
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

			httpClient = new DefaultHttpClient(httpParams);
            MyLog.LogI("http"," send http get");
            HttpResponse response = httpClient.execute(request_Get);
            int statusCode = response.getStatusLine().getStatusCode();
            MyLog.LogI("HTTP GET STATUS CODE:",statusCode);
            if(statusCode == HttpStatus.SC_OK){
                tmp = EntityUtils.toByteArray(response.getEntity());
            }
            // The body is already a byte array at this point, so aborting the request and shutting
            // down the connection manager loses no data.
            cleanup();
            if(tmp == null || statusCode!=HttpStatus.SC_OK){
                tmp = null;
            }
        }
        catch(Exception e){
            e.printStackTrace();
            cleanup();
            tmp = null;
        }
        return tmp;
    }

	/**
	 * The JSON string, when set, becomes the body and the form pairs are ignored. Otherwise the
	 * pairs are sent URL-encoded as UTF-8. Otherwise it behaves like the GET method: 19-second
	 * timeouts, bytes only for status 200, null otherwise.
	 */
	public byte[] getHttpPostResponse(RequestPost _requestPost) {
		byte[] tmp = null;
		try {
						
			requestPost = new HttpPost(_requestPost.getUrl());
			
			HttpParams httpParams = new BasicHttpParams();
			
            int timeoutConnection = 19000;
            HttpConnectionParams.setConnectionTimeout(httpParams,timeoutConnection);
            int timeoutSocket = 19000;
            HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
            
            httpClient = new DefaultHttpClient(httpParams);

			if(_requestPost.getJsonStr() != null){
				// Encoded as UTF-8 like the form body; the content type is text/plain with that
				// charset.
				StringEntity s = new StringEntity(_requestPost.getJsonStr(), HTTP.UTF_8);		
				requestPost.setEntity(s);
			}else{
				requestPost.setEntity(new UrlEncodedFormEntity(_requestPost.getNameValuePair(),HTTP.UTF_8));
			}
			MyLog.LogI("http"," send http post");
			HttpResponse response = httpClient.execute(requestPost);
			int statusCode = response.getStatusLine().getStatusCode();
            MyLog.LogI("HTTP POST STATUS CODE:",statusCode);
            if(statusCode == HttpStatus.SC_OK){
               
                tmp = EntityUtils.toByteArray(response.getEntity());
            }else 
            {
                // For a non-200 status the error body is read and logged as text, but the method
                // still returns null. A failure while reading it is swallowed so that cleanup
                // still runs.
                try
                {
                   String tmp1 = new String(EntityUtils.toByteArray(response.getEntity()));
                   MyLog.LogI("HTTP POST FAIL:",tmp1);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            cleanup();
            if(tmp == null || statusCode!=HttpStatus.SC_OK){
                tmp = null;
            }
            
			return tmp;
			
		} catch (Exception e) {
		    e.printStackTrace();
		    cleanup();
		    try
            {
                  return null;
            } catch (Exception e2)
            {
            }
			
		}
		return null;
	}
	
	/**
	 * Aborts whichever request fields are set, shuts down the client's connection manager and
	 * nulls all three fields, so the next call starts with new objects. Exceptions are only
	 * printed, so a call from a catch block cannot throw again.
	 */
	private void cleanup(){
        try {
            if(requestPost != null){
                requestPost.abort();
                requestPost = null;
            }
            if(request_Get != null){
                request_Get.abort();
                request_Get = null;
            }
          
            if(httpClient != null){
                httpClient.getConnectionManager().shutdown();
                httpClient= null;
            }          
        } catch (Exception e) {	
            e.printStackTrace();
        }
	}

	/**
	 * Returns at once and the result arrives later through the listener. A new task is made on
	 * every call because an AsyncTask instance can be executed only once.
	 */
	public void sendGetRequest(final String url)
	{
		MyLog.LogI("Execute HTTP GET URL: ", url);
		SendTask task = new SendTask();
		task.execute(url);
	}

	public void sendPostRequest(RequestPost _requestPost)
	{
		MyLog.LogI("Execute HTTP POST URL: ", _requestPost.getUrl());
		SendPostTask task = new SendPostTask();
		task.execute(_requestPost);
	}

	/**
	 * doInBackground runs the blocking GET on a worker thread, and onPostExecute hands the bytes,
	 * possibly null, to the listener on the UI thread.
	 */
	private class SendTask extends AsyncTask<String, Integer, byte[]>
	{
		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected byte[] doInBackground(String... params)
		{
			return getHttpGetResponse(params[0]);
		}

		@Override
		protected void onPostExecute(final byte[] result)
		{
			// The byte[] overload of LogI prints "Null Value" for a null result instead of
			// throwing.
			MyLog.LogI("HTTP GET RESULT : ", result);			
			mOnSimpleHttpComplete.simpleComplete(result);						
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{

		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	}

	/**
	 * Same flow as SendTask, but for POST and without logging the result.
	 */
	private class SendPostTask extends AsyncTask<RequestPost, Integer, byte[]>
	{

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected byte[] doInBackground(RequestPost... params)
		{
			return getHttpPostResponse(params[0]);
		}

		@Override
		protected void onPostExecute(final byte[] result)
		{
			mOnSimpleHttpComplete.simpleComplete(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{

		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	}

//以下为新浪微博添加
	public void sendGetRequestSina(final String url)
	{
		MyLog.LogI("Execute HTTP GET URL: ", url);
		SendTaskSina task = new SendTaskSina();
		task.execute(url);
	}

	public void sendPostRequestSina(RequestPost _requestPost)
	{
		MyLog.LogI("Execute HTTP POST URL: ", _requestPost.getUrl());
		SendPostTaskSina task = new SendPostTaskSina();
		task.execute(_requestPost);
	}

	/**
	 * Same flow as SendTask, using the client from getNewHttpClient.
	 */
	private class SendTaskSina extends AsyncTask<String, Integer, byte[]>
	{
		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected byte[] doInBackground(String... params)
		{
			return getHttpGetResponseSina(params[0]);
		}

		@Override
		protected void onPostExecute(final byte[] result)
		{
			MyLog.LogI("HTTP GET RESULT : ", result);			
			mOnSimpleHttpComplete.simpleComplete(result);						
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{

		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	}

	/**
	 * Same flow as SendPostTask, using the client from getNewHttpClient.
	 */
	private class SendPostTaskSina extends AsyncTask<RequestPost, Integer, byte[]>
	{

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected byte[] doInBackground(RequestPost... params)
		{
			return getHttpPostResponseSina(params[0]);
		}

		@Override
		protected void onPostExecute(final byte[] result)
		{
			mOnSimpleHttpComplete.simpleComplete(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{

		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	}
	
	/**
	 * Same steps as getHttpGetResponse, but the client's parameters set no explicit connect or
	 * read timeout, so the library defaults apply.
	 */
	public byte[] getHttpGetResponseSina(String _url)  {
	        byte[] tmp = null;
	        try
	        {
	           
	            request_Get = new HttpGet(_url);
				
				httpClient = getNewHttpClient();
	            MyLog.LogI("http"," send http get");
	            HttpResponse response = httpClient.execute(request_Get);
	            int statusCode = response.getStatusLine().getStatusCode();
	            MyLog.LogI("HTTP GET STATUS CODE:",statusCode);
	            if(statusCode == HttpStatus.SC_OK){
	                tmp = EntityUtils.toByteArray(response.getEntity());
	            }
	            cleanup();
	            if(tmp == null || statusCode!=HttpStatus.SC_OK){
	                tmp = null;
	            }
	        }
	        catch(Exception e){
	            e.printStackTrace();
	            cleanup();
	            tmp = null;
	        }
	        return tmp;
	 }
	
	/**
	 * Same body choice and status handling as getHttpPostResponse, with the client from
	 * getNewHttpClient.
	 */
	public byte[] getHttpPostResponseSina(RequestPost _requestPost) {
		byte[] tmp = null;
		try {
						
			requestPost = new HttpPost(_requestPost.getUrl());
            
			httpClient = getNewHttpClient();

			if(_requestPost.getJsonStr() != null){
				StringEntity s = new StringEntity(_requestPost.getJsonStr(), HTTP.UTF_8);		
				requestPost.setEntity(s);
			}else{
				requestPost.setEntity(new UrlEncodedFormEntity(_requestPost.getNameValuePair(),HTTP.UTF_8));
			}
			MyLog.LogI("http"," send http post");
			HttpResponse response = httpClient.execute(requestPost);
			int statusCode = response.getStatusLine().getStatusCode();
            MyLog.LogI("HTTP POST STATUS CODE:",statusCode);
            if(statusCode == HttpStatus.SC_OK){
               
                tmp = EntityUtils.toByteArray(response.getEntity());
            }else 
            {
                try
                {
                   String tmp1 = new String(EntityUtils.toByteArray(response.getEntity()));
                   MyLog.LogI("HTTP POST FAIL:",tmp1);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            cleanup();
            if(tmp == null || statusCode!=HttpStatus.SC_OK){
                tmp = null;
            }
            
			return tmp;
			
		} catch (Exception e) {
		    e.printStackTrace();
		    cleanup();
		    try
            {
                  return null;
            } catch (Exception e2)
            {
            }
			
		}
		return null;
	}
	
	
	// 创建一个支持http和https的HttpClient(https使用系统证书校验)
	public static DefaultHttpClient getNewHttpClient() {

	    try {
	        // The library's default SSL factory checks the server's host name as well as its
	        // certificate.
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        // A thread-safe connection manager allows the returned client to be used from several
	        // threads. The registry maps http to port 80 and https to 443.
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

	        return new DefaultHttpClient(ccm, params);
	    } catch (Exception e) {
	        // If building the custom client throws, a plain default client is returned instead, so
	        // callers never receive null.
	        return new DefaultHttpClient();
	    }
	}
	
	/*图片下载*/
	public void sendGetImageRequest(final String url)
	{
		// Result arrives later through the listener, like the other send methods.
		MyLog.LogI("Execute HTTP GET URL: ", url);
		SendImageTask task = new SendImageTask();
		task.execute(url);
	}
	private class SendImageTask extends AsyncTask<String, Integer, byte[]>
	{
		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected byte[] doInBackground(String... params)
		{
			return getImage(params[0]);
		}

		@Override
		protected void onPostExecute(final byte[] result)
		{
			MyLog.LogI("HTTP GET RESULT : ", result);			
			mOnSimpleHttpComplete.simpleComplete(result);						
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{

		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	}
	/**
	 * Uses a 6-second read timeout and the default connect timeout. Only HTTP 200 returns the
	 * whole body. Any other code, or any exception, gives null.
	 */
	public byte[] getImage(String path) {
        HttpURLConnection httpURLconnection = null;
        try {
        	byte[] bs;
            // 新建一个URL对象
            URL url = new URL(path);
            // 打开一个HttpURLConnection连接
            httpURLconnection = (HttpURLConnection) url
                    .openConnection();
                httpURLconnection.setRequestMethod("GET");
                // 设置读取超时时间
                httpURLconnection.setReadTimeout(6 * 1000);
                // 判断请求是否成功
                if (httpURLconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // 获取返回的数据
                    InputStream in = httpURLconnection.getInputStream();
                    
                    bs = readInputStream(in);
                    in.close();
                    
                    System.out.println(bs.length + "KKKK");
                    
                    return bs;
                }
                httpURLconnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            if (httpURLconnection != null) {
                httpURLconnection.disconnect();
            }
        }
        return null;
    }
	
    
    /**
     * Copies the stream in chunks of up to 1024 bytes until read returns -1, then closes it. For
     * example, a 2500-byte stream may come as 1024, 1024 and 452 bytes. The whole body is held in
     * memory.
     */
    public static byte[] readInputStream(InputStream inStream) throws Exception {  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];
        int len = 0;  
        while((len=inStream.read(buffer)) !=-1 ){  
             outStream.write(buffer, 0, len);  
        }  
        inStream.close();  
        return outStream.toByteArray();  
    }  
}
