package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The editor's bottom area: one page per slot (0 the main menu, then each panel's own); it shows the current
 * slot's page only.
 */
public class BottomGallery extends FrameLayout {
    private final SparseArray<View> pages = new SparseArray<>();
    /**
     * This starts at 0, so slot 0 (the main menu) shows until another slot is chosen.
     */
    private int current;

    public BottomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The page of that slot. */
    public void setObjectForPosition(View page, int position) {
        pages.put(position, page);
        // A page set later shows at once only if its slot is the current one.
        page.setVisibility(position == current ? VISIBLE : GONE);
    }

    public void setCurrentItem(int position) {
        current = position;
        for (int i = 0; i < pages.size(); i++) {
            // If no page is set for the current slot, every page is hidden.
            pages.valueAt(i).setVisibility(pages.keyAt(i) == position ? VISIBLE : GONE);
        }
    }

    public int getCurrentItem() {
        return current;
    }
}
