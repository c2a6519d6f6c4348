/*
 * Adds nothing to EditText; it only provides the constructor that the layout inflater calls with
 * the XML attributes.
 */
package com.veldevo.undeadfactory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of EditTextActivity's layout.
 */
public class MyEditText extends EditText {
    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
