/*
 * Builds friend-list request URLs: one overload signs the query with OAuth 1.0 HMAC-SHA1, the
 * other just appends encoded parameters. One shared instance is used, and each signed call
 * overwrites its public oauth fields, so they hold the values from the latest signature.
 */
package cn.garmevio.blog.at;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Weibo {
	
	private static final String TAG = "@___WeiboTimeLine.Weibo";

	public static final String SIGNATURE_METHOD = "HMAC-SHA1";
	public static final String VERSION = "1.0";
	
	public String accessToken;
	public String accessSecret;
	public String oauth_signature_method;
	public String oauth_timestamp;
	public String oauth_nonce;
	public String oauth_token;
	public String oauth_version;
	public String oauth_signature;
	public String oauth_consumer_key;
	
	private static Weibo mWeiboInstance = null;
	
	/**
	 * Creates the shared instance on first call and returns that same object afterwards.
	 */
	public static Weibo getInstance(){
		if(mWeiboInstance == null){
			mWeiboInstance = new Weibo();
		}
		return mWeiboInstance;
	}

	/**
	 * 获取微博客服端好友列表的URL信息（带OAuth签名）
	 * @param method
	 * @param url
	 * @param postParam
	 * @param app_key
	 * @param app_secret
	 * @param token
	 * @param token_secret
	 * @return
	 */
	public String getWeiboFridensUrl(String method, String url, List<Parameter> postParam, String app_key, String app_secret, String token, String token_secret) {
		String strUrl = "";

		try {
			oauth_consumer_key = app_key;
			long timestamp = System.currentTimeMillis() / 1000;
			oauth_timestamp = String.valueOf(timestamp);
			oauth_nonce = String.valueOf(timestamp + new Random().nextInt());
			
			List<Parameter> mBaseParams = new ArrayList<Parameter>();
			mBaseParams.add(new Parameter("oauth_consumer_key", oauth_consumer_key));
			mBaseParams.add(new Parameter("oauth_nonce", oauth_nonce));
			mBaseParams.add(new Parameter("oauth_signature_method", SIGNATURE_METHOD));
			mBaseParams.add(new Parameter("oauth_timestamp", oauth_timestamp));
			mBaseParams.add(new Parameter("oauth_version", VERSION));
			// With a token the request carries oauth_token; without one, source carries the app
			// key instead.
			if (token != null) {
				mBaseParams.add(new Parameter("oauth_token", token));
			} else {
				mBaseParams.add(new Parameter("source", app_key));
			}
			for (int i = 0; i < postParam.size(); i++) {
				mBaseParams.add(postParam.get(i));
			}
			StringBuilder baseStringBuilder = new StringBuilder();
			baseStringBuilder.append(method).append("&");
			baseStringBuilder.append(URLEncoder.encode(url, "UTF-8")).append("&");
			StringBuilder baseStringB = new StringBuilder();
			// The signature base string needs parameters in sorted order; Parameter's natural
			// ordering decides that order.
			Collections.sort(mBaseParams);
			
			for (Parameter param : mBaseParams) {
				String name = param.getName();
				// URLEncoder does form encoding, so these replacements give percent-encoding:
				// spaces become %20, * becomes %2A, and ~ stays literal. Only values are encoded,
				// not names.
				String value = URLEncoder.encode(param.getValue(), "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
				baseStringB.append(name);
				baseStringB.append("=");
				baseStringB.append(value);
				baseStringB.append("&");
			}
			// Drops the trailing "&"; the list always holds at least the six base parameters.
			baseStringB.deleteCharAt(baseStringB.length() - 1);
			String baseUrlString = baseStringB.toString();
			// The joined parameters are encoded a second time, so an earlier %20 becomes %2520 in
			// the base string, as signing requires.
			baseStringBuilder.append(URLEncoder.encode(baseUrlString, "UTF-8").replace("%7E", "~"));
			String baseString = baseStringBuilder.toString();
			
			String oauthKey;
			if (TextUtil.isEmpty(token_secret)) {
				// With no token secret, the key is the encoded app secret followed by a bare "&".
				oauthKey = URLEncoder.encode(app_secret, "UTF-8") + "&";
			} else {
				oauthKey = URLEncoder.encode(app_secret, "UTF-8") + "&" + URLEncoder.encode(token_secret, "UTF-8");
			}

			byte[] encryptBytes = HMAC_SHA1.HmacSHA1Encrypt(baseString, oauthKey);
			oauth_signature = Base64.encode(encryptBytes);
			
			// The query uses the singly encoded parameter string, and only the signature is
			// encoded again; any exception returns "".
			strUrl = url + "?" + baseUrlString + "&oauth_signature=" 
					+ URLEncoder.encode(oauth_signature, "UTF-8");
		} catch (Exception e) {
		}

		return strUrl;
	}
	
	
	/**
	 * 拼接带参数的好友列表URL
	 * @param url
	 * @param pocoPostParam
	 * @return
	 */
	public String getWeiboFridensUrl(String url, List<Parameter> pocoPostParam)
	{
		String strUrl = "";
		
		try {
			StringBuilder baseStringB = new StringBuilder();
			baseStringB.append(url);
			baseStringB.append("?");
			// Names go in raw and values are form-encoded, so spaces become "+".
			for(Parameter param : pocoPostParam)
			{
				String name = param.getName();
				String value;
				value = URLEncoder.encode(param.getValue(), "UTF-8");
				baseStringB.append(name);
				baseStringB.append("=");
				baseStringB.append(value);
				baseStringB.append("&");
			}
			// With an empty list, the removed character is the "?", leaving just url.
			baseStringB.deleteCharAt(baseStringB.length() - 1);
			strUrl = baseStringB.toString();
		} catch (Exception e) {
		}
		
		return strUrl;
	}
}
