/*
 * Composes a post from an optional image, text, hashtags, mentions and a place, lets the user
 * switch each of five share platforms on or off, and hands the result to SendProcessA. onCreate
 * wires the views and restores any draft kept in the static TEXT, ADDRESS and AT_* fields, and
 * onStart rereads every platform's binding and switch each time the screen comes to the front. The
 * tag, mention and place pickers are started for a result and merged into the draft in
 * onActivityResult; mention choices live in the shared CacheAtUsers lists. Sending checks binding,
 * network and a 140-character budget, builds a Send and calls onLeave, which finishes the camera
 * and beautify screens and wipes the static draft, while going back to beautify saves the draft
 * instead.
 */
package cn.garmevio.wblog.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.blog.at.AtItemInfo;
import cn.garmevio.blog.at.CacheAtUsers;
import cn.garmevio.blog.bean.Send;
import cn.garmevio.blog.util.QLog;
import cn.garmevio.blog.util.QUtil;
import cn.garmevio.blog.util.ShareUtil;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.gps.Address;
import cn.garmevio.wblog.gps.Get_place;
import cn.garmevio.wblog.user.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

public class SendBlogA extends Activity {

    /**
     * Interrupted, when set, as the user asks to go back with an image loaded.
     */
    private Thread sendBolgThread;
    private ProgressDialog pd;

    /**
     * Intent extra keys read in onCreate: an image file path and initial text for the post.
     */
    public static final String EXTRA_IMAGE_PATH = "imagePath";
    public static final String EXTRA_TEXT = "text";

    public static final int FROM_TOPIC_WITH_KEY = 1;
    public static final int FROM_TOPIC_WITH_KEY_AND_ID = 2;//话题
    public static final int FROM_RES_DETAIL = 3;
    public static final int FROM_MAIN = 4;
    public static final int FROM_BLOG = 5;
    public static final int FROM_OUTSIDE = 6;//外部分享

    /**
     * Null means a text-only post: the image views are hidden, back leaves without asking, and
     * onSend never adds the default text.
     */
    private String filePath;
    private String blogId;
    /**
     * Place picked through Get_place; its name is shown on btnLocation, counted in the length
     * check and appended to the text on send.
     */
    private Address address;

    private ImageView shareToPocoImage;
    private ImageView shareToSinaImage;
    private ImageView shareToQQImage;
    private ImageView shareToRenrenImage;
    private ImageView shareToQZoneImage;

    private TextView shareToPocoTv;
    private TextView shareToSinaTv;
    private TextView shareToQQTv;
    private TextView shareToRenrenTv;
    private TextView shareToQZoneTv;

    private Button btnAt;
    private Button btnLocation;
    private ShareUtil shareUtil;
    private EditText etText;
    private HorizontalScrollView openPlatformScrollView;
    private ImageView imageSelectedView;
    private LayoutInflater layoutInflater;


    /**
     * Earlier screens of the photo flow; onLeave finishes each one that is set and nulls the
     * reference so it is finished only once.
     */
    public static Activity actBeauty;
    public static Activity actCamera;

    /**
     * Binding state of each platform, reread in every onStart. A null pocoId, or a null or empty
     * token, means that platform is unbound.
     */
    private String pocoId;
    private String sinaAccesToken;
    private String qqAccesToken;
    private String renrenAccessToken;
    private String qzoneAccessToken;

    /**
     * Request codes telling onActivityResult which picker answered.
     */
    private static final int REQUEST_LOCATION = 4;
    private static final int REQUSET_AT = 2;
    private static final int REQUSET_SHARP = 3;

    /**
     * Draft kept across instances of this screen: onSaveStatic writes it on the way back to
     * beautify, onInitStatic reads it in the next onCreate, and clearStatic wipes it when the post
     * is sent or dropped.
     */
    public static String TEXT;
    public static Address ADDRESS;

    private static String AT_POCO = "";
    private static String AT_SINA = "";
    private static String AT_QQ = "";
    private static String AT_RENREN = "";
    private static int AT_COUNT = 0;//@人数

    /**
     * Restores the saved draft into the fresh views; it runs after the intent text is set, so a
     * saved TEXT replaces any EXTRA_TEXT.
     */
    private void onInitStatic() {
        if (TEXT != null) {
            etText.setText(TEXT);
        }
        if (ADDRESS != null) {
            btnLocation.setText(ADDRESS.getName());
            address = ADDRESS;
        }
        if (AT_COUNT != 0) {
            // Every piece starts with a space, so splitting " @a @b" gives "", "@a", "@b" and
            // index 1 is the first chosen user, "@a". AT_COUNT above zero guarantees at least one
            // piece.
            String at_name = (AT_POCO + AT_SINA
                    + AT_QQ + AT_RENREN).split(" ")[1];
            if (AT_COUNT == 1) {
                btnAt.setText(at_name);
            } else {
                btnAt.setText(at_name + "等" + AT_COUNT + "个人");
            }
        }
    }

