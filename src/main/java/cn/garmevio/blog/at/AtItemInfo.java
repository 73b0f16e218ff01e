/*
 * Holds one row of the @-mention list: avatar URL, nickname, mention text, avatar file id and a
 * selected flag. AtItemLayout draws an item with a null avatar URL as a letter header rather than
 * as a user.
 */
package cn.garmevio.blog.at;

public class AtItemInfo {

    private String  mStrOfUserIcon      ; //头像对应的网址
    private String  mStrOfUserNickName  ; //昵称
    private String  mStrAtName          ; //发送出的@XXX
    private String  mStrOfFileId        ; //头像对应的ID,供本地查找使用
    private boolean isChoose            ; //是否选中

    public AtItemInfo(){

    }

    public String getStrOfFileId() {
        // A null or blank id is replaced by "_null" and stored, so this never returns null and
        // later reads return the same value.
        if(mStrOfFileId == null || mStrOfFileId.trim().length()==0)
            mStrOfFileId = "_null";
        return mStrOfFileId;
    }

    public void setStrOfFileId(String mStrOfFileId) {
        this.mStrOfFileId = mStrOfFileId;
    }

    /**
     * Sets the mention text but leaves isChoose false.
     */
    public AtItemInfo(String mStrOfUserIcon  , String mStrOfUserNickName , String mStrAtName , String mStrOfFileId ){
        this.mStrOfUserIcon      = mStrOfUserIcon     ;
        this.mStrOfUserNickName  = mStrOfUserNickName ;
        this.mStrAtName          = mStrAtName         ;
        this.mStrOfFileId        = mStrOfFileId ;
    }

    /**
     * Sets the selected flag but leaves the mention text null.
     */
    public AtItemInfo(String  mStrOfUserIcon     , String  mStrOfUserNickName , String  mStrOfFileId , boolean  isChoose){
        this.mStrOfUserIcon      = mStrOfUserIcon ;
        this.mStrOfUserNickName  = mStrOfUserNickName ;
        this.mStrOfFileId        = mStrOfFileId ;
        this.isChoose            = isChoose;
    }


    public String getStrOfUserIcon() {
        return mStrOfUserIcon;
    }

    public void setStrOfUserIcon(String mStrOfUserIcon) {
        this.mStrOfUserIcon = mStrOfUserIcon;
    }

    public String getStrOfUserNickName() {
        return mStrOfUserNickName;
    }

    public void setStrOfUserNickName(String mStrOfUserNickName) {
        this.mStrOfUserNickName = mStrOfUserNickName;
    }


    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    public String getmStrAtName() {
        return mStrAtName;
    }

    public void setmStrAtName(String mStrAtName) {
        this.mStrAtName = mStrAtName;
    }
}
