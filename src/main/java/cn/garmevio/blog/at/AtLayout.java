/*
 * Builds a picker for the users to @-mention. It has a pull-to-refresh list, an A–Z index strip
 * added to the parent layout passed in, a letter overlay added straight to the activity window,
 * and an error text. Which platform is shown comes from the static CacheAtUsers.curWeibo, with
 * values 1 to 4. upAdapter and refreshListItems load a full friends list on a worker thread, then
 * hand back to the UI thread, which marks chosen items, sorts them and binds the adapter. Choices
 * live in static CacheAtUsers lists: onInit snapshots them so onCancel can restore them, and
 * onCommit saves the recent lists to files before finishing SendBlogAtA.mAtAct.
 */
package cn.garmevio.blog.at;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.blog.util.QLog;
import cn.garmevio.blog.util.QUtil;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.blog.OAuth2Auth;
import cn.garmevio.wblog.blog.SendBlogAtA;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the touch listener of the index strip and as the listener of the GestureDetector it
 * creates, so touches on the strip reach onDown and onScroll and from there scrollByEvent.
 */
public class AtLayout extends RelativeLayout implements View.OnTouchListener,GestureDetector.OnGestureListener{

    private PullToRefreshListView mPullListViewAt;
    private AtAdapter adapter; 
    private static final int ID_CONTORL_CHOOSE_RLAYOUT = 12;
    /**
     * Id of the sibling that the list is placed below through the RelativeLayout.BELOW rule in
     * initLayout.
     */
    private static final int ID_LAYOUT_CONTROL_AT_LIST = 19;
    /**
     * Given to the index strip, which lives in the parent layout passed to the constructor rather
     * than in this view.
     */
    private static final int ID_LINE_LETTER = 16;
    public TextView mTxtErrMsg;
    private ProgressDialog mProgressDialog = null;
    /**
     * initLayout adds one letter row per character to the strip, and the band arithmetic in
     * scrollByEvent depends on exactly this set of letters.
     */
    public String alphas = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private Weibo mWeibo;
    private RelativeLayout mLayoutLoadMore;
    private String mIconId;
    private String mStrSinaToken;
    private String mStrQQToken;
    private String mStrRenrenToken;
    private LinearLayout lettersOrder;
    private Handler mHandler;
    /**
     * When true, upAdapter fetches from the network even though it already has items and shows the
     * next-page message. It is reset to false as soon as one fetch has used it.
     */
    private boolean scrollMore = false;//是否表示加载更多
    private Context ctx;
    private RelativeLayout layout;
    /**
     * True while the recently-chosen list is shown; in that mode pull-to-refresh only closes its
     * header and upBtnGroupIcon hides the header and the index strip.
     */
    public boolean isLatelyAtList = true;
    public TextView mTxtOverlay;
    public GestureDetector gesture;
    
    //下拉刷新当前列表
    private Runnable refreshListItems=new Runnable(){
        @Override
        public void run() {
            int curId = CacheAtUsers.curWeibo;
            //更新列表
            switch(curId){
            case 1:
                // Paging is reset so the fetch starts again from the beginning instead of going on
                // from where an earlier load-more stopped.
                CacheAtUsers.pocoHasnext = false;
                CacheAtUsers.curIndexofPoco = 0;
                mCurAllItemList.clear();
                CacheAtUsers.getTempAtItemListInstanse().clear();
                // The call blocks on HTTP on this thread. The parser fills
                // CacheAtUsers.tempAtItemList, which the next line copies.
                getPocoUsers();
                mCurAllItemList.addAll(CacheAtUsers.tempAtItemList);
                if(mCurAllItemList.size()>0){
                    haveAts = true;
                }else{
                    haveAts = false;
                }
                break;
            case 2:
                CacheAtUsers.sinaHasnext = false;
                CacheAtUsers.curPageOfSina = 1;
                mCurAllItemList.clear();
                CacheAtUsers.getTempAtItemListInstanse().clear();
                getSinaUsers();
                mCurAllItemList.addAll(CacheAtUsers.tempAtItemList);
                if(mCurAllItemList.size()>0){
                    haveAts = true;
                }else{
                    haveAts = false;
                }
                break;
            case 3:
                CacheAtUsers.qqHasnext = false;
                CacheAtUsers.curPageOfQQ = 1;
                mCurAllItemList.clear();
                CacheAtUsers.getTempAtItemListInstanse().clear();
                getQQUsers();
                mCurAllItemList.addAll(CacheAtUsers.tempAtItemList);
                if(mCurAllItemList.size()>0){
                    haveAts = true;
                }else{
                    haveAts = false;
                }
                break;
            case 4:
                CacheAtUsers.renrenHasnext = false;
                CacheAtUsers.curPageOfRenren = 1;
                mCurAllItemList.clear();
                CacheAtUsers.getTempAtItemListInstanse().clear();
                getRenrenUsers();
                mCurAllItemList.addAll(CacheAtUsers.tempAtItemList);
                if(mCurAllItemList.size()>0){
                    haveAts = true;
                }else{
                    haveAts = false;
                }
                break;
            }
            // returnRes touches views, so it must run on the UI thread; when no activity is
            // registered it is skipped.
            if(SendBlogAtA.mAtAct != null){
                SendBlogAtA.mAtAct.runOnUiThread(returnRes );
            }
        }
    }; 
    