    /**
     * Only text and place are saved here; the mention fields are already static and are kept by
     * onResultAt itself.
     */
    private void onSaveStatic() {
        TEXT = etText.getText().toString();
        ADDRESS = address;
    }

    /**
     * Static so other screens can drop the draft; it resets the four chooser lists and every draft
     * field to their empty state.
     */
    public static void clearStatic() {
        // The picker's choices belong to this draft too: kept, they came back chosen in the next
        // post as soon as its picker was opened and closed.
        CacheAtUsers.getPocoChooseListInstance().clear();
        CacheAtUsers.getSinaChooseListInstance().clear();
        CacheAtUsers.getQQChooseListInstance().clear();
        CacheAtUsers.getRenrenChooseListInstance().clear();
        TEXT = null;
        ADDRESS = null;
        AT_POCO = "";
        AT_SINA = "";
        AT_QQ = "";
        AT_RENREN = "";
        AT_COUNT = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendblog);
        layoutInflater = getLayoutInflater();
        Intent intent = getIntent();
        shareUtil = new ShareUtil(this);
        openPlatformScrollView = (HorizontalScrollView) findViewById(R.id.send_openplatform);

        etText = (EditText) findViewById(R.id.content_text);
        imageSelectedView = (ImageView) findViewById(R.id.image_selected);
        shareToPocoImage = (ImageView) findViewById(R.id.send_to_poco_image);
        shareToPocoTv = (TextView) findViewById(R.id.send_to_poco_text);
        shareToSinaImage = (ImageView) findViewById(R.id.send_to_sina_image);
        shareToSinaTv = (TextView) findViewById(R.id.send_to_sina_text);
        shareToQQImage = (ImageView) findViewById(R.id.send_to_qq_image);
        shareToQQTv = (TextView) findViewById(R.id.send_to_qq_text);
        shareToRenrenImage = (ImageView) findViewById(R.id.send_to_renren_image);
        shareToRenrenTv = (TextView) findViewById(R.id.send_to_renren_text);
        shareToQZoneImage = (ImageView) findViewById(R.id.send_to_qzone_image);
        shareToQZoneTv = (TextView) findViewById(R.id.send_to_qzone_text);
        btnAt = (Button) findViewById(R.id.sendblog_image_at_button);
        btnLocation = (Button) findViewById(R.id.sendblog_location);
        // Default mention label; onInitStatic replaces it when a restored draft has mentions.
        btnAt.setText("@谁...");

        filePath = intent.getStringExtra(SendBlogA.EXTRA_IMAGE_PATH);
        // Without an image only the plain back text is shown and wired; with one, the back image
        // and the back-to-beautify control are wired instead.
        if (filePath == null) {
            imageSelectedView.setVisibility(View.GONE);
            findViewById(R.id.back_to_beautify).setVisibility(View.GONE);
            findViewById(R.id.back_image).setVisibility(View.GONE);
            findViewById(R.id.back_text).setOnClickListener(onClick);
        } else {
            QLog.log(filePath);
            findViewById(R.id.back_text).setVisibility(View.GONE);
            findViewById(R.id.back_to_beautify).setOnClickListener(onClick);
            findViewById(R.id.back_image).setOnClickListener(onClick);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 2 halves each side, so a 2000 by 1500 photo is decoded as 1000 by
            // 750, a quarter of the pixels, for the preview only; the full file path is what gets
            // sent.
            opts.inSampleSize = 2;
            imageSelectedView.setImageBitmap(BitmapFactory.decodeFile(filePath, opts));
            etText.setHint("我正在用POCO照片手机APP分享生活记录");
        }
        // Text handed in by the caller; a saved draft restored later in onCreate takes precedence
        // over it.
        String text = intent.getStringExtra(EXTRA_TEXT);
        if (text != null) {
            etText.setText(text);
        }

