/*
 * Builds SpannableStrings that style a whole string, or the first occurrence of a substring in a
 * TextView's or Button's current text. Each setter reads the view's text as a plain String, wraps
 * it in a new SpannableString with one span per target and sets it back, so any spans already on
 * the view's text are dropped. Every target must occur in the text, since indexOf returning -1
 * makes the span start negative and setSpan then throws IndexOutOfBoundsException.
 */
package cn.jaltavia.android.mainapp.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.widget.Button;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.base.HongBoxApplication;

/** 富文本工具类  */
public class SpannableTextUtils {
	/**
	 * 给TextView中的所需要的文字加上所需要的样式
	 * @param txt
	 * @param style
	 * @return
	 */
	public static SpannableString getColorfulText(Context context,String txt, int style) {
		SpannableString spanString = new SpannableString(txt);
		TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(
				context, style);
		// The span runs from 0 to the length, so the style covers the whole string; style is a
		// style resource id.
		spanString.setSpan(textAppearanceSpan, 0, txt.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
	
	/**
	 * 给TextView中的所需要的文字加上所需要的颜色
	 * @param txt
	 * @param color
	 * @return
	 */
	public static SpannableString getColorText(Context context,String txt, int color) {
		SpannableString spanString = new SpannableString(txt);
		// color is a color resource id resolved through the context, not an ARGB value.
		spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), 0, txt.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
	
	/**
	 * 设置点击文本
	 * 
	 * @param textView
	 *            需要设置文本的textview
	 * @param clickString
	 *            点击文本
	 * @param clickableSpan
	 *            点击事件
	 */
	public static void setOnclickLis(TextView textView, String clickString, ClickableSpan clickableSpan) {
		String tvString = textView.getText().toString();
		int indexStart = tvString.indexOf(clickString);
		SpannableString spannableString = new SpannableString(tvString);
		// Example: text Agree to Terms with clickString Terms gives start 9 and end 14.
		// LinkMovementMethod is what lets the ClickableSpan receive taps.
		spannableString.setSpan(clickableSpan, indexStart, clickString.length() + indexStart,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannableString);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 设置文本样式
	 * 
	 * @param textView
	 *            需要设置样式的textview
	 * @param styleString
	 *            需要改变样式的文本
	 * @param styleRes
	 *            样式资源文件
	 */
	public static void setTextStyle(TextView textView, String styleString, int styleRes) {
		String tvString = textView.getText().toString();
		int indexStart = tvString.indexOf(styleString);
		SpannableString spannableString = new SpannableString(tvString);
        // The style resource is resolved with the application context, not the view's context.
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(
                HongBoxApplication.getInstance(), styleRes);
		spannableString.setSpan(textAppearanceSpan, indexStart, styleString.length() + indexStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannableString);
	}
	
	/**
	 * 设置文本样式
	 * 
	 * @param textView
	 *            需要设置样式的textview
	 * @param styleString
	 *            需要改变样式的文本
	 * @param styleRes
	 *            样式资源文件
	 */
	public static void setTextStyle(TextView textView, int styleRes, String ... styleString) {
		String tvString = textView.getText().toString();
		SpannableString spannableString = new SpannableString(tvString);
		// Each string gets its own span at its first occurrence; passing the same string twice
		// puts two spans on the same range.
		for (int i = 0; i < styleString.length; i++) {
			int indexStart = tvString.indexOf(styleString[i]);
			TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(
					HongBoxApplication.getInstance(), styleRes);
			spannableString.setSpan(textAppearanceSpan, indexStart, styleString[i].length() + indexStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spannableString);
	}
	
	/**
	 * 设置文本乘以某个数的字体大小
	 * 
	 * @param mTVText
	 *            设置文本的textview
	 * @param styleString
	 *            需要设置的文本
	 * @param relative_big
	 *            相对大小(relative_big)
	 */
	public static void setTextRelativeSize(TextView mTVText, String styleString, float relative_big) {
		String tvString = mTVText.getText().toString();
		int indexStart = tvString.indexOf(styleString);
		SpannableString spanText = new SpannableString(mTVText.getText().toString());
		// relative_big multiplies the text size over the matched range, so 1.5 makes it half again
		// as large.
		spanText.setSpan(new RelativeSizeSpan(relative_big), indexStart, styleString.length() + indexStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTVText.setText(spanText);
	}
	
	/**
	 * 设置按钮文本乘以某个数的字体大小
	 * 
	 * @param button
	 *            设置文本的button
	 * @param styleString
	 *            需要设置的文本
	 * @param relative_big
	 *            相对大小(relative_big)
	 */
	public static void setButtonRelativeSize(Button button, String styleString, float relative_big) {
		String tvString = button.getText().toString();
		int indexStart = tvString.indexOf(styleString);
		SpannableString spanText = new SpannableString(button.getText().toString());
		// Same as setTextRelativeSize but on a Button's text.
		spanText.setSpan(new RelativeSizeSpan(relative_big), indexStart, styleString.length() + indexStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		button.setText(spanText);
	}
}
