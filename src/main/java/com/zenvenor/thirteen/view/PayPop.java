/*
 * A full-screen PopupWindow for paying with coins, built from the pay_pop layout. One
 * caller-supplied listener gets clicks on the open-member, cancel and recharge views, so it
 * receives the clicked view and must branch on it. payMoney, myMoney and recharge are public so
 * callers can fill in or change those texts.
 */
package com.zenvenor.thirteen.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvenor.thirteen.R;

public class PayPop extends PopupWindow {

	private View mMenuView = null;
	private TextView openVip = null;// 开通会员
	public TextView payMoney = null;// 需要支付
	public TextView myMoney = null;// 我的金币
	public TextView recharge = null;// 金币充值
	private ImageView cancel;

	public PayPop(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pay_pop, null);
		openVip = (TextView) mMenuView.findViewById(R.id.open_vip);
		cancel=(ImageView)mMenuView.findViewById(R.id.cancel_pop);
		payMoney = (TextView) mMenuView.findViewById(R.id.pay_money);
		myMoney = (TextView) mMenuView.findViewById(R.id.my_money);
		recharge = (TextView) mMenuView.findViewById(R.id.recharge);

		// 设置按钮监听
		openVip.setOnClickListener(itemsOnClick);
		cancel.setOnClickListener(itemsOnClick);
		recharge.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x97000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听，触摸时销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touches that no child consumes land here and close the popup. Clicks on the
				// three listened views are handled by those views and still reach the caller.
				dismiss(); // 销毁弹出框
				return true;
			}
		});

	}
}
