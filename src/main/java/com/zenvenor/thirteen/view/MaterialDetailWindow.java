/*
 * A full-screen PopupWindow that shows one material's image and a download button whose label
 * depends on the type argument and on membership. The caller's listener gets clicks on the
 * download button and on the collect area, and touches that reach the content view itself dismiss
 * the window.
 */
package com.zenvenor.thirteen.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.ThirteenApplication;
import com.zenvenor.thirteen.bean.MaterialHttpBean;
import com.squareup.picasso.Picasso;

import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.x;

public class MaterialDetailWindow extends PopupWindow {
	private View mMenuView = null;
	private Button downloadBtn = null;
	private RelativeLayout collectLayout = null;
	private TextView collectTv = null;
	private ImageView source_iv = null;

	public MaterialDetailWindow(Context context, MaterialHttpBean bean, View.OnClickListener itemsOnClick, int type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.material_detail_window, null);
		downloadBtn = (Button) mMenuView.findViewById(R.id.download_btn);
		collectLayout = (RelativeLayout) mMenuView.findViewById(R.id.collect_layout);
		collectTv = (TextView) mMenuView.findViewById(R.id.collect_tv);
		source_iv = (ImageView) mMenuView.findViewById(R.id.source_iv);
		// 设置按钮监听
		downloadBtn.setOnClickListener(itemsOnClick);
		collectLayout.setOnClickListener(itemsOnClick);

		// A null or empty image path falls back to a bundled placeholder. Otherwise Picasso loads
		// the path appended to a fixed base address.
		if (!TextUtils.isEmpty(bean.getImage())) {
			Picasso.with(context).load("http://images.example:8080/13" + bean.getImage()).into(source_iv);
		} else {
			source_iv.setImageResource(R.mipmap.hot_default);
		}
		DbManager db = x.getDb(((ThirteenApplication)context.getApplicationContext()).getDaoConfig());
		SqlInfo sqlInfo = new SqlInfo();
		sqlInfo.setSql("select * from User");
		// Type 1 marks the item as downloaded, and type 2 reads the first row of the User table to
		// pick either the member label or the price. Any other type keeps the label from the
		// layout.
		if (type == 1) {
			downloadBtn.setText("已下载");
		} else if(type==2) {
			try {
				// If this lookup throws for any reason, the catch shows the price label, the same
				// as for a non-member. A worth of zero or less leaves the layout's label: worth 50
				// gives "50金币", while worth 0 changes nothing.
				if (db.findDbModelFirst(sqlInfo).getBoolean("isMember")) {
					downloadBtn.setText("会员免费下载");
				} else {
					if(bean.getWorth()>0){
					downloadBtn.setText(bean.getWorth() + "金币");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (bean.getWorth() > 0) {
					downloadBtn.setText(bean.getWorth() + "金币");
				}
			}
		}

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

				// Touches that no child view consumes reach this listener, which dismisses the
				// window and consumes the event. The button and collect area still handle their
				// own clicks.
				dismiss();
				return true;
			}
		});

	}

}
