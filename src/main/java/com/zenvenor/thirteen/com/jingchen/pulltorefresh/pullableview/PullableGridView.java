package com.zenvenor.thirteen.com.jingchen.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that tells a pull-to-refresh layout whether it is at its top or at its end.
 */
public class PullableGridView extends GridView implements Pullable {

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        // -1 asks about scrolling up: once the grid can't go further up it is at its top, and a
        // pull down may start.
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        // 1 asks about scrolling down: true once the last row is fully in view.
        return !canScrollVertically(1);
    }

    @Override
    public void loadMoreComplate() {
    }
}
