/*
 * Parcelable model of one post for a list view. Setters store the raw server values, and for date,
 * sender, reply count, vote count, topic title and reply list they also compute display-ready
 * strings or spans kept in the matching Format fields. Reply items become spans whose name part is
 * colored and clickable. A click reads the stored login id from shared preferences and, when it is
 * absent, offers login or registration through a dialog built on the held Context. writeToParcel
 * and the private Parcel constructor keep the same field order, and neither carries the Context,
 * locationName, sendPoco or imageVoteFlag.
 */
package cn.garmevio.wblog.plaza.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.garmevio.wblog.user.LoginActivity;
import cn.garmevio.wblog.user.RegisterActivity;
import cn.garmevio.wblog.user.blogutil.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子数据
 *
 */
public class BlogData implements Parcelable{
	/**
	 * Used by setBlogReplyItemsFormat and the click handlers it creates, so set it before
	 * assigning reply items; an instance rebuilt from a parcel has none.
	 */
	private Context context;
	private String id;
	private String gifUrl;
	private String content;
	private String date;
	private String imageId;
	private String imageUrl;
	private String sourceUrl;
	private String sendBy;
	private String replyNum;
	private String userId;
	private String userName;
	private String userIcon;
	private String dbId;
	private String imageUri;
	private String checkDate;
	private String location;
	private String locationName;
	private String voteCnt;
	private String topicId;
	private String topicTitle;
	private String sendPoco;
	private List<BlogReplyItem> blogReplyItems;
	
	/** 格式化后的属性值 */
	private String dateFormat;
	/**
	 * These are recomputed only when the matching raw setter or Format setter runs; setDate2 does
	 * not touch dateFormat, and the parcel constructor reads them back as stored.
	 */
	private Spanned replyNumFormat;
	private String sendByFormat;
	private Spannable voteCntFormat;
	private String topicTitleFormat;
	private List<Spannable> blogReplyItemsFormat;
	
	private boolean imageVoteFlag;
	/**
	 * Starts at 0 so writeToParcel can unbox it; setting it to null would make writeInt throw a
	 * NullPointerException.
	 */
	private Integer total = 0;
	
	/**
	 * Used by the framework to rebuild instances through the private Parcel constructor.
	 */
	public static Parcelable.Creator<BlogData> CREATOR=new Parcelable.Creator<BlogData>() {  
		   
        @Override  
        public BlogData createFromParcel(Parcel source) {  
           return new BlogData(source);  
        }  
   
        @Override  
        public BlogData[] newArray(int size) {  
           return new BlogData[size];  
        }  
   
    };  
    
	public BlogData(Context context) {
		this.context = context;
	}
   
    private BlogData (Parcel in){
    	
     // Reads values in exactly the order writeToParcel writes them, including dateFormat twice;
     // adding, removing or reordering a field on one side only shifts every later read. The
     // Context is not restored, so call setContext before setting reply items on a copy.
     this.id = in.readString();
     this.content = in.readString();
     this.date=in.readString();
     this.imageId=in.readString();
     this.imageUrl = in.readString();
     this.sourceUrl = in.readString();
     this.sendBy = in.readString();
     this.replyNum = in.readString();
     this.userId = in.readString();
     this.userName = in.readString();
     this.userIcon = in.readString();
     this.dbId=in.readString();
     this.imageUri=in.readString();
     this.checkDate=in.readString();
     this.location=in.readString();
     this.total = in.readInt();
     this.dateFormat=in.readString();
     this.voteCnt=in.readString();
     this.topicId = in.readString();
     this.topicTitle=in.readString();
     // Reply items are rebuilt with BlogReplyItem's class loader, matching the writeList call.
     this.blogReplyItems = in.readArrayList(BlogReplyItem.class.getClassLoader());
  
     this.dateFormat=in.readString();
     // The span objects written with writeValue are read back with readValue and cast to their
     // declared types.
     this.replyNumFormat = (Spanned) in.readValue(Spanned.class.getClassLoader());
     this.sendByFormat = in.readString();
     this.voteCntFormat=(Spannable) in.readValue(Spannable.class.getClassLoader());
     this.topicTitleFormat = in.readString();
     this.blogReplyItemsFormat = in.readArrayList(Spannable.class.getClassLoader());
     this.gifUrl = in.readString();
    }
	
    public String getGifUrl() {
		return gifUrl;
	}

	public void setGifUrl(String gifUrl) {
		this.gifUrl = gifUrl;
	}

	public String getContent() {
  		return content;
  	}
  	
  	public void setContent(String content) {
  		this.content = content;
  	}

  	public String getDate() {
  		return date;
  	}
  	
  	public void setDate(String date) {
  		this.date = date;
  		// setDateFormat reads the date field rather than its argument, so this assignment must
  		// come first.
  		setDateFormat(date);
  	}
  	//没有格式化的时间
  	public void setDate2(String date) {
  		// Leaves dateFormat as it was, so it may no longer match date.
  		this.date = date;
  	}
  	
