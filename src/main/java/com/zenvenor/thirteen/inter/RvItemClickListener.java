package com.zenvenor.thirteen.inter;

import android.view.View;

/**
 * Click callbacks for list items. position identifies the item the click came from.
 */
public interface RvItemClickListener {

    /**
     *  子控件的监听事件，这种情况暂未做详尽考虑
     * @param view
     * @param position
     */
     void onItemSubViewClick(View view, int position);

    /**
     * Item的单击监听事件
     * @param view
     * @param position
     */
     void onItemClick(View view, int position);

    /**
     * Item的长按监听事件
     * @param view
     * @param position
     */
     void onItemLongClick(View view, int position);
}