        findViewById(R.id.blog_send).setOnClickListener(onClick);
        btnAt.setOnClickListener(onClick);
        btnLocation.setOnClickListener(onClick);
        findViewById(R.id.sendblog_image_sharp_button).setOnClickListener(onClick);
        shareToPocoImage.setOnClickListener(onClick);
        shareToSinaImage.setOnClickListener(onClick);
        shareToSinaImage.setOnLongClickListener(onLongClick);
        shareToQQImage.setOnClickListener(onClick);
        shareToQQImage.setOnLongClickListener(onLongClick);
        shareToRenrenImage.setOnClickListener(onClick);
        shareToRenrenImage.setOnLongClickListener(onLongClick);
        shareToQZoneImage.setOnClickListener(onClick);
        shareToQZoneImage.setOnLongClickListener(onLongClick);

        etText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int leftLength = 140 - s.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Waits 400 ms off the UI thread and then sizes the platform pages on the UI thread,
        // giving the scroll view time to be laid out so its width is known.
        new Thread() {
            @Override
            public void run() {
                SystemClock.sleep(400);
                SendBlogA.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SendBlogA.this.onInitOpenPlatform();
                    }
                });
            }
        }.start();

        onInitStatic();

        // One-time tip for image posts: shown until the user ticks the check box and presses the
        // button, which stores hasShow as true in a private preference file.
        if (filePath != null) {
            final SharedPreferences sp = getSharedPreferences("sendblog_tip_pic", Activity.MODE_PRIVATE);
            if (!sp.getBoolean("hasShow", false)) {
                final View view = getLayoutInflater().inflate(R.layout.sendblog_tip_pic, null);
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(view);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.translucent);
                view.findViewById(R.id.sendblog_tip_pic_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((CheckBox) view.findViewById(R.id.sendblog_tip_pic_cb)).isChecked()) {
                            sp.edit().putBoolean("hasShow", true).commit();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Runs each time the screen becomes visible, so returning from a login or binding screen,
     * which are started without awaiting a result, updates the icons and labels; the unbind
     * dialogs call it directly for the same refresh.
     */
    @Override
    protected void onStart() {
        super.onStart();
        onInitPoco();
        onInitSina();
        onInitQQ();
        onInitRenren();
        onInitQZone();
    }

    /**
     * Common exit for both sending and dropping the draft: finishes the earlier camera and
     * beautify screens, wipes the static draft and chooser lists, then finishes this screen.
     */
    private void onLeave() {
        if (actBeauty != null) {
            actBeauty.finish();
            actBeauty = null;
        }
        if (actCamera != null) {
            actCamera.finish();
            actCamera = null;
        }
        clearStatic();
        finish();
    }

    /**
     * Returns true when there is something to post: an image, or text that is not empty.
     */
    private boolean onVerifyNoInput() {
        return filePath != null || !etText.getText().toString().equals("");
    }

    /**
     * Turns the horizontal scroll view into two pages that snap into place, each inner row made as
     * wide as the view, and swaps the page indicator image to match.
     */
    private void onInitOpenPlatform() {
        int scrollWidth = openPlatformScrollView.getWidth();
        if (scrollWidth == 0) {
            // Not laid out yet (the 400 ms were not enough): the scroll view spans the screen.
            scrollWidth = getWindowManager().getDefaultDisplay().getWidth();
        }
        final int width = scrollWidth;
        QLog.log("width:" + width);
        LinearLayout layout = (LinearLayout) findViewById(R.id.send_openplatform_1);
        layout.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout = (LinearLayout) findViewById(R.id.send_openplatform_2);
        layout.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Watches for the finger lifting and then polls the scroll position until the fling stops,
        // so the snap happens after scrolling ends.
        openPlatformScrollView.setOnTouchListener(new View.OnTouchListener() {
            // True while the first page is showing; it decides which threshold handleStop uses.
            boolean isFirst = true;
            private int lastX = 0;

            // Marks the polling messages so handleMessage ignores any other message.
            private int touchEventId = -9983761;
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scroller = (View) msg.obj;
                    if (msg.what == touchEventId) {
                        // Scrolling has stopped when two polls 100 ms apart see the same position,
                        // e.g. 300 then 300; if it moved from 0 to 300, 300 is recorded and
                        // another poll is queued.
                        if (lastX == scroller.getScrollX()) {
                            handleStop(scroller);
                        } else {
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 100);
                            lastX = scroller.getScrollX();
                        }
                    }
                }
            };

            // Snaps to page 0 or to offset width. From the first page a drag of at least a tenth
            // of the width moves on: with width 720, release at 60 snaps back and release at 100
            // goes to 720.
            private void handleStop(Object view) {
                QLog.log("stop");
                if (isFirst) {
                    if (openPlatformScrollView.getScrollX() < width / 10) {
                        isFirst = true;
                        openPlatformScrollView.smoothScrollTo(0, 0);
                        ((ImageView) findViewById(R.id.send_blog_openpatform_round)).setImageResource(R.drawable.send_blog_openpatform_round_1);
                    } else {
                        isFirst = false;
                        openPlatformScrollView.smoothScrollTo(width, 0);
                        ((ImageView) findViewById(R.id.send_blog_openpatform_round)).setImageResource(R.drawable.send_blog_openpatform_round_2);
                    }
                } else {
                    // From the second page any drag left at all returns: release at 700 of 720
                    // snaps to 0.
                    if (openPlatformScrollView.getScrollX() < width) {
                        isFirst = true;
                        openPlatformScrollView.smoothScrollTo(0, 0);
                        ((ImageView) findViewById(R.id.send_blog_openpatform_round)).setImageResource(R.drawable.send_blog_openpatform_round_1);
                    } else {
                        isFirst = false;
                        openPlatformScrollView.smoothScrollTo(width, 0);
                        ((ImageView) findViewById(R.id.send_blog_openpatform_round)).setImageResource(R.drawable.send_blog_openpatform_round_2);
                    }
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        System.out.println("up:" + event.getX());
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 100);
                        break;
                }
                // Returning false leaves the touch to the scroll view, so it still scrolls and
                // flings on its own.
                return false;
            }
        });
    }

    /**
     * Sets the label to unbound or bound; a bound platform's icon then shows whether ShareUtil has
     * sharing switched on or off for it.
     */
    private void onInitPoco() {
        pocoId = QUtil.getPocoId(this);
        if (pocoId == null) {
            shareToPocoImage.setImageResource(R.drawable.share_poco_b);
            shareToPocoTv.setText("未绑定");
        } else {
            shareToPocoTv.setText("已绑定");
            if (shareUtil.getPoco()) {
                shareToPocoImage.setImageResource(R.drawable.share_poco_yb);
            } else {
                shareToPocoImage.setImageResource(R.drawable.share_poco_close);
            }
        }
    }

    private void onInitSina() {
        QLog.log("onBindSina");
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // The number passed picks the platform in OAuth2Auth; 4 is used here, when binding in
        // onClickSina and when unbinding on long click, so all three must agree.
        sinaAccesToken = OAuth2Auth.getAccessToken(this, 4);
        if (sinaAccesToken == null || "".equals(sinaAccesToken)) {
            shareToSinaTv.setText("未绑定");
            shareToSinaImage.setImageResource(R.drawable.share_sina_b);
        } else {
            shareToSinaTv.setText("已绑定");
            if (shareUtil.getSina()) {
                shareToSinaImage.setImageResource(R.drawable.share_sina_yb);
            } else {
                shareToSinaImage.setImageResource(R.drawable.share_sina_close);
            }
        }
    }

    private void onInitQQ() {
        QLog.log("onBindQQ");
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // Only the first element of the stored token pair is checked for binding.
        qqAccesToken = QUtil.getQQToken(this)[0];
        if (qqAccesToken == null || "".equals(qqAccesToken)) {
            shareToQQTv.setText("未绑定");
            shareToQQImage.setImageResource(R.drawable.share_tencent_b);
        } else {
            shareToQQTv.setText("已绑定");
            if (shareUtil.getQQ()) {
                shareToQQImage.setImageResource(R.drawable.share_tencent_yb);
            } else {
                shareToQQImage.setImageResource(R.drawable.share_tencent_close);
            }
        }
    }

    private void onInitRenren() {
        QLog.log("onBindRenren");
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        renrenAccessToken = OAuth2Auth.getAccessToken(this, 3);
        if (renrenAccessToken == null || "".equals(renrenAccessToken)) {
            shareToRenrenTv.setText("未绑定");
            shareToRenrenImage.setImageResource(R.drawable.share_renren_b);
        } else {
            shareToRenrenTv.setText("已绑定");
            if (shareUtil.getRenren()) {
                shareToRenrenImage.setImageResource(R.drawable.share_renren_yb);
            } else {
                shareToRenrenImage.setImageResource(R.drawable.share_renren_close);
            }
        }
    }

    private void onInitQZone() {
        QLog.log("onBindQZone");
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        qzoneAccessToken = OAuth2Auth.getAccessToken(this, 2);
        if (qzoneAccessToken == null || "".equals(qzoneAccessToken)) {
            shareToQZoneTv.setText("未绑定");
            shareToQZoneImage.setImageResource(R.drawable.share_qzone_b);
        } else {
            shareToQZoneTv.setText("已绑定");
            if (shareUtil.getQzone()) {
                shareToQZoneImage.setImageResource(R.drawable.share_qzone_yb);
            } else {
                shareToQZoneImage.setImageResource(R.drawable.share_qzone_close);
            }
        }
    }

    /**
     * One listener for every clickable control, dispatched by view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_image:
                case R.id.back_text:
                    onClickBack();
                    break;

                case R.id.back_to_beautify://回美化
                    onClickBackToBeautify();
                    break;

                case R.id.sendblog_image_sharp_button://#
                    onClickSharp();
                    break;

                case R.id.sendblog_image_at_button://at
                    onClickAt();
                    break;

                case R.id.sendblog_location://位置
                    onClickLocation();
                    break;

                case R.id.send_to_poco_image://poco 分享开关
                    onClickPoco();
                    break;

                case R.id.send_to_sina_image://新浪微博 分享开关
                    onClickSina();
                    break;

                case R.id.send_to_qq_image:
                    onClickQQ();
                    break;

                case R.id.send_to_renren_image:
                    onClickRenren();
                    break;

                case R.id.send_to_qzone_image:
                    onClickQZone();
                    break;

                case R.id.blog_send://发送
                    onClickSend();
                    break;
            }
        }
    };

    /**
     * Long press on a bound Sina, QQ, Renren or QZone icon asks to unbind it; POCO has no
     * long-click listener. Returning true consumes the press so the click toggle does not also
     * run.
     */
    private View.OnLongClickListener onLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.send_to_qzone_image://取消qq空间
                    String access = OAuth2Auth.getAccessToken(SendBlogA.this, 2);
                    if (access != null && !access.equals("")) {
                        new AlertDialog.Builder(SendBlogA.this).setTitle(
                                "提醒").setMessage("确定取消分享到QQ空间")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface arg0,
                                                    int arg1) {
                                                // Removes the stored token for type 2, then onStart
                                                // redraws every platform so this icon shows unbound.
                                                OAuth2Auth.removeAccessToken(SendBlogA.this, 2);
                                                onStart();
                                            }
                                        }).setNegativeButton("取消", null).show();
                    }
                    break;

                case R.id.send_to_qq_image:
                    String key = QUtil.getQQToken(SendBlogA.this)[0];
                    if (key != null && !key.equals("")) {
                        new AlertDialog.Builder(SendBlogA.this).setTitle("提醒").setMessage("确定取消分享到腾讯微博")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        QUtil.removeQQToken(SendBlogA.this);
                                        onStart();
                                    }
                                })
                                .setNegativeButton("取消", null).show();
                    }
                    break;

                case R.id.send_to_sina_image://取消新浪
                    String key2 = OAuth2Auth.getAccessToken(SendBlogA.this, 4);
                    if (key2 != null && !key2.equals("")) {
                        QLog.log((key2 == null + key2) ? true : false);
                        QLog.log("sinake");
                        new AlertDialog.Builder(SendBlogA.this)
                                .setTitle("提醒")
                                .setMessage("确定取消分享到新浪微博")
                                .setPositiveButton(
                                        "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                OAuth2Auth.removeAccessToken(SendBlogA.this, 4);
                                                onStart();
                                            }
                                        })
                                .setNegativeButton("取消", null).show();
                    }
                    break;

                case R.id.send_to_renren_image:
                    String key3 = OAuth2Auth.getAccessToken(SendBlogA.this, 3);
                    if (key3 != null && !key3.equals("")) {
                        new AlertDialog.Builder(SendBlogA.this).setTitle("提醒").setMessage("确定取消分享到人人网")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        OAuth2Auth.removeAccessToken(SendBlogA.this, 3);
                                        onStart();
                                    }
                                })
                                .setNegativeButton("取消", null).show();
                    }
                    break;
            }
            return true;
        }
    };

    private PopupWindow pw = null;

    /**
     * 点击返回
     */
    private void onClickBack() {
        // onVerifyNoInput is always true when an image is set, so the confirmation appears exactly
        // for image posts; text-only drafts are left without asking.
        if (onVerifyNoInput() && filePath != null) {
            if (sendBolgThread != null) {
                sendBolgThread.interrupt();
            }
            new AlertDialog.Builder(this)
                    .setMessage("是否撤销编辑?").setTitle("提示").setCancelable(false)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onLeave();
                        }
                    }).setNegativeButton("取消", null).show();
        } else {
            onLeave();
        }
    }

    /**
     * 点击返回美化
     */
    private void onClickBackToBeautify() {
        // Saves text and place before finishing so the next compose screen opened from beautify
        // gets them back through onInitStatic.
        onSaveStatic();
        finish();
    }

    /**
     * 点击@
     */
    private void onClickAt() {
        // Refuses only when every binding field is null; otherwise the picker gets the current
        // switches of four platforms and its result is read back in onResultAt.
        if (pocoId == null && sinaAccesToken == null && qqAccesToken == null && renrenAccessToken == null && qzoneAccessToken == null) {
            new AlertDialog.Builder(this).setMessage("您还未绑定微博呢~").setNeutralButton("我知道了", null).show();
        } else {
            Intent intent = new Intent(this, SendBlogAtA.class);
            intent.putExtra("isPocoOn", shareUtil.getPoco());
            intent.putExtra("isSinaOn", shareUtil.getSina());
            intent.putExtra("isQqOn", shareUtil.getQQ());
            intent.putExtra("isRenrenOn", shareUtil.getRenren());
            startActivityForResult(intent, REQUSET_AT);
        }
    }

    /**
     * 点击位置
     */
    private void onClickLocation() {
        Intent intent = new Intent(this, Get_place.class);
        intent.putExtra("Showtype", "send");
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    /**
     * 点击井号
     */
    private void onClickSharp() {
        Intent intent = new Intent(this, TagTab.class);
        startActivityForResult(intent, REQUSET_SHARP);
    }

    /**
     * 点击poco
     */
    private void onClickPoco() {
        // A bound POCO icon toggles its switch; an unbound one opens login, and onStart picks up
        // the new id on return.
        if (pocoId != null) {
            showAlertDialog(shareToPocoImage, 0, shareUtil.getPoco());
        } else {
            LoginActivity.ismiss = true;
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 点击新浪微博
     */
    private void onClickSina() {
        // Unbound opens OAuth2Auth with type 4; bound toggles the switch in place.
        if (sinaAccesToken == null || "".equals(sinaAccesToken)) {
            Intent intent = new Intent(this, OAuth2Auth.class);
            intent.putExtra("type", 4);
            startActivity(intent);
        } else {
            showAlertDialog(shareToSinaImage, 1, shareUtil.getSina());
        }
    }

    /**
     * 点击腾讯微博
     */
    private void onClickQQ() {
        if (qqAccesToken == null || "".equals(qqAccesToken)) {
            // QQ binds through its own screen instead of OAuth2Auth.
            Intent intent = new Intent(this, BindQQ.class);
            startActivity(intent);
        } else {
            showAlertDialog(shareToQQImage, 2, shareUtil.getQQ());
        }
    }

    /**
     * 点击人人网
     */
    private void onClickRenren() {
        if (renrenAccessToken == null || "".equals(renrenAccessToken)) {
            Intent intent = new Intent(this, OAuth2Auth.class);
            intent.putExtra("type", 3);
            startActivity(intent);
        } else {
            showAlertDialog(shareToRenrenImage, 3, shareUtil.getRenren());
        }
    }

    /***
     * 点击QQ空间
     */
    private void onClickQZone() {
        if (qzoneAccessToken == null || "".equals(qzoneAccessToken)) {
            Intent intent = new Intent(this, OAuth2Auth.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        } else {
            showAlertDialog(shareToQZoneImage, 4, shareUtil.getQzone());
        }
    }

    /**
     * 点击提交
     */
    private void onClickSend() {
        // Checks run in order: some binding present, some platform both bound and on, network,
        // something to post, then length.
        if (pocoId == null && sinaAccesToken == null && qqAccesToken == null && renrenAccessToken == null && qzoneAccessToken == null) {
            new AlertDialog.Builder(this).setMessage("请先绑定微博账号哦！").setNeutralButton("我知道了", null).show();
        } else {
            // At least one platform must be both switched on and holding a non-null id or a
            // non-empty token. Otherwise the send is refused.
            if ((shareUtil.getPoco() && pocoId != null) || (shareUtil.getSina() && !TextUtils.isEmpty(sinaAccesToken))
                    || (shareUtil.getQQ() && !TextUtils.isEmpty(qqAccesToken)) || (shareUtil.getRenren() && !TextUtils.isEmpty(renrenAccessToken))
                    || (shareUtil.getQzone() && !TextUtils.isEmpty(qzoneAccessToken))) {
                // checkNetwork shows its own dialog too when it returns false.
                if (checkNetwork(this)) {
                    if (onVerifyNoInput()) {
                        String text = etText.getText().toString();
                        // Budget is text length plus one per mentioned user plus the place name
                        // length: 120 characters, 4 users and a 10-character place give 134 and
                        // pass, while 130 with the same users and place gives 144 and is refused.
                        int strLength = text.length();
                        strLength += AT_COUNT;
                        strLength += (address == null ? 0
                                : address.getName().length());
                        if (strLength > 140) {
                            Toast.makeText(this, "您输入的内容字数大于140字", Toast.LENGTH_SHORT).show();
                        } else {
                            onSend();
                        }
                    } else {
                        new AlertDialog.Builder(this).setMessage("您还没有分享点什么呢…").setNeutralButton("我知道了", null).show();
                    }
                } else {
                    new AlertDialog.Builder(this).setMessage("网络出错，请稍后再试！").setNeutralButton("我知道了", null).show();
                }
            } else {
                new AlertDialog.Builder(this).setMessage("请先打开绑定微博帐号哦！").setNeutralButton("我知道了", null).show();
            }
        }
    }

    /**
     * The mention case is handled whatever the result code or data, because the choices come from
     * the shared CacheAtUsers lists rather than from the returned intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUSET_AT://@
                onResultAt();
                break;

            case REQUSET_SHARP://#
                if (data != null) {
                    String tag = data.getStringExtra("tag");
                    onResultSharp(tag);
                }
                break;

            case REQUEST_LOCATION://位置
                if (data != null) {
                    Address address = (Address) data.getSerializableExtra("address");
                    onResultLocation(address);
                }
                break;
        }
    }

    /**
     * Rebuilds all mention fields from the four chooser lists, so repeated visits to the picker
     * replace the old choices instead of adding to them.
     */
    private void onResultAt() {
        QLog.log("onResultAt");
        AT_POCO = "";
        AT_SINA = "";
        AT_QQ = "";
        AT_RENREN = "";
        AT_COUNT = 0;
        Iterator<AtItemInfo> iterator = CacheAtUsers.getPocoChooseListInstance().listIterator();
        while (iterator.hasNext()) {
            AtItemInfo atItemInfo = iterator.next();
            AT_POCO += " @" + atItemInfo.getStrOfUserNickName();
            AT_COUNT++;
        }

        iterator = CacheAtUsers.getSinaChooseListInstance().listIterator();
        while (iterator.hasNext()) {
            AT_SINA += " @" + iterator.next().getStrOfUserNickName();
            AT_COUNT++;
        }

        iterator = CacheAtUsers.getQQChooseListInstance().listIterator();
        while (iterator.hasNext()) {
            AT_QQ += " @" + iterator.next().getStrOfUserNickName();
            AT_COUNT++;
        }

        iterator = CacheAtUsers.getRenrenChooseListInstance().listIterator();
        while (iterator.hasNext()) {
            AT_RENREN += " @" + iterator.next().getStrOfUserNickName();
            AT_COUNT++;
        }

        // The label shows the first chosen user, followed by the total count when there are two or
        // more.
        if (AT_COUNT == 0) {
            btnAt.setText("@谁...");
        } else {
            String at_name = (AT_POCO + AT_SINA
                    + AT_QQ + AT_RENREN).split(" ")[1];
            if (AT_COUNT == 1) {
                btnAt.setText(at_name);
            } else {
                btnAt.setText(at_name + "等" + AT_COUNT + "个人");
            }
        }
    }

    private void onResultSharp(String tag) {
        // Appends the tag between # marks and moves the cursor to the end so typing continues
        // after it.
        etText.setText(etText.getText() + "#" + tag + "#");
        etText.setSelection(etText.length());
    }

    /**
     * Keeps the place for the label, the length check and onSend.
     */
    private void onResultLocation(Address address) {
        btnLocation.setText(address.getName());
        this.address = address;
    }

    /**
     * Packs the draft into a Send, starts SendProcessA with it as the "data" extra, then leaves.
     * The static mention fields are copied before onLeave clears them, so this order must stay.
     */
    private void onSend() {
        QLog.log("onSend");
        Intent intent = new Intent(this, SendProcessA.class);

        Send data = new Send();

        data.setFile(filePath);

        String text = etText.getText().toString();

        data.setAtPoco(AT_POCO);
        data.setAtSina(AT_SINA);
        data.setAtQQ(AT_QQ);
        data.setAtRenren(AT_RENREN);
        if (address != null) {
            data.setLocationName(address.getName());
            data.setLat(address.getLat());
            data.setLng(address.getLng());
        }

        // An image post with empty text gets a fixed default text followed by 0 to 29 spaces
        // (nextInt(30)) and a full stop, so two default posts can differ in length.
        if (filePath != null && "".equals(text)) {
            int n = new Random().nextInt(30);
            StringBuffer sBuffer = new StringBuffer();
            for (int i = 0; i < n; i++) {
                sBuffer.append(" ");
            }
            sBuffer.append("。");
            text = "我正在用POCO照片手机APP分享生活记录" + sBuffer.toString();
        }

        // A place with a non-empty name is added after the text as a fixed phrase followed by the
        // name between # marks.
        if (address != null && address.getName() != null && !address.getName().equals("")) {
            text += " 我在" + "#" + address.getName() + "#";
        }

        data.setText(text);

        // A platform is marked as a target only when it is both bound (id non-null, or token
        // non-empty) and switched on in ShareUtil.
        if (pocoId != null && shareUtil.getPoco()) {
            data.setTypePoco(true);
        }

        if (!TextUtils.isEmpty(sinaAccesToken) && shareUtil.getSina()) {
            data.setTypeSina(true);
        }
        if (!TextUtils.isEmpty(qqAccesToken) && shareUtil.getQQ()) {
            data.setTypeQQ(true);
        }
        if (!TextUtils.isEmpty(qzoneAccessToken) && shareUtil.getQzone()) {
            data.setTypeQzone(true);
        }
        if (!TextUtils.isEmpty(renrenAccessToken) && shareUtil.getRenren()) {
            data.setTypeRenren(true);
        }

        intent.putExtra("data", data);
        startActivity(intent);

        onLeave();
    }

    /**
     * Shows no dialog: it flips the switch of platform id (0 POCO, 1 Sina, 2 QQ, 3 Renren, 4
     * QZone) in ShareUtil and swaps the icon to match; isClose is the current on state, so true
     * turns it off.
     */
    private void showAlertDialog(ImageView imageView, int id, boolean isClose) {
        switch (id) {
            case 0:
                if (isClose) {
                    imageView.setImageResource(R.drawable.share_poco_close);
                    shareUtil.setPoco(false);
                } else {
                    imageView.setImageResource(R.drawable.share_poco_yb);
                    shareUtil.setPoco(true);
                }
                break;

            case 1:
                if (isClose) {
                    imageView.setImageResource(R.drawable.share_sina_close);
                    shareUtil.setSina(false);
                } else {
                    imageView.setImageResource(R.drawable.share_sina_yb);
                    shareUtil.setSina(true);
                }
                break;

            case 2:
                if (isClose) {
                    imageView.setImageResource(R.drawable.share_tencent_close);
                    shareUtil.setQQ(false);
                } else {
                    imageView.setImageResource(R.drawable.share_tencent_yb);
                    shareUtil.setQQ(true);
                }
                break;

            case 3:
                if (isClose) {
                    imageView.setImageResource(R.drawable.share_renren_close);
                    shareUtil.setRenren(false);
                } else {
                    imageView.setImageResource(R.drawable.share_renren_yb);
                    shareUtil.setRenren(true);
                }
                break;

            case 4:
                if (isClose) {
                    imageView.setImageResource(R.drawable.share_qzone_close);
                    shareUtil.setQzone(false);
                } else {
                    imageView.setImageResource(R.drawable.share_qzone_yb);
                    shareUtil.setQzone(true);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same path as the on-screen back control and is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClickBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports whether an active network is available; when it is not, it also shows a dialog whose
     * confirm button opens the system wireless settings screen, using the given context for both.
     */
    public static boolean checkNetwork(final Context context) {
        boolean available = false;
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info != null) {
            available = info.isAvailable();
        }

        if (!available) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("没有可用的网络")
                    .setMessage("请开启WIFI或GPRS网络连接")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // Targets the wireless settings activity of the system settings app by
                            // explicit component.
                            Intent mIntent = new Intent("/");
                            ComponentName comp = new ComponentName(
                                    "com.android.settings",
                                    "com.android.settings.WirelessSettings");
                            mIntent.setComponent(comp);
                            mIntent.setAction("android.intent.action.VIEW");
                            context.startActivity(mIntent);
                        }
                    })
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    });
            builder.create();
            builder.show();
        }
        return available;
    }

    /**
     * Formats milliseconds since the epoch as "yyyy-MM-dd HH:mm:ss" in the device time zone; 0
     * gives "1970-01-01 00:00:00" in a UTC zone.
     */
    public static String getDate(long currentDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(currentDate);
        String timeString = sdf.format(date);
        return timeString;
    }
}
