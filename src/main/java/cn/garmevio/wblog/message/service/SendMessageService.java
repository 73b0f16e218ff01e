/*
 * Sends a private message by POST: the sender, recipient and text go into a form, and the result
 * comes straight from SendPostRequest.
 */
package cn.garmevio.wblog.message.service;

import cn.garmevio.wblog.message.util.SendPostRequest;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.util.HashMap;
import java.util.Map;

public class SendMessageService {
	
	public boolean sendMessage(String uid, String to,String title)throws Exception{
		String url = UrlMatchUtil.matchUrl("mypoco/mtmpfile/MobileAPI/Message/send_message.php", null);
		Map<String,String> map = new HashMap<String,String>();
        map.put("uid", uid);
        map.put("to", to);
        // The title field is always this fixed text, and the method's title argument is sent as
        // msg.
        map.put("title", "给你的私信");
        map.put("msg", title);
		 return SendPostRequest.sendPostRequest(url, map,"UTF-8");
	
	}

}
