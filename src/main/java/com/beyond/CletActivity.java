/*
 * Builds the activity's root FrameLayout and loads effect sounds from assets into a shared
 * SoundPool, then forwards each purchase result to the game runtime unless setNotBuyEvent(true)
 * turned that off. A subclass must call the two-argument onCreate from its own onCreate, because
 * the framework calls only the one-argument form.
 */
package com.beyond;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.IOException;

public class CletActivity extends BeyondActivity {

	// 게임 화면과 앱의 버튼, 배너가 올라가는 뷰 그룹
	public static FrameLayout vg = null;

	static SoundPool soundPool = null;

	private boolean notBuyEvent = false;

	public void onCreate(Bundle savedInstanceState, String[] effectSounds) {
		super.onCreate(savedInstanceState);
		vg = new FrameLayout(this);
		setContentView(vg);

		// 효과음은 assets 에서 읽어 둔다.
		soundPool = new SoundPool.Builder().setMaxStreams(effectSounds.length).build();
		for (String sound : effectSounds) {
			try {
				AssetFileDescriptor fd = getAssets().openFd(sound);
				soundPool.load(fd, 1);
				fd.close();
			} catch (IOException e) {
				// A sound that cannot be opened is logged and skipped, and the remaining sounds
				// still load.
				Log.e("CletActivity", "effect sound " + sound + ": " + e);
			}
		}
	}

	// true 이면 결제 결과를 게임에 보내지 않는다.
	public void setNotBuyEvent(boolean notBuyEvent) {
		this.notBuyEvent = notBuyEvent;
	}

	@Override
	public void setBuyEvent(int _event, int _item) {
		super.setBuyEvent(_event, _item);
		if (!notBuyEvent)
			handleSendUserEvent2(_event, _item, null);
	}

	// 앱 -> 게임
	public static void handleSendUserEvent2(int type, int value, Object obj) {
		GameRuntime.onUserEvent(type, value, obj);
	}
}
