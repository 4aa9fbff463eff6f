// Stand-in for CanRefreshLayout (com.canyinghao.canrefresh), a pull-to-refresh layout that no registry serves.
// A small working one around its content child: pulling down while the content is at its top asks the
// OnRefreshListener to refresh, pulling up while it is at its end asks the OnLoadMoreListener for more;
// refreshComplete / loadMoreComplete end them, and autoRefresh refreshes at once. It draws no header or footer.
package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class CanRefreshLayout extends FrameLayout {
    private static final int PULL = 120;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean busy;
    private float downY;

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** The look of the header and footer; there is none here. */
    public void setStyle(int headStyle, int footStyle) {
    }

    /**
     * Ignored here: this stub draws no footer, unlike the library's layout, which caps the footer
     * at this height.
     */
    public void setMaxFooterHeight(int height) {
    }

    public void autoRefresh() {
        if (refreshListener != null) {
            busy = true;
            refreshListener.onRefresh();
        }
    }

    public void refreshComplete() {
        busy = false;
    }

    public void loadMoreComplete() {
        busy = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !busy && getChildCount() > 0) {
            View content = getChildAt(0);
            float pulled = event.getY() - downY;
            if (pulled > PULL && !content.canScrollVertically(-1) && refreshListener != null) {
                busy = true;
                refreshListener.onRefresh();
            } else if (pulled < -PULL && !content.canScrollVertically(1) && loadMoreListener != null) {
                busy = true;
                loadMoreListener.onLoadMore();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
