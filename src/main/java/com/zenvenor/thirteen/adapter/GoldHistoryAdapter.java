/*
 * Fills a list of gold bills from the list it is given, inflating item_gold_history only when no
 * recycled row is passed in.
 */
package com.zenvenor.thirteen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.bean.GoldHistory;

import java.util.List;

/**
 * 金币历史记录: one row per bill, what it was, its date and the gold it added or took.
 */
public class GoldHistoryAdapter extends BaseAdapter {
    private List<GoldHistory.DataBean.ListBean> mData;
    private Context mContext;

    public GoldHistoryAdapter(List<GoldHistory.DataBean.ListBean> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated only without a recycled one; each bind then overwrites all three
        // texts, so nothing of a previous bill remains.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_gold_history, null);
        }
        GoldHistory.DataBean.ListBean bill = mData.get(i);
        ((TextView) view.findViewById(R.id.tv_history_name)).setText(bill.getName());
        ((TextView) view.findViewById(R.id.tv_history_time)).setText(bill.getCreate_date());
        ((TextView) view.findViewById(R.id.tv_history_num)).setText((bill.getNum() > 0 ? "+" : "") + bill.getNum());
        return view;
    }
}