  	public String getImageUrl() {
  		return imageUrl;
  	}
  	
  	public void setImageUrl(String imageUrl) {
  		this.imageUrl = imageUrl;
  	}
  	
  	public String getSourceUrl() {
  		return sourceUrl;
  	}
  	
  	public void setSourceUrl(String sourceUrl) {
  		this.sourceUrl = sourceUrl;
  	}
  	
  	public String getSendBy() {
  		return sendBy;
  	}
  	
  	public void setSendBy(String sendBy) {
  		this.sendBy = sendBy;
  		setSendByFormat(sendBy);
  	}
  	
  	public String getSendByFormat() {
		return sendByFormat;
	}

	public void setSendByFormat(String sendBy) {
		// Only the exact web label is shortened; any other value, null included, is stored
		// unchanged.
		if("通过网页".equals(sendBy)){
			sendBy = "网页";
		}
		
		this.sendByFormat = sendBy;
	}
	
	public String getId() {
  		return id;
  	}
  	
  	public void setId(String id) {
  		this.id = id;
  	}
  	
  	public String getReplyNum() {
  		return replyNum;
  	}
  	
  	public void setReplyNum(String replyNum) {
  		// Null or empty counts become "0", so the display text is always built from a non-empty
  		// number.
  		if(replyNum == null || "".equals(replyNum)){
  			replyNum = "0";
  		}
  		this.replyNum = replyNum;
  		setReplyNumFormat(replyNum);
  	}
  	
  	
  	public Spanned getReplyNumFormat() {
		return replyNumFormat;
	}

	public void setReplyNumFormat(String replyNum) {
		// For example, "5" gives an underlined "5条回复".
		Spanned spanned = Html.fromHtml("<u>"+replyNum+"条回复</u>");
		this.replyNumFormat = spanned;
	}

	public String getUserId() {
  		return userId;
  	}
  	
  	public void setUserId(String userId) {
  		this.userId = userId;
  	}
  	
  	public String getUserName() {
  		return userName;
  	}
  	
  	public void setUserName(String userName) {
  		this.userName = userName;
  	}
  	
  	public String getUserIcon() {
  		return userIcon;
  	}
  	
  	public void setUserIcon(String userIcon) {
  		this.userIcon = userIcon;
  	}
  	
  	public String getDbId() {
  		return dbId;
  	}
  	
  	public void setDbId(String dbId) {
  		this.dbId = dbId;
  	}
  	
  	public String getImageUri() {
  		return imageUri;
  	}
  	
  	public void setImageUri(String imageUri) {
  		this.imageUri = imageUri;
  	}
  	public String getCheckDate() {
  		return checkDate;
  	}
  	
  	public void setCheckDate(String checkDate) {
  		this.checkDate = checkDate;
  	}

  	public String getLocation() {
  		return location;
  	}

  	public void setLocation(String location) {
  		this.location = location;
  	}

  	public String getImageId() {
  		return imageId;
  	}

  	public void setImageId(String imageId) {
  		this.imageId = imageId;
  	}

  	public String getVoteCnt() {
  		return voteCnt;
  	}

  	public void setVoteCnt(String voteCnt) {
  		this.voteCnt = voteCnt;
   		// A null or empty count makes voteCntFormat null rather than an empty span.
   		setVoteCntFormat(voteCnt);
  	}

  	public String getTopicId() {
  		return topicId;
  	}

  	public void setTopicId(String topicId) {
  		this.topicId = topicId;
  	}

  	public String getTopicTitle() {
  		return topicTitle;
  	}

  	public void setTopicTitle(String topicTitle) {
  		this.topicTitle = topicTitle;
  		setTopicTitleFormat(topicTitle);
  	}

  	public String getSendPoco() {
		return sendPoco;
	}

	public void setSendPoco(String sendPoco) {
		this.sendPoco = sendPoco;
	}

	public String getTopicTitleFormat() {
		return topicTitleFormat;
	}

	public void setTopicTitleFormat(String topicTitle) {
		// String concatenation turns a null title into the prefix followed by "null".
		topicTitle = "参与主题 : "+topicTitle;
		this.topicTitleFormat = topicTitle;
	}

	public List<BlogReplyItem> getBlogReplyItems() {
  		return blogReplyItems;
  	}

  	public void setBlogReplyItems(List<BlogReplyItem> blogReplyItems) {
  		this.blogReplyItems = blogReplyItems;
  		// The formatted list is rebuilt from scratch each time, using the current context.
  		setBlogReplyItemsFormat(blogReplyItems);
  	}

  	public Integer getTotal() {
  		return total;
  	}

  	public void setTotal(Integer total) {
  		this.total = total;
  	}
  	