    /**
     * Runs on the UI thread after a pull refresh. If users were loaded, it marks each item as
     * chosen when its at-name matches, ignoring case, any name in the current choose list. For
     * example, item "Alice" with chosen "alice" becomes chosen. It then processes, sorts and
     * caches the list and binds the adapter.
     */
    private Runnable returnRes = new Runnable(){
        public void run() {
            if(haveAts){
                mTxtErrMsg.setVisibility(View.GONE);
                lettersOrder.setVisibility(VISIBLE);
                //更新单选多选标识
                ArrayList<AtItemInfo> mCurChooseList =  CacheAtUsers.getCurChooseItemList();
                for(int mi=0;mi<mCurAllItemList.size();mi++){
                    // The flag is cleared first so that an item deselected elsewhere does not stay
                    // marked; only a name match in the inner loop sets it again.
                    mCurAllItemList.get(mi).setChoose(false);
                    for(int mj =0;mj< mCurChooseList.size();mj++){
                        String mItemAtName =  mCurAllItemList.get(mi).getmStrAtName();
                        String mChooseAtName = mCurChooseList.get(mj).getmStrAtName();
                        if(mItemAtName!=null && mItemAtName.equalsIgnoreCase(mChooseAtName)){
                            mCurAllItemList.get(mi).setChoose(true);
                        }
                    }
                }
                    mPullListViewAt.setLastUpdated(CacheAtUsers.getLastUpdateTiem());
                    //按字母排序
                    CacheAtUsers.clearLetterItem(mCurAllItemList);
                    CacheAtUsers.sortByPinYin(mCurAllItemList);//按中文拼音排序
                    // The adapter is given this cached list, the same one scrollByEvent checks for
                    // emptiness before jumping.
                    CacheAtUsers.getCurItemList().clear();
                    CacheAtUsers.getCurItemList().addAll(mCurAllItemList);
                    adapter.setAllItem(CacheAtUsers.getCurItemList());
                    adapter.notifyDataSetChanged();
                    // initSections is called after the new items are set, so the section positions
                    // later used by scrollByEvent match this list.
                    adapter.initSections();
                    mPullListViewAt.setAdapter(adapter);
            }
            // This runs whether or not users were found, so the pull header always returns to
            // idle.
            mPullListViewAt.onRefreshComplete();
        }
    };
    /**
     * Disconnects the static SyncHttp.conn when the dialog's cancel button is pressed, cutting off
     * the blocking request that the upAdapter worker thread is waiting on.
     */
    DialogInterface.OnClickListener mCancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(SyncHttp.conn != null){
                SyncHttp.conn.disconnect();
            }
        }
    };
    
    /**
     * Does the same as the button listener when the dialog is cancelled in other ways, such as the
     * back key.
     */
    DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if(SyncHttp.conn != null){
                SyncHttp.conn.disconnect();
            }
        }
    };

    /**
     * A null icon id or token means that platform is skipped when choosing the first list to show.
     * Each value is also joined into the names of the saved list files. SendBlogAtA.mAtAct must
     * already be set, because initLayout adds the overlay through its WindowManager.
     */
    public AtLayout(Context context,RelativeLayout layout,String iconId,String sinaToken,String qqToken,String renrenToken){
        super(context);
        ctx = context;
        this.layout = layout;
        mIconId = iconId;
        mStrSinaToken = sinaToken;
        mStrQQToken = qqToken;
        mStrRenrenToken = renrenToken;
        initLayout(context);
    }

    /**
     * 初始化布局
     * init layout
     * @param context
     */
    private void initLayout(Context context) {
        //添加列表
        LayoutParams relativeParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        relativeParams.addRule(RelativeLayout.BELOW, ID_LAYOUT_CONTROL_AT_LIST);
        mPullListViewAt = new PullToRefreshListView(context);
        mPullListViewAt.setBackgroundColor(0xffffffff);
        // A cache colour hint of 0 turns off the list's solid scrolling cache, so the white
        // background is not replaced by another colour while scrolling.
        mPullListViewAt.setCacheColorHint(0);
        mPullListViewAt.setCacheColorHint(0);
        mPullListViewAt.setDividerHeight(0);
        this.addView(mPullListViewAt,relativeParams);
        //设置适配器
        adapter = new AtAdapter(this.getContext());
        
        //下拉更新
        mPullListViewAt.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Only the full friends list refreshes; on the recently-chosen list the header is
                // closed at once.
                if(!isLatelyAtList){
                    mPullListViewAt.setLastUpdated(CacheAtUsers.getLastUpdateTiem());
                    // The fetch is blocking network work, so it runs off the UI thread;
                    // refreshListItems hands back through returnRes.
                    Thread thread = new Thread(null,refreshListItems);
                    thread.start();
                }else{
                    mPullListViewAt.onRefreshComplete();
                }
            }
            
        });
        //加载更多
        mLayoutLoadMore = new RelativeLayout(context);
        
        LayoutParams relativeParams1 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(50));
        relativeParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView mTxtLoadMore = new TextView(context);
        mTxtLoadMore.setText("刷新列表");
        mLayoutLoadMore.addView(mTxtLoadMore, relativeParams1);
        
        RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The strip is anchored to the bottom-right of the parent layout, 10 units in from each
        // edge after scaling by Utils.getRealPixel2.
        relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeParams2.rightMargin = Utils.getRealPixel2(10);
        relativeParams2.bottomMargin = Utils.getRealPixel2(10);
        lettersOrder = new LinearLayout(context);
        lettersOrder.setOrientation(LinearLayout.VERTICAL);
        lettersOrder.setId(ID_LINE_LETTER);
        // Because the strip is added to the passed-in layout, it sits over that layout's content;
        // the visibility calls in this class still control it through the lettersOrder field.
        layout.addView(lettersOrder, relativeParams2);
        // Being long-clickable makes the view's own onTouchEvent consume ACTION_DOWN. Because
        // onDown returns false, that is what keeps the later move events arriving at onTouch and
        // the detector.
        lettersOrder.setLongClickable(true);
        lettersOrder.setOnTouchListener(this);
        // This GestureDetector constructor binds to the looper of the thread that builds the
        // layout.
        gesture = new GestureDetector(this);
        
        // The overlay is inflated with no parent and added to the activity window as not
        // focusable, not touchable and translucent, so it floats above everything without taking
        // input. It stays there until clearTxtOverLay removes it.
        mTxtOverlay = (TextView) LayoutInflater.from(context).inflate(R.layout.atlayout_overlay, null);
        SendBlogAtA.mAtAct.getWindowManager().addView(mTxtOverlay, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT));
        
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The search icon is the strip's first child; scrollByEvent measures the letter area from
        // this child's bottom edge.
        ImageView mImgSearch = new ImageView(context);
        mImgSearch.setImageResource(R.drawable.atitemlayout_icon_search);
        mImgSearch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        lettersOrder.addView(mImgSearch, linearParams);
        // On screens with height 480 or less, each letter uses 9-point text and 21-unit rows
        // instead of 12-point text and 23-unit rows.
        float textSize = 12;
        int letterLenght = 23;
        if(Utils.getScreenH() <= 480){
            textSize = 9;
            letterLenght = 21;
        }
        char[] allLetter = alphas.toCharArray();
        for(char c:allLetter){
            // Each letter row is 23 units wide and letterLenght units tall, both passed through
            // Utils.getRealPixel2.
            linearParams = new LinearLayout.LayoutParams(Utils.getRealPixel2(23), Utils.getRealPixel2(letterLenght));
            linearParams.gravity = Gravity.CENTER_HORIZONTAL;
            TextView mTxtA = new TextView(context);
            mTxtA.setText(String.valueOf(c));
            mTxtA.setTextSize(textSize);
            mTxtA.setTextColor(0xffced1d4);
            mTxtA.setGravity(Gravity.CENTER);
            lettersOrder.addView(mTxtA, linearParams);
        }
        //显示错误提示
        relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTxtErrMsg = new TextView(context);
        mTxtErrMsg.setTextSize(19);
        mTxtErrMsg.setTextColor(0xff000001);
        mTxtErrMsg.setVisibility(View.GONE);
        this.addView(mTxtErrMsg ,relativeParams);
        
        // onInit snapshots the choose lists before intiFirstEnter shows anything, so onCancel
        // restores the state as it was when the screen opened.
        onInit();
        //初始化默认显示的列表
        intiFirstEnter();
    }
    
    /**
     * Removes the window overlay; the guard makes it do nothing when the activity is gone.
     * WindowManager.removeView throws if the view is no longer attached, so it should run once for
     * each layout.
     */
    public void clearTxtOverLay(){
        if((mTxtOverlay != null)&&(SendBlogAtA.mAtAct != null) && (SendBlogAtA.mAtAct.getWindowManager()!= null)){
            SendBlogAtA.mAtAct.getWindowManager().removeView(mTxtOverlay);
        }
    }
    
    /**
     * 初始化默认微博并显示最近@列表
     */
    private void intiFirstEnter(){
        // The recent lists are set up first so that setLatelyAtList can read the current
        // platform's list from the cache.
        CacheAtUsers.intAllRecentlyChooseList();//初始化最近@列表
        boolean hasChoosedLastTime = false;
        int showId = 0;
        // The first non-null value wins, in the order icon id, Sina, QQ, Renren. For example, a
        // null icon id, a null Sina token and a QQ token "x" give showId 3. If all are null,
        // curWeibo becomes 0, which matches no case in the loaders.
        if(mIconId != null){
             showId = 1;
             CacheAtUsers.setCurWeibo(showId);
             hasChoosedLastTime = true;
        }else{
            if(mStrSinaToken != null){
                 showId = 2;
                 CacheAtUsers.setCurWeibo(showId);
                 hasChoosedLastTime = true;
            }else if(mStrQQToken != null){
                 showId = 3;
                 CacheAtUsers.setCurWeibo(showId);
                 hasChoosedLastTime = true;
            }else if(mStrRenrenToken != null){
                 showId = 4;
                 CacheAtUsers.setCurWeibo(showId);
                 hasChoosedLastTime = true;
            }
        }
        if(!hasChoosedLastTime){
            CacheAtUsers.setCurWeibo(showId);
        }
        setLatelyAtList();
    }
    /**
     * Set by whichever loader ran last on a worker thread, and read by the UI runnable that loader
     * posts.
     */
    Boolean haveAts = false;//列表是否有@
    /**
     * Shared working list, filled on worker threads and read by the UI runnables. upAdapter may
     * replace the reference with a list read from a file.
     */
    ArrayList<AtItemInfo> mCurAllItemList = new ArrayList<AtItemInfo>();//存储刷新数据用
    /**
     * Copies each non-null choose list into a fresh Temp list. addAll copies only references, so
     * the items are shared, and setChoose on an item shows in both lists.
     */
    private void onInit(){
        if(CacheAtUsers.mRenrenChooseList != null){
            CacheAtUsers.mRenrenChooseListTemp = new ArrayList<AtItemInfo>();
            CacheAtUsers.mRenrenChooseListTemp.addAll(CacheAtUsers.mRenrenChooseList);
        }
        if(CacheAtUsers.mQQChooseList != null){
            CacheAtUsers.mQQChooseListTemp = new ArrayList<AtItemInfo>();
            CacheAtUsers.mQQChooseListTemp.addAll(CacheAtUsers.mQQChooseList);
        }
        if(CacheAtUsers.mSinaChooseList != null){
            CacheAtUsers.mSinaChooseListTemp = new ArrayList<AtItemInfo>();
            CacheAtUsers.mSinaChooseListTemp.addAll(CacheAtUsers.mSinaChooseList);
        }
        if(CacheAtUsers.mPocoChooseList != null){
            CacheAtUsers.mPocoChooseListTemp = new ArrayList<AtItemInfo>();
            CacheAtUsers.mPocoChooseListTemp.addAll(CacheAtUsers.mPocoChooseList);
        }
    }
    /**点击取消*/
    public void onCancel(){
        if(SendBlogAtA.mAtAct != null){
            CacheAtUsers.mRenrenChooseList = CacheAtUsers.mRenrenChooseListTemp;
            CacheAtUsers.mQQChooseList = CacheAtUsers.mQQChooseListTemp;
            CacheAtUsers.mSinaChooseList = CacheAtUsers.mSinaChooseListTemp;
            CacheAtUsers.mPocoChooseList = CacheAtUsers.mPocoChooseListTemp;
            SendBlogAtA.mAtAct.finish();
        }
    }
    /**点击提交*/
    public void onCommit(){
        if(SendBlogAtA.mAtAct != null){
            CacheAtUsers.addAllAtChooseListToRecentely();
            if(CacheAtUsers.mPocoRecentlyChooseList != null){
                JsonAtUtils.saveJsonToFile(CacheAtUsers.mPocoRecentlyChooseList, "poco_recently_"+mIconId);
            }
            if(CacheAtUsers.mSinaRecentlyChooseList != null){
                JsonAtUtils.saveJsonToFile(CacheAtUsers.mSinaRecentlyChooseList, "sina_recently_"+mStrSinaToken);
            }
            if(CacheAtUsers.mQQRecentlyChooseList != null){
                JsonAtUtils.saveJsonToFile(CacheAtUsers.mQQRecentlyChooseList, "qq_recently_"+mStrQQToken);
            }
            if(CacheAtUsers.mRenrenRecentlyChooseList != null){
                JsonAtUtils.saveJsonToFile(CacheAtUsers.mRenrenRecentlyChooseList, "renren_recently_"+mStrRenrenToken);
            }
            SendBlogAtA.mAtAct.finish();
            Configure.atlisttoString();
        }
    }
    /**最近@**/
    public void setLatelyAtList(){
        upBtnGroupIcon();
        int mCurWeibo = CacheAtUsers.getCurWeibo();
        String fileName = "";
        switch(mCurWeibo){
        case 1:
            fileName = "poco_recently_"+mIconId;
            break;
        case 2:
            fileName = "sina_recently_"+mStrSinaToken;
            break;
        case 3:
            fileName = "qq_recently_"+mStrQQToken;
            break;
        case 4:
            fileName = "renren_recently_"+mStrRenrenToken;
            break;
        }
        ArrayList<AtItemInfo> mCurItemList =  CacheAtUsers.getCurRecentlyChooseItemList();
        // The file is read only when the cached list exists and is empty, so a filled cache is not
        // reloaded; a null cached list goes straight to the empty branch.
        if(mCurItemList != null && mCurItemList.size()==0){
            mCurItemList = JsonAtUtils.readJosnFile(fileName);
            Log.i("Q", "==RecentlyChooseList: "+fileName);
            if(mCurItemList != null && mCurItemList.size() > 0){
                // The items read from the file are added to the cache, while mCurItemList keeps
                // pointing at the file list; both lists then hold the same item objects.
                CacheAtUsers.getCurRecentlyChooseItemList().addAll(mCurItemList);
            }
        }
        if(mCurItemList!=null && mCurItemList.size()>0){
            mTxtErrMsg.setVisibility(View.GONE);
            ArrayList<AtItemInfo> mCurChooseList =  CacheAtUsers.getCurChooseItemList();
            for(int mi=0;mi<mCurItemList.size();mi++){
                mCurItemList.get(mi).setChoose(false);
                for(int mj =0;mj< mCurChooseList.size();mj++){
                    String mItemAtName =  mCurItemList.get(mi).getmStrAtName();
                    String mChooseAtName = mCurChooseList.get(mj).getmStrAtName();
                    if(mItemAtName!=null && mItemAtName.equalsIgnoreCase(mChooseAtName)){
                        mCurItemList.get(mi).setChoose(true);
                    }
                }
            }
            setAdapter(mCurItemList);
        }else{
            // The index is hidden because an empty list has no sections to jump to.
            lettersOrder.setVisibility(View.INVISIBLE);//隐藏索引字母
            mTxtErrMsg.setVisibility(View.VISIBLE);
            mTxtErrMsg.setText("最近没有@的人");
            adapter = new AtAdapter(this.getContext());//初始化一个空的列表
            mPullListViewAt.setAdapter(adapter);
        }
    }
    /**读取关注用户列表 Get follow list**/
    public void getPocoUsers () {
        mWeibo = Weibo.getInstance();
        List<Parameter> pocoPostParam = new ArrayList<Parameter>();
        String myPocoId = mIconId;
        // Records which account the cached platform-1 data belongs to.
        CacheAtUsers.pocoLastUser = myPocoId;
        pocoPostParam.add(new Parameter("uid", myPocoId));
        // refreshListItems sets this index back to 0 before calling, so a pull refresh starts at
        // the first entry.
        pocoPostParam.add(new Parameter("s", String.valueOf(CacheAtUsers.getPocoInedex())));
        pocoPostParam.add(new Parameter("l", String.valueOf(1000)));
        String url = "http://img-wifi.photoapp.example/mypics/mtmpfile/MobileAPI/TinyBlog/get_user_follow.php";
        String pocoUrl = mWeibo.getWeiboFridensUrl(url, pocoPostParam);
        SyncHttp http = new SyncHttp();
        // Blocks the calling thread; the callers in this class are the worker threads of upAdapter
        // and refreshListItems.
        String result = http.httpGet(pocoUrl);
        JsonParser paraser = new JsonParser();
        //读取更多通讯录用户
        LoadingMore.setOnLoadListener(new LoadingMore.OnLoadListener() {
            @Override
            public void loadingmore() {
                if(CacheAtUsers.getPocoHasnext()) {
                    getPocoUsers();
                } else {
                    String savePocoFileName = "pocoall_"+mIconId;
                    JsonAtUtils.saveJsonToFile(CacheAtUsers.tempAtItemList, savePocoFileName);
                }
            }
        });
        paraser.getAtPocoUser(result);
    }
    /**读取新浪微博通讯录列表 Get SinaWeb address book list**/
    public void getSinaUsers(){
        try {
            String result = OAuth2Auth.qSinaWeiboFriends(ctx);
            JsonParser paraser = new JsonParser();
            // getAtSinaUser calls the load listener after each page, like the other platforms'
            // parsers: without Sina's own listener it ran the one last set for another platform.
            LoadingMore.setOnLoadListener(new LoadingMore.OnLoadListener() {
                @Override
                public void loadingmore() {
                    if(CacheAtUsers.getSinaHasnext()) {
                        getSinaUsers();
                    } else {
                        // Once there are no more pages, the whole accumulated list is saved as
                        // "sinaall_" plus the token, the file upAdapter falls back to when the
                        // Sina cache is empty.
                        String saveSinaFileName = "sinaall_"+mStrSinaToken;
                        JsonAtUtils.saveJsonToFile(CacheAtUsers.tempAtItemList,saveSinaFileName);
                    }
                }
            });
            paraser.getAtSinaUser(result);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OAuth2Auth.UnAuthException e) {
            e.printStackTrace();
        }
    }
    /**读取腾讯微博通讯录列表 Get QQWeb address book list**/
    public void getQQUsers(){
        mWeibo = Weibo.getInstance();
        List<Parameter> qqPostParam = new ArrayList<Parameter>();
        CacheAtUsers.qqLastUser = mStrQQToken;
        qqPostParam.add(new Parameter("format", "json"));
        qqPostParam.add(new Parameter("reqnum", String.valueOf(200)));
        qqPostParam.add(new Parameter("startindex", String.valueOf(CacheAtUsers.getQQNextIndex())));
        
        String qqUrl = mWeibo.getWeiboFridensUrl("GET", "http://open.t.qq.com/api/friends/idollist_s",
                qqPostParam, Configure.qqConsumerKey, Configure.qqConsumerSecret, mStrQQToken, QUtil.getQQToken(ctx)[1]);
        SyncHttp http = new SyncHttp();
        String result = http.httpGet(qqUrl);
        JsonParser paraser = new JsonParser();
        //从腾讯读取更多微博用户
        LoadingMore.setOnLoadListener(new LoadingMore.OnLoadListener() {
            @Override
            public void loadingmore() {
                if(CacheAtUsers.getQQHasnext()) {
                    getQQUsers();
                } else {
                    String saveQQFileName = "qqall_"+mStrQQToken;
                    JsonAtUtils.saveJsonToFile(CacheAtUsers.tempAtItemList,saveQQFileName);
                }
            }
        });
        paraser.getAtQQUser(result);
    }
    /**读取人人通讯录列表get RenRenWeb address book list**/
    public void getRenrenUsers(){
        CacheAtUsers.renrenLastUser = mStrRenrenToken;
        try {
            String result = OAuth2Auth.qRenrenFriends(ctx);
            JsonParser paraser = new JsonParser();
            //从人人读取更多微博用户
            LoadingMore.setOnLoadListener(new LoadingMore.OnLoadListener() {
                @Override
                public void loadingmore() {
                    if(CacheAtUsers.getRenrenHasnext()) {
                        getRenrenUsers();
                    } else {
                        String saveRenrenFileName = "renrenall_"+mStrRenrenToken;
                        JsonAtUtils.saveJsonToFile(CacheAtUsers.tempAtItemList,saveRenrenFileName);
                    }
                }
            });
            paraser.getAtRenrenUser(result);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OAuth2Auth.UnAuthException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows a cancellable spinner and loads the full list for the current platform on a worker
     * thread. It uses the in-memory cache list first, then the saved "…all_" file if that is
     * empty, and the network only if still empty or if scrollMore is set. For example, an empty
     * cache, a file with 120 users and scrollMore false show those 120 users with no request.
     */
    public void upAdapter(){
        upBtnGroupIcon();
        mProgressDialog = new ProgressDialog(this.getContext());
        mProgressDialog.setMessage("正在加载数据...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消加载", mCancelClickListener);
        mProgressDialog.setOnCancelListener(mCancelListener);
        mProgressDialog.show();
        // A handler on the main looper lets the worker thread update the dialog and views.
        mHandler = new Handler(Looper.getMainLooper());
        // Reset before the worker starts, so an id that matches no case ends in the failure
        // branch.
        haveAts = false;
        new Thread(new Runnable(){
            public void run(){
                int curId = CacheAtUsers.curWeibo;
                switch(curId){
                case 1:
                    mCurAllItemList.clear();
                    mCurAllItemList.addAll(CacheAtUsers.getPocoItemListInstance());
                    if(mCurAllItemList!=null && mCurAllItemList.size()==0){
                        String savePocoFileName = "pocoall_"+mIconId;
                        // The list read from the file replaces the reference rather than being
                        // copied in, and a null result becomes an empty list so the size checks
                        // below are safe.
                        mCurAllItemList = JsonAtUtils.readJosnFile(savePocoFileName);
                        if(mCurAllItemList==null){
                            mCurAllItemList = new ArrayList<AtItemInfo>();
                        }
                    }
                    if(mCurAllItemList== null ||
                            mCurAllItemList.size() <=0 || 
                            (mCurAllItemList.size()>0 && scrollMore )){
                        if(scrollMore){
                            // The dialog is a view, so its message change is posted to the main
                            // thread instead of being made from this worker.
                            mHandler.post(new Runnable(){

                                @Override
                                public void run() {
                                    mProgressDialog.setMessage("正在加载下一页数据...");
                                }
                            });
                            scrollMore = false;
                        }
                        // The temp list is cleared so that only users from this fetch are appended
                        // to the working list.
                        CacheAtUsers.getTempAtItemListInstanse().clear();
                        getPocoUsers();
                        mCurAllItemList.addAll(CacheAtUsers.tempAtItemList);
                    }
                    if(mCurAllItemList.size()>0){
                        haveAts = true;
                    }else{
                        haveAts = false;
                    }
                    break;
                case 2:
                    mCurAllItemList.clear();
                    mCurAllItemList.addAll(CacheAtUsers.getSinaItemListInstance());
                    if(mCurAllItemList!=null && mCurAllItemList.size()==0){
                        String saveSinaFileName = "sinaall_"+mStrSinaToken;
                        mCurAllItemList = JsonAtUtils.readJosnFile(saveSinaFileName);
                        if(mCurAllItemList==null){
                            mCurAllItemList = new ArrayList<AtItemInfo>();
                        }
                    }
                    if(mCurAllItemList==null || 
                            mCurAllItemList.size() <=0 || 
                            (mCurAllItemList.size()>0 && scrollMore )){
                        if(scrollMore){
                            mHandler.post(new Runnable(){

                                @Override
                                public void run() {
                                    mProgressDialog.setMessage("正在加载下一页数据...");
                                }
                            });
                            scrollMore = false;
                        }
                        CacheAtUsers.getTempAtItemListInstanse().clear();
                        getSinaUsers();
                        mCurAllItemList.addAll(CacheAtUsers.tempAtItemList);
                    }
                    if(mCurAllItemList.size()>0){
                        haveAts = true;
                    }else{
                        haveAts = false;
                    }
                    break;
                case 3:
                    mCurAllItemList.clear();
                    mCurAllItemList.addAll(CacheAtUsers.getQQItemListInstance());
                    if(mCurAllItemList!=null && mCurAllItemList.size()==0){
                        String saveQQFileName = "qqall_"+mStrQQToken;
                        mCurAllItemList = JsonAtUtils.readJosnFile(saveQQFileName);
                        if(mCurAllItemList==null){
                            mCurAllItemList = new ArrayList<AtItemInfo>();
                        }
                    }
                    if(mCurAllItemList==null || 
                        mCurAllItemList.size() <=0 || (mCurAllItemList.size()>0 && scrollMore )){
                        if(scrollMore){
                            mHandler.post(new Runnable(){

                                @Override
                                public void run() {
                                    mProgressDialog.setMessage("正在加载下一页数据...");
                                }
                            });
                            scrollMore = false;
                        }
                        CacheAtUsers.getTempAtItemListInstanse().clear();
                        getQQUsers();
                        mCurAllItemList.addAll(CacheAtUsers.tempAtItemList);
                    }
                    if(mCurAllItemList.size()>0){
                        haveAts = true;
                    }else{
                        haveAts = false;
                    }
                    break;
                case 4:
                    mCurAllItemList.clear();
                    mCurAllItemList.addAll(CacheAtUsers.getRenrenItemListInstance());
                    if(mCurAllItemList!=null && mCurAllItemList.size()==0){
                        String saveRenrenFileName = "renrenall_"+mStrRenrenToken;
                        mCurAllItemList = JsonAtUtils.readJosnFile(saveRenrenFileName);
                        if(mCurAllItemList==null){
                            mCurAllItemList = new ArrayList<AtItemInfo>();
                        }
                    }
                    if(mCurAllItemList==null ||
                            mCurAllItemList.size() <=0 || 
                            (mCurAllItemList.size()>0 && scrollMore )){
                        if(scrollMore){
                            mHandler.post(new Runnable(){

                                @Override
                                public void run() {
                                    mProgressDialog.setMessage("正在加载下一页数据...");
                                }
                            });
                            scrollMore = false;
                        }
                        CacheAtUsers.getTempAtItemListInstanse().clear();
                        getRenrenUsers();
                        mCurAllItemList.addAll(CacheAtUsers.tempAtItemList);
                    }
                    if(mCurAllItemList.size()>0){
                        haveAts = true;
                    }else{
                        haveAts = false;
                    }
                    break;
                }
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        // Dismissed and cleared here, on the UI thread, after loading ends,
                        // whether or not users were found.
                        if(mProgressDialog!=null){
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        if(haveAts){
                            mTxtErrMsg.setVisibility(View.GONE);
                            lettersOrder.setVisibility(VISIBLE);
                            //更新单选多选标识
                            ArrayList<AtItemInfo> mCurChooseList =  CacheAtUsers.getCurChooseItemList();
                            for(int mi=0;mi<mCurAllItemList.size();mi++){
                                mCurAllItemList.get(mi).setChoose(false);
                                for(int mj =0;mj< mCurChooseList.size();mj++){
                                    String mItemAtName =  mCurAllItemList.get(mi).getmStrAtName();
                                    String mChooseAtName = mCurChooseList.get(mj).getmStrAtName();
                                    if(mItemAtName!=null && mItemAtName.equalsIgnoreCase(mChooseAtName)){
                                        mCurAllItemList.get(mi).setChoose(true);
                                    }
                                }
                            }
                            //按字母排序
                            CacheAtUsers.clearLetterItem(mCurAllItemList);
                            CacheAtUsers.sortByPinYin(mCurAllItemList);//按中文拼音排序
                            CacheAtUsers.getCurItemList().clear();
                            CacheAtUsers.getCurItemList().addAll(mCurAllItemList);
                            adapter.setAllItem(CacheAtUsers.getCurItemList());
                            adapter.notifyDataSetChanged();
                            adapter.initSections();
                            mPullListViewAt.setAdapter(adapter);
                        }else{
                            // On failure, a fresh empty adapter replaces the old rows, and the
                            // refresh header and index are hidden before "读取失败" is shown.
                            adapter = new AtAdapter(AtLayout.this.getContext());//初始化一个空的列表
                            mPullListViewAt.setAdapter(adapter);
                            mPullListViewAt.setRefreshViewVisible(false);
                            lettersOrder.setVisibility(View.INVISIBLE);
                            mTxtErrMsg.setVisibility(View.VISIBLE);
                            mTxtErrMsg.setText("读取失败");
                        }
                    }
                });
            }
        }).start();
    }
    /**更新索引按钮和控制条状态**/
    public void upBtnGroupIcon(){
        mPullListViewAt.setRefreshViewText("");
        if(isLatelyAtList){//最近@
            mPullListViewAt.setRefreshViewVisible(false);
            lettersOrder.setVisibility(View.GONE);
        }else{
            mPullListViewAt.setRefreshViewVisible(true);
            mPullListViewAt.setHeadView(false);
            lettersOrder.setVisibility(View.VISIBLE);
        }
        
    }
    
    /**
     * Synchronized on this layout. A null list just rebinds the current adapter; otherwise a new
     * adapter is built. setHeadView is true for fewer than 5 items, so 3 items give true and 5
     * give false.
     */
    public synchronized void setAdapter(ArrayList<AtItemInfo> itemsList){
        if(itemsList == null){
            mPullListViewAt.setAdapter(adapter);
        }else{
            if(itemsList.size() < 5){
                mPullListViewAt.setHeadView(true);
            }else{
                mPullListViewAt.setHeadView(false);
            }
            adapter = new AtAdapter(AtLayout.this.getContext());
            adapter.setAllItem(itemsList);
            adapter.notifyDataSetChanged();
            mPullListViewAt.setAdapter(adapter);
        }
    }
    /**
     * Only the list's attached child views are scanned, so rows not currently on screen are not
     * updated. Rows are recognised by the simple class name AtItemLayout, which skips the header
     * and other children. The loop stops at the first row whose icon URL matches, ignoring case.
     */
    public void refreshLayout(String url,Bitmap bm) {
        if (null == url)
            return;
        // 设置头像
        int mViewCount = mPullListViewAt.getChildCount();
        for (int mi = 0; mi < mViewCount; mi++) {
            View convertView = mPullListViewAt.getChildAt(mi);
            if (convertView.getClass().getSimpleName()
                    .equals("AtItemLayout")) {
                AtItemLayout itemLayout = (AtItemLayout) convertView;
                if (itemLayout.curItem.getStrOfUserIcon() != null
                        && itemLayout.curItem.getStrOfUserIcon()
                                .equalsIgnoreCase(url)) {
                    itemLayout.mImgUserProfileIcon.setImageBitmap(bm);
                    break;
                }
            }
        }
    }
    /**
     * Looks for the first adapter item whose icon URL matches curItem's and toggles based on that
     * item's flag. A chosen match sets curItem unchosen and removes it from the cache by at-name;
     * an unchosen match sets it chosen and adds it. With no match, nothing changes except the
     * redraw.
     */
    public void addToChoose(AtItemInfo curItem){
        for (int mi = 0; mi < adapter.getCount(); mi++) {
            if (adapter.AllItems.get(mi).getStrOfUserIcon() != null
                    && adapter.AllItems.get(mi)
                            .getStrOfUserIcon()
                            .equalsIgnoreCase(curItem.getStrOfUserIcon())) {
                if (adapter.AllItems.get(mi).isChoose()) {
                    curItem.setChoose(false);
                    CacheAtUsers.removeItemByStr(curItem
                            .getmStrAtName());
                } else {
                    curItem.setChoose(true);
                    CacheAtUsers.addItemByName(curItem);
                }
                break;
            }
        }
        refreshSelcet(curItem.getStrOfUserIcon());
    }
    /**
     * 刷新可见列表项的选中状态图标
     */
    public void refreshSelcet(String url) {
        int mViewCount = mPullListViewAt.getChildCount();
        for (int mi = 0; mi < mViewCount; mi++) {
            View convertView = mPullListViewAt.getChildAt(mi);
            if (convertView.getClass().getSimpleName()
                    .equals("AtItemLayout")) {
                AtItemLayout itemLayout = (AtItemLayout) convertView;
                if (itemLayout.curItem.isChoose()) {
                    itemLayout.mImgChooseState
                            .setImageResource(R.drawable.set_ch1);
                } else {
                    itemLayout.mImgChooseState
                            .setImageResource(R.drawable.set_ch0);
                }
            }
        }
    }
    public void scrollByEvent(MotionEvent me){
        // Returns early when nothing is loaded, because there are no sections to jump to.
        if(adapter == null || CacheAtUsers.getCurItemList().size() == 0){
            return;
        }
        // Maps the touch to one of 26 equal bands of the letter rows below the search icon. With
        // 520 px of letters each band is 20 px, so a touch 65 px below the first letter gives band
        // 3, letter D. The 26 here, the
        // clamp to 25 and the 65 offset below all assume alphas keeps exactly the letters A to Z.
        int lettersTop = lettersOrder.getChildAt(0).getBottom();
        int i = (int)((me.getY() - lettersTop)/((lettersOrder.getHeight() - lettersTop)/26f));  
        // Every call posts its own hide, 1000 ms later, without cancelling earlier ones, so during
        // a long drag the overlay can blink off and be shown again by the next move.
        mTxtOverlay.setVisibility(View.VISIBLE);
        QLog.log(i+"");  
        if(i<0) i=-30;
        if(i>25) i=25;
        // Adding 65, the code of 'A', turns a band number into its letter; for example, band 25
        // shows 'Z'.
        mTxtOverlay.setText(String.valueOf((char)(i+65)));
        overlayHandler.postDelayed(new Runnable(){

            @Override
            public void run() {
                mTxtOverlay.setVisibility(View.GONE);
            }
        }, 1000);
        // The band number is used as the adapter's section index, and the list puts that section's
        // first row at the very top.
        int pos = adapter.getPositionForSection(i);  
        mPullListViewAt.setSelectionFromTop(pos, 0);
    }
    /**
     * Created when the field is set up, on the thread that constructs the layout, so the delayed
     * hides run there.
     */
    Handler overlayHandler = new Handler();
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the strip goes to the detector, whose callbacks drive the jump.
        return gesture.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The jump happens as soon as a finger lands on the strip, not only when it moves.
        scrollByEvent(e);
        return false;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }
    @Override
    public void onLongPress(MotionEvent e) {
        
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // Uses the latest move event, e2, so the list follows the finger along the strip.
        scrollByEvent(e2);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
