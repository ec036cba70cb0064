package com.beyond;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvorix.purchase.PurchaseActivity;

public class BeyondActivity extends PurchaseActivity {

	// 다이얼로그를 띄울 현재 액티비티
	public static Context context = null;

	// true 이면 뒤로가기를 앱이 처리하고, false 이면 게임이 처리한다.
	public static boolean isAppHandleReturnKey = true;

	// 게임과 앱의 각 부분이 보내는 메시지는 모두 현재 액티비티의 onReciveUserEvent 로 간다.
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (context != null)
				((BeyondActivity) context).onReciveUserEvent(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	@Override
	public void onBackPressed() {
		if (isAppHandleReturnKey)
			finish();
	}

	public void onReciveUserEvent(Message msg) {
	}

	@Override
	public void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}
}
