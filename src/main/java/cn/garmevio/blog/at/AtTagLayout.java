/*
 * Builds, entirely in code, the letter tag bar shown for an entry. It is a frame pinned to the
 * parent's top-left that holds a background image stretched across its width, with a black 15sp
 * label on top, left-aligned and vertically centred. The label starts as "A", and initItem swaps
 * in another string, so one instance can show any tag.
 */
package cn.garmevio.blog.at;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.wblog.R;

/**
 * 每个条目显示的A~Z标签布局
 */
public class AtTagLayout extends RelativeLayout {
    private static final int ID_TAG_FLAYOUT = 21;
    private TextView mTxtTagInfo;

    public AtTagLayout(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        FrameLayout tagBarFlayout = new FrameLayout(context);
        addView(tagBarFlayout, mParams);
        tagBarFlayout.setId(ID_TAG_FLAYOUT);

        // -1 is MATCH_PARENT, so the background spans the frame's full width, while its height is
        // the 40 value passed through Utils.getRealPixel2.
        FrameLayout.LayoutParams mFrameParams = new FrameLayout.LayoutParams(-1, Utils.getRealPixel2(40));
        mFrameParams.gravity = Gravity.LEFT;

        ImageView mImgTitleBarBg = new ImageView(context);
        mImgTitleBarBg.setImageResource(R.drawable.atitemlayout_top_control_weibo_tag_bg);
        mImgTitleBarBg.setScaleType(ImageView.ScaleType.FIT_XY);
        tagBarFlayout.addView(mImgTitleBarBg, mFrameParams);

        // -2 is WRAP_CONTENT in both directions, so the label is only as large as its text.
        FrameLayout.LayoutParams mFrameParams1 = new FrameLayout.LayoutParams(-2, -2);
        mFrameParams1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        mTxtTagInfo = new TextView(context);
        mTxtTagInfo.setTextColor(0xff000000);
        mTxtTagInfo.setTextSize(15);
        mTxtTagInfo.setText("A");
        // Only the left side is padded, which offsets the text from the bar's left edge.
        mTxtTagInfo.setPadding(Utils.getRealPixel2(20), 0, 0, 0);

        tagBarFlayout.addView(mTxtTagInfo, mFrameParams1);
    }

    public void initItem(String str) {
        mTxtTagInfo.setText(str);
    }
}
