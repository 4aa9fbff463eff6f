package com.zenvenor.thirteen.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * A text of a poster template, editable in place, starting at the template's font size (px).
 */
public class CustomEditView extends EditText {

    public CustomEditView(Context context, float textSizePx) {
        super(context);
        // COMPLEX_UNIT_PX keeps the template's size exactly; the one-argument setTextSize would
        // read the same number as sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
    }
}
