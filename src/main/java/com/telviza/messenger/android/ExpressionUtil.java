package com.telviza.messenger.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows the emoticon tokens of a message ("#@fNNN") as the pictures R.drawable.fNNN. */
class ExpressionUtil {
	static SpannableString getExpressionString(Context context, String text, String regex) {
		SpannableString s = new SpannableString(text);
		Matcher m = Pattern.compile(regex).matcher(text);
		while (m.find()) {
			String name = m.group().substring(2);
			int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (id == 0)
				continue;
			Drawable d = context.getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			s.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}
}
