/*
 * Detects the soft keyboard from global layout changes of a root view and shows or hides a bottom
 * panel accordingly. All state is static and shared: the last hidden height, a flag that keeps the
 * panel visible, and a single callback fired while the keyboard is open. setDisLayoutLintener
 * replaces that callback for every listener already registered. The measured height is also copied
 * into PosterEditActivity.keyHeight.
 */
package com.zenvenor.thirteen.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zenvenor.thirteen.activity.PosterEditActivity;

public class KeyboardUtil {


    /**
     * 底部面板常显标志
     */
    public static boolean SHOW_BOTTOM_PAN_TAG = false;
    /**
     * 不可见的 Root 布局区域
     */
    public static int rootInvisibleHeight;
    public static DisLayoutLintener disLayoutLintener;

    /**
     * 代码实现监听键盘显示的主要实现方法
     *
     * @param context   context
     * @param root      involved layout root
     * @param targetKey involved key board (target key view)
     */


    public static void controlKeyboardLayout(final Context context, final View root, final View targetKey) {
        // Each call adds another listener and none is removed here. Calling this twice on one root
        // runs both listeners on every layout pass.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                // This is the part of the root view below the visible frame. A root height of 1920
                // with a visible bottom of 1200 gives 720, which is taken as keyboard shown; 0
                // means hidden.
                rootInvisibleHeight = root.getRootView().getHeight() - r.bottom;
                if (rootInvisibleHeight > 0) {
                    // Only positive values are copied, so keyHeight keeps its last positive value
                    // once the height drops back to 0.
                    PosterEditActivity.keyHeight = rootInvisibleHeight;
                }
                //如果大于100，则显示键盘，并在底部加上（布局的高度一定要相同才可以衔接上）
                if (rootInvisibleHeight > 100) {
                    // 软件盘弹出的时候
                    if (disLayoutLintener != null) {
                        disLayoutLintener.disLayout();
                    }
                    targetKey.setVisibility(View.VISIBLE);
                } else {
                    // With the keyboard closed, the panel stays visible only while
                    // SHOW_BOTTOM_PAN_TAG is true.
                    if (SHOW_BOTTOM_PAN_TAG) {
                        targetKey.setVisibility(View.VISIBLE);
                    } else {
                        targetKey.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public static void setDisLayoutLintener(DisLayoutLintener lintener) {
        KeyboardUtil.disLayoutLintener = lintener;

    }

    public interface DisLayoutLintener {
        void disLayout();
    }


}
