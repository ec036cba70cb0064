package com.cyvevo.shadowninja;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * A button over the game; a tap sends a copy of its message to the handler, since a Message can be
 * sent only once.
 */
public class MyButton extends ImageButton {

	private Handler handler;
	private Message message;

	public MyButton(Context context, Handler handler, Message message) {
		super(context);
		this.handler = handler;
		this.message = message;
		setVisibility(View.GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyButton.this.handler.sendMessage(Message.obtain(MyButton.this.message));
			}
		});
	}

	// 그룹의 x, y 위치에 붙인다. show(true) 전까지는 숨겨져 있다.
	public void setLayout(ViewGroup group, Drawable drawable, int x, int y) {
		setImageDrawable(drawable);
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(x, y, 0, 0);
		group.addView(this, params);
	}

	public void show(boolean bShow) {
		setVisibility(bShow ? View.VISIBLE : View.GONE);
	}
}
