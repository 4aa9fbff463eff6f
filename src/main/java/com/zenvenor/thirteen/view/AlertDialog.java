/*
 * Wraps an Android Dialog built from a custom layout into a configurable alert. The constructor
 * inflates the layout, shows the dialog at once and keeps its child views, and the setters then
 * change text, visibility and input rules on those kept views. Buttons are created in code and
 * added to one container, so their order depends on the order of the add calls. The flag
 * isSendFlower, set by setFlowerLayout and showTextEdTv, is read only when a negative button is
 * built, so those calls belong before setNegativeButton. Callers read typed input back through
 * getEditText or getEdTvText and close the dialog with dismiss.
 */
package com.zenvenor.thirteen.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zenvenor.thirteen.R;

public class AlertDialog {
	TextView titleView;
	TextView errorTv, my_flower_tv;
	TextView messageView;
	EditText editText;
	EditText textEdTv;
	LinearLayout buttonLayout;
	Dialog ad;
	private boolean isSendFlower = false;
	View sendFlowerView ;

	Context context;

	public AlertDialog(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.alertdialog, null);
		ad = new Dialog(context);
		ad.setCanceledOnTouchOutside(false);
		ad.setCancelable(false);
		ad.setContentView(view);
		// The dialog is shown here, inside the constructor, so it is already on screen before any
		// setter runs, and every later change updates a visible dialog.
		ad.show();
		Window window = ad.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));// 用于消除白色
		// 用于解决去掉分隔线
		int dividerID = 0;

		try {
			// getIdentifier returns 0 when no such platform id exists. findViewById then finds
			// nothing, the null check skips the recolor, and any exception is only logged so
			// construction goes on.
			dividerID = context.getResources().getIdentifier("android:id/titleDivider", null, null);
			View divider = ad.findViewById(dividerID);
			if (divider != null) {
				divider.setBackgroundColor(Color.TRANSPARENT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		titleView = (TextView) view.findViewById(R.id.title);
		messageView = (TextView) view.findViewById(R.id.message);
		buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
		editText = (EditText) view.findViewById(R.id.count_et);
		textEdTv = (EditText) view.findViewById(R.id.edit_tv);
		my_flower_tv = (TextView) view.findViewById(R.id.my_flower_tv);
		sendFlowerView = view.findViewById(R.id.send_flower_layout);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessage(int resId) {
		messageView.setText(resId);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	/**
	 * 以HTML格式设置消息
	 *
	 * @param message
	 */
	public void setMessage1(String message) {
		// Html.fromHtml parses the string as HTML markup, so tags in the message are rendered
		// rather than shown as text.
		messageView.setText(Html.fromHtml(message));
	}

	public void setEditTextNumberType() {
		// Replaces the whole input type of the count field with this raw value. It does not add to
		// flags set earlier.
		editText.setInputType(2);
	}

	public void setEditTextPasswordType() {
		editText.setInputType(129);
	}

	public void setOneButton() {
	}

	public void setMessageLeft() {
		messageView.setGravity(Gravity.LEFT);
	}

	public void setFlowerLayout() {
		titleView.setVisibility(View.GONE);
		messageView.setVisibility(View.GONE);
		sendFlowerView.setVisibility(View.VISIBLE);
		// setFilters replaces any filters already on the count field, so input there is capped at
		// 4 characters; for example, a fifth typed digit is rejected.
		editText.setFilters(new InputFilter[] { new LengthFilter(4) });
		isSendFlower = true;
	}

	public void setEditTextHint(String hint) {
		// Hint and content go to the edit_tv field, which getEdTvText reads, not to the count
		// field that getEditText reads.
		textEdTv.setHint(hint);
	}
	
	public void setEditTextContent(String content) {
		textEdTv.setText(content);
	}

	public void showTextEdTv() {
		textEdTv.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.GONE);
		sendFlowerView.setVisibility(View.GONE);
		isSendFlower = true;
	}

	public String getEditText() {
		// Reads the count field and returns an empty string when nothing was typed.
		return editText.getText().toString();
	}

	public String getEdTvText() {
		return textEdTv.getText().toString();
	}

	public boolean isShowing() {
		return ad.isShowing();
	}

	public void setPositiveButton(String text, final View.OnClickListener listener) {
		Button button = new Button(context);
		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Every button here gets weight 1, so buttons in the container share its spare space
		// equally.
		llp.weight = 1;
		button.setLayoutParams(llp);
		button.setBackgroundResource(R.drawable.dialog_left);
		button.setText(text);
		button.setTextSize(16);
		button.setTextColor(context.getResources().getColor(R.color.text_black));
		button.setOnClickListener(listener);
		// Appended at the end, so a positive button added after a negative one lands after it.
		buttonLayout.addView(button);
	}

	public void setNegativeButton(String text, final View.OnClickListener listener) {
		Button button = new Button(context);
		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llp.weight = 1;
		button.setLayoutParams(llp);
		button.setBackgroundResource(R.drawable.dialog_right);
		button.setText(text);
		if (isSendFlower) {
			button.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			button.setTextColor(context.getResources().getColor(R.color.text_black));
		}
		button.setTextColor(context.getResources().getColor(R.color.text_black));
		button.setTextSize(16);
		button.setOnClickListener(listener);
		// When children exist, the button is inserted at index 1 with a 1px left margin. For
		// example, positive then negative gives [positive, negative], and positive, positive,
		// negative gives [positive, negative, positive]. With no children it becomes the first
		// child and gets no margin.
		if (buttonLayout.getChildCount() > 0) {
			llp.setMargins(1, 0, 0, 0);
			button.setLayoutParams(llp);
			buttonLayout.addView(button, 1);
		} else {
			button.setLayoutParams(llp);
			buttonLayout.addView(button);
		}
	}

	public void dismiss() {
		ad.dismiss();
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void setTitleSize(int size) {
		titleView.setTextSize(size);
	}

	public void setMessageColor(int color) {
		messageView.setTextColor(color);
	}

	public void setMessageSize(int size) {
		messageView.setTextSize(size);
	}

	public void setPositiveButtonMy(String text, final View.OnClickListener listener) {
		Button button = new Button(context);
		// Width 0 with weight 1 leaves this button's share of the width to the weight alone,
		// unlike the MATCH_PARENT width used in setPositiveButton.
		LayoutParams llp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		llp.weight = 1;
		button.setLayoutParams(llp);
		button.setBackgroundResource(R.drawable.bottomnormal);
		button.setText(text);
		button.setTextSize(14);
		button.setOnClickListener(listener);
		buttonLayout.addView(button);
	}

	public void setNegativeButtonMy(String text, final View.OnClickListener listener) {
		Button button = new Button(context);
		LayoutParams llp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		llp.weight = 1;
		button.setLayoutParams(llp);
		button.setBackgroundResource(R.drawable.bottomnormal);
		button.setText(text);
		button.setTextColor(context.getResources().getColor(R.color.red));
		button.setTextSize(14);
		button.setOnClickListener(listener);
		if (buttonLayout.getChildCount() > 0) {
			llp.setMargins(1, 0, 0, 0);
			button.setLayoutParams(llp);
			buttonLayout.addView(button, 1);
		} else {
			button.setLayoutParams(llp);
			buttonLayout.addView(button);
		}
	}

}
