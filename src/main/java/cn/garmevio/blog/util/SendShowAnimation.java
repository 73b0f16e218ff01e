/*
 * Shows and hides a popup panel and its four buttons using cached view animations, plus a rotating
 * image. On first use, each show or hide method builds its animations lazily and keeps them in
 * fields for every later call. When showing, the panel fades in and grows from its bottom centre
 * while each button slides in from off to one side, overshoots its resting place, then settles
 * back in a second 200 ms step. When hiding, each button slides straight back out along the
 * reverse path. The rotate pair turns the image half a turn about its bottom centre.
 */
package cn.garmevio.blog.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class SendShowAnimation {
	
	/**
	 * The per-button fields are created only inside the null branches for aniInsideIn and
	 * aniInsideOut, so they stay null until the matching show or hide method has run once.
	 */
	private Animation aniImageIn,aniImageOut;
	private Animation aniTextIn,aniTextOut;
	private Animation aniCheckIn,aniCheckOut;
	private Animation aniStateIn,aniStateOut;
	/**
	 * Second-stage animations, each starting at its button's overshoot point and ending at offset
	 * 0, so that the two stages join without a jump.
	 */
	private Animation aniTextInEnd,aniImageInEnd,aniCheckInEnd,aniStateInEnd;
	private AnimationSet aniInsideIn,aniInsideOut;
	
	private Animation aniOutsideIn,aniOutsideOut;
	
	/**
	 * Each button's first stage ends at a small overshoot past its place, and a listener then
	 * starts the settle stage, so one button takes about 400 ms to land. The listeners keep the
	 * button views passed on the first call, because the animations are built only once.
	 */
	public void aniInsideIn(View layout,final View btnText,final View btnImage,final View btnCheck,final View btnState){
		if(aniInsideIn == null){
			// false makes each child animation use its own interpolator rather than one shared by
			// the set.
			aniInsideIn = new AnimationSet(false);
			
			Animation aniInsideIn01 = new AlphaAnimation(0,1);
			aniInsideIn01.setDuration(200);
			aniInsideIn.addAnimation(aniInsideIn01);
			
			// Pivot at half the width and the full height, the bottom centre, so the panel grows
			// up and out from that point.
			Animation aniInsideIn02 = new ScaleAnimation(0,1,0,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1);
			aniInsideIn02.setDuration(200);
			aniInsideIn.addAnimation(aniInsideIn02);
			
			//按钮文本变化
			aniTextIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,2,Animation.RELATIVE_TO_SELF,-0.3f,
					Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,-0.15f);
			aniTextIn.setDuration(200);
			
			aniTextInEnd = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-0.3f,Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,-0.15f,Animation.RELATIVE_TO_SELF,0);
			aniTextInEnd.setDuration(200);
			
			// Chains the settle stage: when the slide-in ends, aniTextInEnd moves the text button
			// from (-0.3, -0.15) back to (0, 0).
			aniTextIn.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					btnText.startAnimation(aniTextInEnd);
					
				}
			});
			
			//键盘按钮变化
			aniImageIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,-0.15f,
					Animation.RELATIVE_TO_SELF,2,Animation.RELATIVE_TO_SELF,-0.3f);
			aniImageIn.setDuration(200);
			
			aniImageInEnd = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-0.15f,Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,-0.3f,Animation.RELATIVE_TO_SELF,0);
			aniImageInEnd.setDuration(200);
			
			aniImageIn.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					btnImage.startAnimation(aniImageInEnd);
					
				}
			});
			
			//定位变化
			aniCheckIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-2,Animation.RELATIVE_TO_SELF,0.3f,
					Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,-0.15f);
			aniCheckIn.setDuration(200);
			
			aniCheckInEnd = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.3f,Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,-0.15f,Animation.RELATIVE_TO_SELF,0);
			aniCheckInEnd.setDuration(200);
			
			aniCheckIn.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					btnCheck.startAnimation(aniCheckInEnd);
					
				}
			});
			
			//选择按钮变化
			aniStateIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0.15f,
					Animation.RELATIVE_TO_SELF,2,Animation.RELATIVE_TO_SELF,-0.3f);
			aniStateIn.setDuration(200);
			
			aniStateInEnd = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.15f,Animation.RELATIVE_TO_SELF,0,
					Animation.RELATIVE_TO_SELF,-0.3f,Animation.RELATIVE_TO_SELF,0);
			aniStateInEnd.setDuration(200);
			
			aniStateIn.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					btnState.startAnimation(aniStateInEnd);
					
				}
			});
			
		}
		// Each view gets its animation first and is then made visible, so the animation plays as
		// the view appears.
		layout.startAnimation(aniInsideIn);
		layout.setVisibility(View.VISIBLE);
		btnText.startAnimation(aniTextIn);
		btnText.setVisibility(View.VISIBLE);
		btnImage.startAnimation(aniImageIn);
		btnImage.setVisibility(View.VISIBLE);
		btnCheck.startAnimation(aniCheckIn);
		btnCheck.setVisibility(View.VISIBLE);
		btnState.startAnimation(aniStateIn);
		btnState.setVisibility(View.VISIBLE);
	}
	
	public void aniInsideOut(View layout,View btnText,View btnImage,View btnCheck,View btnState){
		if(aniInsideOut == null){
			aniInsideOut = new AnimationSet(false);
			
			Animation aniInsideOut01 = new AlphaAnimation(1,0);
			aniInsideOut01.setDuration(200);
			aniInsideOut.addAnimation(aniInsideOut01);
			
			Animation aniInsideIn02 = new ScaleAnimation(1,0,1,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1);
			aniInsideIn02.setDuration(200);
			aniInsideOut.addAnimation(aniInsideIn02);
			
			//按钮文本变化
			aniTextOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,2,
					Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
			aniTextOut.setDuration(200);
			
			//键盘按钮变化
			aniImageOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1,
					Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,2);
			aniImageOut.setDuration(200);
			
			//定位变化
			aniCheckOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-2,
					Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
			aniCheckOut.setDuration(200);
			
			//选择按钮变化
			aniStateOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1,
					Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,2);
			aniStateOut.setDuration(200);
			
		}
		layout.startAnimation(aniInsideOut);
		layout.setVisibility(View.GONE);
		btnText.startAnimation(aniTextOut);
		btnText.setVisibility(View.INVISIBLE);
		btnImage.startAnimation(aniImageOut);
		btnImage.setVisibility(View.INVISIBLE);
		btnCheck.startAnimation(aniCheckOut);
		btnCheck.setVisibility(View.INVISIBLE);
		btnState.startAnimation(aniStateOut);
		btnState.setVisibility(View.INVISIBLE);
	}
	
	public void aninImageOut(){
		
	}
	
	public void aniOutsideIn(View image){
		if(aniOutsideIn == null){
			// Turns from -180 to 0 degrees about the bottom centre, so the image swings up into
			// place over 250 ms.
			aniOutsideIn = new RotateAnimation(-180,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1);
			aniOutsideIn.setDuration(250);
		}
		image.startAnimation(aniOutsideIn);
		image.setVisibility(View.VISIBLE);
	}
	
	public void aniOutsideOut(View image){
		if(aniOutsideOut == null){
			// Exact reverse of aniOutsideIn but shorter, 200 ms, with no start delay.
			aniOutsideOut = new RotateAnimation(0,-180,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1);
			aniOutsideOut.setDuration(200);
			aniOutsideOut.setStartOffset(0);
		}
		image.startAnimation(aniOutsideOut);
		image.setVisibility(View.GONE);
	}
	
}
