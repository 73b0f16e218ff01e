/*
 * Runs an HTTP GET through a fresh Apache HttpClient with a 30-second connection timeout and
 * returns the response body as a stream. The client is shut down either when that stream is
 * closed, or right away when execute throws or the status is not 200. Callers must close the
 * returned stream to release the client.
 */
package cn.garmevio.wblog.user.blogutil;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class UrlConnectionUtil {

	public static InputStream getRequest(String path) throws Exception {
		HttpGet httpRequest = new HttpGet(path);
		final HttpClient httpClient = new DefaultHttpClient();
		// 请求超时
		httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(httpRequest);
		} catch (Exception e) {
			// The client is shut down before the exception is rethrown, since no stream will be
			// returned to do it later.
			httpClient.getConnectionManager().shutdown();
			throw e;
		}
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			InputStream is = httpResponse.getEntity().getContent();
			// The wrapper ties the client's lifetime to the stream: closing it closes the body
			// first, and shuts the client down even if that close fails.
			return new FilterInputStream(is) {
				@Override
				public void close() throws IOException {
					try {
						super.close();
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			};
		}else{
			httpClient.getConnectionManager().shutdown();
			// Any status other than 200, such as 404, ends here with no stream returned.
			throw new Exception("conn exception");
		}
	}
}
