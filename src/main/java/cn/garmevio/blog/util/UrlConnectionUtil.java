/*
 * Sends an HTTP GET to a URL through the Apache HttpClient and returns the response body stream
 * only on status 200. Any other status shuts down the client's connection manager and throws. The
 * caller reads and closes the returned stream.
 */
package cn.garmevio.blog.util;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

 public class UrlConnectionUtil {
	
	 public static InputStream get(String path) throws Exception {
		
		 HttpGet httpRequest = new HttpGet(path); 
		 HttpClient httpClient = new DefaultHttpClient(); 
		 // This key is the connect timeout in milliseconds, so a connection that is not made
		 // within 30 seconds fails.
		 httpClient.getParams().setIntParameter("http.connection.timeout", 30000); 
		 
		 
		 HttpResponse httpResponse = httpClient.execute(httpRequest); 
		 InputStream inStream = null;
		 if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
			 inStream = httpResponse.getEntity().getContent();
		  
		 } else { 
			 httpClient.getConnectionManager().shutdown();
			 throw new Exception("conn exception");
		 } 
		
		 return inStream;
	 }
	 
}
