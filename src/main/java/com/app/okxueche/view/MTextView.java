package com.app.okxueche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for the coach's styled service text; the colour and size set before setMText apply.
 */
public class MTextView extends TextView {

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the styled (HTML) text. */
    public void setMText(CharSequence text) {
        setText(text);
    }
}
