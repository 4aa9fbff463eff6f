/*
 * Shows purchasable gold packages as recycled rows with count, name and price, and highlights the
 * row whose index equals clickTemp. setSeclection changes which row gets the selected background
 * on its next bind.
 */
package com.zenvenor.thirteen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.bean.GoodsList;

import java.util.List;

public class PayGoldAdapter extends BaseAdapter {
    private Context mContext;
    private List<GoodsList.DataBean.GoodsBean> mData;
    /**
     * Index of the selected row; -1 matches no position, so no row is highlighted at first.
     */
    private int clickTemp = -1;


    public PayGoldAdapter(Context mContext, List<GoodsList.DataBean.GoodsBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }


    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_dialog_buygold, null);
            holder = new ViewHolder();
            holder.mTextViewGoldNum = (TextView) view.findViewById(R.id.tv_popwwindow_goldnum);
            holder.mTextViewGoldPrice = (TextView) view.findViewById(R.id.tv_popwwindow_price);
            holder.mLinearLayout = (LinearLayout) view.findViewById(R.id.li_item_dialog);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.mTextViewGoldNum.setText(mData.get(i).getNum() + mData.get(i).getName());
        holder.mTextViewGoldPrice.setText("售价 ：" + mData.get(i).getAmount() + "元");

        // The background is set in both branches, because a recycled view would otherwise keep the
        // previous row's highlight.
        if (clickTemp == i) {
            holder.mLinearLayout.setBackgroundResource(R.drawable.gold_pay_select);
        } else {
            holder.mLinearLayout.setBackgroundResource(R.drawable.gold_pay_unselect);
        }
        return view;
    }

    /**
     * This only records the index; rows redraw with the new background once the adapter refreshes,
     * such as after notifyDataSetChanged.
     */
    public void setSeclection(int position) {
        clickTemp = position;
    }

    class ViewHolder {
        private TextView mTextViewGoldNum;
        private TextView mTextViewGoldPrice;
        private LinearLayout mLinearLayout;
    }
}
