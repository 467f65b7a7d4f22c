package app.text;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds styled text piece by piece: each setter styles the piece appended last. Colours are
 * resource ids, resolved once a TextView is known (setClickSpan).
 */
public class SpanBuilder extends SpannableStringBuilder {
    private int pieceStart;
    private TextView view;
    private final List<int[]> pendingColors = new ArrayList<>();

    public static SpanBuilder create() {
        return new SpanBuilder();
    }

    public SpanBuilder append(String text) {
        pieceStart = length();
        super.append(text);
        return this;
    }

    public SpanBuilder setForegroundColor(int colorRes) {
        pendingColors.add(new int[]{pieceStart, length(), colorRes});
        applyColors();
        return this;
    }

    /** The finished text, its colours applied. */
    public SpanBuilder build() {
        applyColors();
        return this;
    }

    public SpanBuilder setColor(int colorRes) {
        return setForegroundColor(colorRes);
    }

    /** Makes the last piece clickable in textView (which gets link movement). */
    public SpanBuilder setClickSpan(TextView textView, ClickableSpan span) {
        view = textView;
        setSpan(span, pieceStart, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        applyColors();
        return this;
    }

    private void applyColors() {
        if (view == null) {
            return;
        }
        for (int[] c : pendingColors) {
            setSpan(new ForegroundColorSpan(view.getResources().getColor(c[2])), c[0], c[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        pendingColors.clear();
    }
}
