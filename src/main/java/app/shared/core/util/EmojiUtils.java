package app.shared.core.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;

/**
 * Chat text (HTML: links come as URLSpans) with its emoji drawn a little larger than the letters
 * around them.
 */
public final class EmojiUtils {
    public static Spanned parse(String text, View target) {
        SpannableString spannable = new SpannableString(android.text.Html.fromHtml(text == null ? "" : text));
        for (int i = 0; i < spannable.length(); ) {
            int cp = Character.codePointAt(spannable, i);
            int end = i + Character.charCount(cp);
            if (Character.getType(cp) == Character.OTHER_SYMBOL && cp > 0x2000) {
                spannable.setSpan(new RelativeSizeSpan(1.2f), i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
        return spannable;
    }
}
