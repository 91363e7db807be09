/*
 * A LinearLayout that fills two child TextViews with HTML strings from resources and sends taps on
 * their links to a listener. onFinishInflate looks up the sign_in and learn_more children, turns
 * on link movement and passes each string through setTextViewHTML. setTextViewHTML parses the HTML
 * and has makeLinkClickable swap every URLSpan for a ClickableSpan, which calls the
 * OnLinkClickListener with the link's URL and is drawn without an underline. Missing children are
 * skipped, and the listener can be set before or after inflation because it is read only when a
 * link is tapped.
 */
package ua.raldaria.isadandroid.library;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.raldaria.isadandroid.R;

/**
 * custom view which displays some html info for SignIn and LearnMore
 */
public class LibraryInfoView extends LinearLayout {

    /**
     * Receives the URL of the tapped link; the view does nothing else with that URL.
     */
    public interface OnLinkClickListener {
        public void onClick(String url);
    }

    /**
     * May be null, in which case taps on links do nothing.
     */
    private OnLinkClickListener _onLinkClickListener;

    private TextView _signInTextView;
    private TextView _learnMoreTextView;

    public LibraryInfoView(Context context) {
        super(context);
    }

    public LibraryInfoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public LibraryInfoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
        _onLinkClickListener = onLinkClickListener;
    }

    @Override
    protected void onFinishInflate() {
        _signInTextView = (TextView)findViewById(R.id.sign_in);
        if (_signInTextView != null) {
            // LinkMovementMethod is what makes the ClickableSpans respond to taps; without it the
            // text would only be displayed.
            _signInTextView.setMovementMethod(LinkMovementMethod.getInstance());
            String text = getResources().getString(R.string.library_info_sign_in);
            setTextViewHTML(_signInTextView, text);
        }

        _learnMoreTextView = (TextView)findViewById(R.id.learn_more);
        if (_learnMoreTextView != null) {
            _learnMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());
            String text = getResources().getString(R.string.library_info_learn_more);
            setTextViewHTML(_learnMoreTextView, text);
        }
    }

    protected void setTextViewHTML(TextView textView, String html)
    {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Collects every link span that Html.fromHtml produced across the whole parsed text.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(final URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        textView.setText(strBuilder);
    }

    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        // The replacement reuses the original span's start, end and flags, so it covers exactly
        // the same text.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                if (_onLinkClickListener != null)
                    _onLinkClickListener.onClick(span.getURL());
            }

            public void updateDrawState(TextPaint ds)
            {
                // The superclass sets the default link color and underline, and the next line then
                // removes only the underline.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // Removing the URLSpan leaves the ClickableSpan as the only link on that text, so a tap
        // reaches the listener instead of opening the URL.
        strBuilder.removeSpan(span);
    }
}
