/*
 * Makes links in a TextView clickable with a custom colour and can put an image in front of the
 * text. The span paints its text in a fixed colour with no underline and passes its stored URL to
 * a Callback when tapped. The static helper parses the view's current text as HTML and colours all
 * of it in the view's default text colour. It then overlays one of these spans on each URLSpan
 * range, which makes the links clickable.
 */
package cn.garmevio.blog.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class TextViewLinkSpan extends ClickableSpan {

	private Context ctx;
	private String url;
	private Callback callback;
	public TextViewLinkSpan(Context ctx, String url, Callback callback) {
		this.ctx = ctx;
		this.url=url;
		this.callback=callback;
	}
	
	public void updateDrawState(TextPaint ds) {
		// Opaque ARGB colour. super is not called, so the default link colour and underline are
		// never applied.
		ds.setColor(0xff376c8b);
		ds.setUnderlineText(false);
	}
	@Override
	public void onClick(View v) {
		callback.onClick(ctx, url);
	}
	
	/**
	 * The TextView's current text is read as HTML. face is a drawable resource id, and 0 means no
	 * image is added.
	 */
	public static final void addLinkClickListener(final Context ctx,final TextView tv,int face,String faceTag,final Callback callback){
		String srcStr=tv.getText().toString();
		Spanned spd=Html.fromHtml(srcStr);
		CharSequence text=spd;
		final int end=text.length();
		// Without LinkMovementMethod, taps on a ClickableSpan in a TextView are not delivered to
		// onClick.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableStringBuilder newStyleText=new SpannableStringBuilder(text);
		// Drops every span copied from the parsed HTML, so link ranges have to be read from spd
		// below rather than from newStyleText.
		newStyleText.clearSpans();
		newStyleText.setSpan(new CharacterStyle() {
			
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(tv.getTextColors().getDefaultColor());
			}
		}, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(text instanceof Spannable){
            Spannable sp= (Spannable) spd;
            final URLSpan[] urls=sp.getSpans(0, end, URLSpan.class);
            for(URLSpan url:urls){
            	TextViewLinkSpan myURLSpan=new TextViewLinkSpan(ctx, url.getURL(),callback);
            	// The offsets from spd fit newStyleText because both hold the same characters at
            	// this point.
            	newStyleText.setSpan(myURLSpan,sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
		}
		if (face!=0) {
			Html.ImageGetter imageGetter=new Html.ImageGetter() {
				
				@Override
				public Drawable getDrawable(String source) {
					// source is the decimal resource id written into the img tag below, for
					// example the src '2130837504' gives id 2130837504.
					int id=Integer.parseInt(source);
					Drawable d=ctx.getResources().getDrawable(id);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					return d;
				}
			};
			
			// Removes the mood tag faceTag wherever it stands, and puts two spaces and the image
			// at index 0.
			int at=newStyleText.toString().indexOf(faceTag);
			// Because the image is inserted at 0 after the spaces, it ends up before them. For
			// example, "[a] hi" with faceTag "[a]" becomes " hi", then "   hi", and finally the
			// image followed by "   hi".
			newStyleText.delete(at, at+faceTag.length()).insert(0, "  ");
			newStyleText.insert(0,Html.fromHtml("<img src='"+face+"'/>", imageGetter, null));
		}
		
		tv.setText(newStyleText);
	}
	public interface Callback{
		public void onClick(Context ctx, String url);
	}
}
