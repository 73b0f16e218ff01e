package cn.garmevio.blog.service;

import cn.garmevio.blog.at.Configure;
import cn.garmevio.blog.at.Parameter;
import cn.garmevio.blog.at.Weibo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 分享到腾讯微博（OAuth 1.0a：Configure.qqConsumerKey/qqConsumerSecret 加用户的 token/secret，
 * 由 blog.at.Weibo 以 HMAC-SHA1 签名）。
 * Text:  POST http://open.t.qq.com/api/t/add?<signed query>, empty form body.
 * Photo: POST http://open.t.qq.com/api/t/add_pic?<signed query>, multipart body with the file part
 *        "pic" (image/jpeg; the signature does not cover it).
 * Signed query: format=json, content, clientip, jing (longitude) and wei (latitude) when known,
 * oauth_consumer_key, oauth_nonce, oauth_signature_method=HMAC-SHA1, oauth_timestamp,
 * oauth_token, oauth_version=1.0, then oauth_signature.
 * Reply JSON: {"ret":0,"msg":"ok","errcode":0,"data":{"id":"...","time":1700000000}}; ret 0 = posted.
 */
public class ShareBlogService {

	private static final String URL_ADD = "http://open.t.qq.com/api/t/add";
	private static final String URL_ADD_PIC = "http://open.t.qq.com/api/t/add_pic";

	/** 成功返回 true；失败（含网络错误）返回 false */
	public static boolean shareBolgToQQ(String token, String secret, String content, String lat, String lng, String file) {
		try {
			boolean withPic = file != null && !"".equals(file);
			String url = withPic ? URL_ADD_PIC : URL_ADD;
			List<Parameter> params = new ArrayList<Parameter>();
			params.add(new Parameter("format", "json"));
			params.add(new Parameter("content", content));
			params.add(new Parameter("clientip", "127.0.0.1"));
			if (lat != null && lng != null && !"".equals(lat) && !"".equals(lng)) {
				params.add(new Parameter("jing", lng));
				params.add(new Parameter("wei", lat));
			}
			String signedUrl = new Weibo().getWeiboFridensUrl("POST", url, params,
					Configure.qqConsumerKey, Configure.qqConsumerSecret, token, secret);
			if ("".equals(signedUrl)) {
				return false;
			}
			String reply = SendBlogService.post(signedUrl, new HashMap<String, String>(), "pic",
					withPic ? new File(file) : null);
			return new JSONObject(reply).optInt("ret", -1) == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
