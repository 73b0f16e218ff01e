/*
 * Holds one image request, made of a file id, a URL and width and height strings, as plain get/set
 * state used when downloads are queued.
 */
package cn.garmevio.blog.at;

public class AsynImageInfo{
	
	private String mImgFileId="";
	private String mImgUrl = "";
	private String mImgWidth="";
	private String mImgHeight = "";
	
	public AsynImageInfo ( ){
		
	}
	/**
	 * Only the URL is set here; file id, width and height become null, whereas the no-arg
	 * constructor leaves them as empty strings.
	 */
	public AsynImageInfo ( String imgUrl ){
		this.mImgUrl = imgUrl;
		this.mImgHeight = null;
		this.mImgWidth = null;
		this.mImgFileId = null;
	}
	
	public AsynImageInfo ( String imgfileId , String imgUrl ,String width , String height){
		this.mImgFileId = imgfileId;
		this.mImgUrl = imgUrl;
		this.mImgWidth = width ;
		this.mImgHeight = height;
	}
	
	public String getImgFileId(){
		return mImgFileId ;
	}
	public void setImgFileId ( String mImgFileId ){
		this.mImgFileId = mImgFileId ;
	}
	
	public String getImgUrl(){
		return mImgUrl;
	}
	public void setImgUrl ( String imgUrl ){
		this.mImgUrl = imgUrl ;
	}
	
	public String getImgWidth(){
		return this.mImgWidth ;
	}
	public void setImgWidth ( String width){
		this.mImgWidth = width ;
	}
	
	public String getImgHeight(){
		return this.mImgHeight ;
	}
	public void setImgHeight ( String height){
		this.mImgHeight = height ;
	}
	
	
	
	

}
