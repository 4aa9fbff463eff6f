/*
 * Once inflation is done, one shared listener is attached to every RadioButton in the layout tree,
 * at any depth. It remembers the checked id, unchecks the previously checked button through
 * findViewById, then reports the new id. Only buttons present at inflation are watched, and each
 * needs its own id.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit in nested rows: checking one unchecks the others.
 */
public class MyRadioGroup extends LinearLayout {
    private OnCheckedChangeListener listener;
    private int checkedId = View.NO_ID;
    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecking, including the setChecked(false) below, calls this listener again with
            // isChecked false; returning here stops that recursion.
            if (!isChecked || button.getId() == checkedId) {
                return;
            }
            // Kept before checkedId is overwritten so the old button can still be found.
            int previous = checkedId;
            checkedId = button.getId();
            // NO_ID only before the first check, when there is nothing to uncheck.
            if (previous != View.NO_ID) {
                ((RadioButton) findViewById(previous)).setChecked(false);
            }
            if (listener != null) {
                listener.onCheckedChanged(MyRadioGroup.this, checkedId);
            }
        }
    };

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watch(this);
    }

    /**
     * Recurses into nested groups so that buttons in inner rows are watched too.
     */
    private void watch(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(childListener);
            } else if (child instanceof ViewGroup) {
                watch((ViewGroup) child);
            }
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }
}
