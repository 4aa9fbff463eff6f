/*
 * Lists purchasable membership plans, each showing a price in yuan, an alternative coin price and
 * a number of days, with a checkbox used to allow one choice at a time. The chosen index is kept
 * in a preference under the key "position" through XmlKey rather than in the adapter.
 * getTicketInfo reads the selection from there, defaulting to 0 when nothing is stored.
 */
package com.zenvenor.thirteen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.bean.GoodsList.DataBean.GoodsBean;
import com.zenvenor.thirteen.util.XmlKey;

import java.util.List;

public class HuiYuanAdapter extends BaseAdapter {

	private Context mContext;
	private List<GoodsBean> mData;
	private int tempPosition = -1;

	public HuiYuanAdapter(Context mContext, List<GoodsBean> mData) {
		this.mContext = mContext;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData==null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int postion) {
		return mData.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(final int postion, View convertView,
                        ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_huiyuan, null);
			holder = new ViewHolder();
			holder.mTextViewAmount=(TextView) convertView.findViewById(R.id.tv_item_huiyuan_amount);
			holder.mTextViewNum=(TextView) convertView.findViewById(R.id.tv_item_huiyuan_num);
			holder.mTextViewWorth=(TextView) convertView.findViewById(R.id.tv_item_huiyuan_worth);
			holder.mCheckBox=(CheckBox) convertView.findViewById(R.id.cb_item_huiyuan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GoodsBean goodsBean=mData.get(postion);
		holder.mTextViewAmount.setText(mData.get(postion).getAmount()+"元");
		holder.mTextViewWorth.setText("(或"+mData.get(postion).getWorth()+"金币)");
		holder.mTextViewNum.setText(mData.get(postion).getNum()+"天");
		holder.mCheckBox.setChecked(mData.get(postion).isCheck());
		holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckBox checkBox=(CheckBox)view;
				// The tapped item takes the box's new state. The stored index is then read before
				// the new one is written: with 0 stored, tapping item 2 saves 2, unchecks item 0
				// and refreshes. Tapping the stored item again only unchecks it and leaves the
				// preference unchanged.
				goodsBean.setCheck(checkBox.isChecked());
				//让一次只能选择一个
				int temPosition=XmlKey.getXmlKey().getIntPreference(mContext,"position",0);
				XmlKey.getXmlKey().putIntPreference(mContext,"position",postion);
				if(postion!=temPosition){
					mData.get(temPosition).setCheck(false);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}
	class ViewHolder {
		private TextView mTextViewAmount;
		private TextView mTextViewNum;
		private TextView mTextViewWorth;
		private CheckBox mCheckBox;
	}

	public  GoodsBean getTicketInfo() {
		// Returns null for a missing or empty list; otherwise it returns the item at the stored
		// index, whether or not its box is still checked.
		if (mData==null || mData.size() == 0 ) {
			return null;
		}
		int position=XmlKey.getXmlKey().getIntPreference(mContext,"position",0);
		GoodsBean goodsBean = mData.get(position);
		return goodsBean;
	}
}
