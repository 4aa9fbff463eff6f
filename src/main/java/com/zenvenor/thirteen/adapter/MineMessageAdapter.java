/*
 * Turns a list of MessageBean entries into rows showing title and date; MineUseActivity uses it
 * for the how-to-use entries. It holds the caller's list itself, so additions show after
 * notifyDataSetChanged.
 */
package com.zenvenor.thirteen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.bean.MessageBean;

import java.util.List;

/**
 * 消息列表: one row per message, its title and date.
 */
public class MineMessageAdapter extends BaseAdapter {
    private Context mContext;
    private List<MessageBean.DataBean.ListBean> mList;

    public MineMessageAdapter(Context context, List<MessageBean.DataBean.ListBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against parent without attaching gives the row the parent's layout params,
            // while the ListView does the attaching itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
        }
        // Both texts are set on each bind, so a recycled row shows nothing of its previous entry.
        MessageBean.DataBean.ListBean item = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_message_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_message_time)).setText(item.getCreate_date());
        return convertView;
    }
}
