/*
 * Parses a TextView's current text as HTML, removes every span (including link styling), then
 * paints the whole text in the view's default text color.
 */
package cn.garmevio.wblog.user.blogutil;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.widget.TextView;

public class TextViewHtmlUtil {
	public static final void cleanAnchor(final TextView tv) {
	  // Only the plain string is parsed, so spans already on the text are dropped before the HTML
	  // is read.
	  tv.setText(Html.fromHtml(tv.getText().toString()));
	  CharSequence text = tv.getText();

	  SpannableStringBuilder newStyleText = new SpannableStringBuilder(text);
	  // 清除已有样式

	  newStyleText.clearSpans();
	  // 设置自己的样式

	  newStyleText.setSpan(new CharacterStyle() {
	    @Override
	    public void updateDrawState(TextPaint ds) {
	      // The color is read at each draw, so a later change to the view's text colors still
	      // takes effect.
	      ds.setColor(tv.getTextColors().getDefaultColor());
	    }
	  }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	  tv.setText(newStyleText);
	}
}
