/*
 * A TextView whose font and three text colors come from XML attributes; it starts in the default
 * color, and callers switch among default, highlight and dark with the three setters.
 */
package ua.raldaria.isadandroid.library;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ua.raldaria.isadandroid.R;

public class CoverTextView extends TextView {

    private int _defaultColor;
    private int _highlightColor;
    private int _darkColor;

    public CoverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        processAttributes(context, attrs);
    }

    public CoverTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        processAttributes(context, attrs);
    }

    private void processAttributes(Context context, AttributeSet attrs) {
        Resources r = context.getResources();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverTextView);

        // attributes: 0 font, 1 default color, 2 highlight color, 3 dark color
        String fontName = a.getString(R.styleable.CoverTextView_font);
        // Without a font attribute the face is loaded from fonts/Roboto-Regular.ttf in the app's
        // assets.
        if(fontName == null) fontName = "Roboto-Regular";

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
        if(tf != null) {
            setTypeface(tf);
        }

        // Each color attribute is read as a resource id and resolved to a color, falling back to
        // the listed default resource when the attribute is absent.
        _defaultColor = r.getColor(a.getResourceId(R.styleable.CoverTextView_defaultColor, R.color.cover_text_default));
        _highlightColor = r.getColor(a.getResourceId(R.styleable.CoverTextView_highlightColor, android.R.color.holo_blue_bright));
        _darkColor = r.getColor(a.getResourceId(R.styleable.CoverTextView_darkColor, R.color.cover_text_dark));

        setDefaultColor();

        // Recycled only after all reads, because values cannot be taken from a recycled
        // TypedArray.
        a.recycle();
    }

    public void setDefaultColor() {
        setTextColor(_defaultColor);
    }

    public void setHighlightColor() {
        setTextColor(_highlightColor);
    }

    public void setDarkColor() {
        setTextColor(_darkColor);
    }

}