  	public String getDateFormat() {
		return dateFormat;
	}

  	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public void setDateFormat(String dateFormat) {
		try {
			// Any exception from DateUtil is printed and leaves the previous dateFormat in place.
			String dateformat = DateUtil.getDate(date);
			this.dateFormat = dateformat;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	public Spannable getVoteCntFormat() {
		return voteCntFormat;
	}

	public void setVoteCntFormat(String voteCnt) {
		this.voteCntFormat = getVoteCntSp(voteCnt);
	}
	
	private Spannable getVoteCntSp(String voteCnt){
		Spannable sp = null;
		// Null or empty input returns null; otherwise the whole text is colored dark gray, for
		// example "12" over characters 0 to 2.
		if(voteCnt != null && !"".equals(voteCnt)){
			sp = SpannableStringBuilder.valueOf(new StringBuilder(voteCnt).toString());
			sp.setSpan(new ForegroundColorSpan(Color.parseColor("#4f4f4f")), 0, voteCnt.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return sp;
	}

	public List<Spannable> getBlogReplyItemsFormat() {
		return blogReplyItemsFormat;
	}
	
	public boolean isImageVoteFlag() {
		return imageVoteFlag;
	}

	public void setImageVoteFlag(boolean imageVoteFlag) {
		this.imageVoteFlag = imageVoteFlag;
	}
	
	public void setBlogReplyItemsFormat(List<BlogReplyItem> blogReplyItems) {
		List <Spannable> blogReplyItemsFormats = new ArrayList<Spannable>();
		// A null list yields an empty list, never null; otherwise there is one span per item, in
		// the same order.
		if(blogReplyItems != null){
			for(int i = 0;i<blogReplyItems.size();i++){
				blogReplyItemsFormats.add(getProfileLink(context, blogReplyItems.get(i)));
			}
		}
		this.blogReplyItemsFormat = blogReplyItemsFormats;
	}
	
	private Spannable getProfileLink(final Context context, final BlogReplyItem blogReplyItem) {  
		blogReplyItem.getUserId();
		String userName=blogReplyItem.getUserName();
		String c=userName+" : ";
		String Comment=blogReplyItem.getComment();
        // The text is "name : comment"; for the name "abc" the prefix "abc : " has length 6, so
        // both spans cover characters 0 to 6 and the comment stays plain.
        Spannable sp = SpannableStringBuilder.valueOf(new StringBuilder(c).append(Comment).toString());
        sp.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				// keep the name without the default link style
			}

			@Override
			public void onClick(View widget) {
				// Reads key "pocoid" from prefs file "poco", where a missing entry reads as "1";
				// only null or "1" opens the login, register or cancel dialog, and any other id
				// makes the click do nothing.
				SharedPreferences userPrefs = BlogData.this.context.getSharedPreferences("poco", Context.MODE_PRIVATE);
				String userid = userPrefs.getString("pocoid", "1");
				if(userid == null || "1".equals(userid)){
					String[] items = new String[]{"登陆","注册","取消"}; 
					new AlertDialog.Builder(context).setTitle("请选择操作")
							.setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									Intent intent = null; 
									if(item == 0){
										//登陆
										intent = new Intent(context, LoginActivity.class);
										// The context is cast to Activity and finished after the
										// next screen starts, so it must be an Activity or the
										// cast throws.
										context.startActivity(intent);
										((Activity)context).finish();
									}else if(item == 1){
										//注册
										intent = new Intent(context, RegisterActivity.class);
										context.startActivity(intent);
										((Activity)context).finish();
									}else{
										// Any index other than 0 or 1, here the cancel entry, just
										// closes the dialog.
										dialog.dismiss();
									}
								}

							}).show();
				}
			}
        },
        0, c.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       
        // The visible link color comes from this span, because updateDrawState above applies no
        // styling of its own.
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0188b5")), 
        		0,c.length(),
        		Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sp;
        
    }

  	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must mirror the Parcel constructor read for read.
		out.writeString(id);
		out.writeString(content);
		out.writeString(date);
		out.writeString(imageId);
		out.writeString(imageUrl);
		out.writeString(sourceUrl);
		out.writeString(sendBy);
		out.writeString(replyNum);
		out.writeString(userId);
		out.writeString(userName);
		out.writeString(userIcon);
		out.writeString(dbId);
		out.writeString(imageUri);
		out.writeString(checkDate);
		out.writeString(location);
		// Unboxes total, which must not be null here.
		out.writeInt(total);
		out.writeString(dateFormat);
		out.writeString(voteCnt);
		out.writeString(topicId);
		out.writeString(topicTitle);
		// writeList needs every element to be a value Parcel can write, or the call throws.
		out.writeList(blogReplyItems);
		
		out.writeString(dateFormat);
		out.writeValue(replyNumFormat);
		out.writeString(sendByFormat);
		out.writeValue(voteCntFormat);
		out.writeString(topicTitleFormat);
		out.writeList(blogReplyItemsFormat);
		// gifUrl goes last, after the formatted values, matching the final read in the
		// constructor.
		out.writeString(gifUrl);
	}
  	
	
}
