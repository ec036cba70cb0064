/*
 * Drives the ShadowNinja activity under Robolectric and checks its ads, buttons, back key,
 * sharing, dialogs and billing through the messages the game would send. Each test registers a
 * fresh StandInBillingService for the store's billing bind intent before start() builds the
 * activity. Messages go through BeyondActivity.handler, and idle() then drains the paused main
 * looper so posted work and handler callbacks have run before anything is asserted. Outcomes are
 * read from Robolectric's log, toast, dialog and intent shadows, from the activity's private
 * preferences where receipts are kept, and from GameRuntime.received, which records app-to-game
 * events as strings such as "3,0".
 */
package com.cyvevo.shadowninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.vending.billing.StandInBillingService;
import com.beyond.BeyondActivity;
import com.beyond.CletActivity;
import com.beyond.GameRuntime;
import com.fenvorix.admob.AdMobController;
import com.fenvorix.purchase.PurchaseActivity;
import com.fenvorix.purchase.common.ParamsCommand;
import com.playhaven.android.data.Reward;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShadowNinjaTest {

	/**
	 * This is the id of the banner view; bannerVisibility and the AdMobController calls look the
	 * banner up by it.
	 */
	static final int BANNER = 1713033990;

	StandInBillingService store;
	ActivityController<ShadowNinja> controller;
	ShadowNinja app;

	@Before
	public void bindStore() {
		// ShadowNinja keeps these in statics that outlive one test.
		ReflectionHelpers.setStaticField(ShadowNinja.class, "noAd", false);
		ReflectionHelpers.setStaticField(ShadowNinja.class, "bAdRun", false);
		ReflectionHelpers.setStaticField(ShadowNinja.class, "itemCode", null);
		// count drives the interstitial rotation, so it must restart at 0 for the slot numbers
		// asserted in the rotation test to hold.
		ShadowNinja.count = 0;
		// Message 100 turns this static off, so a test that left it false would change the next
		// test's back-key handling.
		BeyondActivity.isAppHandleReturnKey = true;
		// received collects every app-to-game event, so it is emptied before each test compares
		// whole lists.
		GameRuntime.received.clear();
		// The store must be registered before start(), because the activity binds the billing
		// service while it is created.
		store = new StandInBillingService(RuntimeEnvironment.getApplication());
		Start.bindStore(store);
	}

	void start() {
		// setup() runs create, start, postCreate, resume and visible, and idle() then lets the
		// work posted during creation finish.
		controller = Robolectric.buildActivity(ShadowNinja.class).setup();
		app = controller.get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void send(int what, int arg1) {
		// arg1 carries the value. For example, send(601, 30) later reaches the game as "0,30".
		BeyondActivity.handler.obtainMessage(what, arg1, 0).sendToTarget();
		idle();
	}

	/**
	 * Counts exact log lines under a tag, so a test can assert how many times an ad call happened,
	 * such as 1 for a setup done once.
	 */
	static int logged(String tag, String msg) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(msg))
				n++;
		return n;
	}

	int bannerVisibility() {
		return app.findViewById(BANNER).getVisibility();
	}

	String receipt(String sku) {
		// Receipts are kept in the activity's private preferences keyed by SKU; null means no
		// receipt is held.
		return app.getPreferences(Context.MODE_PRIVATE).getString(sku, null);
	}

	void goOffline() {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is the case that getActiveNetType reports as -1.
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	// The purchase data the store's buy intent carries, as the store's activity returns it.
	Intent storeResult() {
		// Firing the last IntentSender request starts the activity carried in the buy intent, and
		// that started intent is read back as the store's result.
		shadowOf(app).getLastIntentSenderRequest().send();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void startSetsUpEngineBannerAdsBillingAndButtons() throws Exception {
		// With paid set, this getBuyIntent leaves an owned "unsealing" purchase in the store
		// before the app starts, for the startup inventory query to find.
		store.setPaid(true);
		store.getBuyIntent(3, "com.cyvevo.shadowninja", "unsealing", "inapp", "");
		start();

		assertEquals(AudioManager.STREAM_MUSIC, app.getVolumeControlStream());
		// An empty CletActivity log means every effect sound opened.
		assertTrue(ShadowLog.getLogsForTag("CletActivity").isEmpty());
		RelativeLayout banner = (RelativeLayout) app.findViewById(BANNER).getParent();
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, banner.getGravity());
		assertEquals(1, logged("AdPlayHaven", "preload whatsnewgame"));
		// The inventory query saved the owned purchase and consumed it.
		assertNotNull(receipt("unsealing"));
		assertTrue(store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
		assertEquals(CletActivity.vg, app.noAdButton.getParent());
		assertEquals(CletActivity.vg, app.MoreButton.getParent());
		assertEquals(View.GONE, app.noAdButton.getVisibility());
	}

	@Test
	public void gameStartAndPauseMoveBackKeyAndStartExtraAdsOnce() {
		// The banner's setup started the extra networks once; 100 hands the back key to the game,
		// 200 gives it back, and 110 does not start the networks again.
		start();
		// The banner's 2200 started the extra networks.
		assertEquals(1, logged("AdMobileCore", "setup"));
		send(100, 0);
		assertFalse(BeyondActivity.isAppHandleReturnKey);
		send(110, 0);
		send(200, 0);
		assertTrue(BeyondActivity.isAppHandleReturnKey);
		assertEquals(1, logged("AdMobileCore", "setup"));

		// Resetting bAdRun is not enough on its own: after 900 with 1, message 110 still starts
		// nothing. AdColony's count reaches 2 only after 900 with 0 followed by 200.
		ReflectionHelpers.setStaticField(ShadowNinja.class, "bAdRun", false);
		send(900, 1);
		send(110, 0);
		assertEquals(1, logged("AdMobileCore", "setup"));
		send(900, 0);
		send(200, 0);
		assertEquals(2, logged("AdColony", "setup"));
	}

	@Test
	public void bannerShownHiddenAndRemoved() {
		start();
		send(202, 0);
		assertEquals(View.VISIBLE, bannerVisibility());
		assertEquals(View.VISIBLE, app.noAdButton.getVisibility());
		send(203, 0);
		// 203 hides the banner as INVISIBLE, which keeps its layout space, rather than GONE.
		assertEquals(View.INVISIBLE, bannerVisibility());
		send(202, 0);
		// After 900 with 1, message 202 no longer shows the banner.
		send(900, 1);
		assertEquals(View.INVISIBLE, bannerVisibility());
		send(202, 0);
		assertEquals(View.INVISIBLE, bannerVisibility());

		// A second banner with the same id takes the old one's place.
		View old = app.findViewById(BANNER);
		ShadowNinja.adRunnable(app);
		idle();
		assertNotSame(old, app.findViewById(BANNER));
	}

	@Test
	public void stickerAndMoreGames() {
		start();
		// 300 shows the sticker and 301 hides it. The three moregames preloads are expected as one
		// for message 700 plus one for each of the two taps.
		send(300, 0);
		send(301, 0);
		send(700, 0);
		// A button sends a copy of its message on every tap.
		app.MoreButton.performClick();
		app.MoreButton.performClick();
		// Taps only queue messages on the handler, so idle() must run before logs are counted.
		idle();
		assertEquals(1, logged("AdMobileCore", "showStikee"));
		assertEquals(1, logged("AdMobileCore", "hideStikee"));
		assertEquals(3, logged("AdPlayHaven", "preload moregames"));
		// With ads off through 900 and 1, message 300 no longer shows the sticker, so the count
		// stays at 1.
		send(900, 1);
		send(300, 0);
		assertEquals(1, logged("AdMobileCore", "showStikee"));
	}

	@Test
	public void placementsPreloadTheirOrdinal() {
		start();
		// Each of these messages preloads one placement. whatsnewgame counts 2 because start()
		// already preloaded it once, and isPlacements(7) returning -1 shows that 7 has no
		// placement.
		for (int i : new int[] { 0, 1, 2, 4, 5, 6, 7 })
			send(i, 0);
		for (String placement : Arrays.asList("menu", "free_reward", "moregames", "admob", "exit"))
			assertEquals(placement, 1, logged("AdPlayHaven", "preload " + placement));
		assertEquals(2, logged("AdPlayHaven", "preload whatsnewgame"));
		assertEquals(-1, ShadowNinja.isPlacements(7));
		// 3 runs the interstitial rotation instead of a preload.
		send(3, 0);
		// count moving from 0 to 1 shows that the rotation advanced, yet no interstitialad preload
		// was logged for this call.
		assertEquals(1, ShadowNinja.count);
		assertEquals(0, logged("AdPlayHaven", "preload interstitialad"));
	}

	@Test
	public void interstitialRotationShowsSlots0And5And15OfEvery30() {
		start();
		ArrayList<Integer> shown = new ArrayList<Integer>();
		// Each call advances count, and a call counts as shown when it adds any log line. Over 31
		// calls with counts 0 to 30, that happens at 0, 5, 15 and 30.
		for (int i = 0; i <= 30; i++) {
			int before = ShadowLog.getLogs().size();
			ShadowNinja.showInterstitial();
			if (ShadowLog.getLogs().size() > before)
				shown.add(i);
		}
		assertEquals(Arrays.asList(0, 5, 15, 30), shown);
		// Only two of the four shown slots log an interstitialad preload.
		assertEquals(2, logged("AdPlayHaven", "preload interstitialad"));

		// Neither the call with ads off nor the offline call advances count, which stays at the 31
		// reached by the loop.
		send(900, 1);
		ShadowNinja.showInterstitial();
		send(900, 0);
		goOffline();
		ShadowNinja.showInterstitial();
		assertEquals(31, ShadowNinja.count);
	}

	@Test
	public void rewardsReachTheGameAsDiamonds() {
		start();
		// 601 with 30 and a reward result of point 50 and coin 7 reach the game as type 0 with
		// values 30 and 50. The coin reward sends nothing.
		send(601, 30);
		Bundle data = new Bundle();
		data.putParcelableArrayList("data.reward",
				new ArrayList<Reward>(Arrays.asList(new Reward("point", 50), new Reward("coin", 7))));
		app.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", data));
		assertEquals(Arrays.asList("0,30", "0,50"), GameRuntime.received);
	}

	@Test
	public void unpaidPurchaseFromNoAdButtonFailsAndIsReported() {
		start();
		// The store is not paid, so getBuyIntent refuses and the toast carries IabHelper's "Unable
		// to buy item" text. No buy intent is launched, nothing is saved and no event is sent.
		app.noAdButton.performClick();
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Unable to buy item on_admob_plus_8000"));
		assertNull(shadowOf(app).getLastIntentSenderRequest());
		assertNull(receipt("on_admob_plus_8000"));
		assertTrue(GameRuntime.received.isEmpty());
	}

	@Test
	public void paidPurchaseIsSavedConsumedAndReportedOnResume() throws Exception {
		start();
		store.setPaid(true);
		// 800 buys point_4000 with request code 10001, and the developer payload's "item":"0"
		// comes back escaped inside the purchase data.
		send(800, 0);
		assertEquals(10001, shadowOf(app).getLastIntentSenderRequest().requestCode);
		Intent result = storeResult();
		assertTrue(result.getStringExtra("INAPP_PURCHASE_DATA").contains("\\\"item\\\":\\\"0\\\""));
		// Robolectric does not deliver this result by itself, so it is passed to onActivityResult
		// by hand; idle() then runs the posted consume.
		app.onActivityResult(10001, Activity.RESULT_OK, result);
		idle();
		// The saved receipt begins with the purchase data, and startsWith allows more text after
		// it.
		assertTrue(receipt("point_4000").startsWith(result.getStringExtra("INAPP_PURCHASE_DATA")));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("결제완료: ConsumFinished"));
		assertTrue(store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());

		// The game hears of the purchase only on resume, as type 3 with value 0, shown together
		// with a success toast.
		controller.pause().resume();
		assertEquals(Arrays.asList("3,0"), GameRuntime.received);
		assertEquals("Purchase Succeed 4,000 Point", ShadowToast.getTextOfLatestToast());
		// 801 deletes the point_4000 receipt, and 802 sends no second event, so the list keeps one
		// entry.
		send(801, 0);
		assertNull(receipt("point_4000"));
		send(802, 0);
		assertEquals(1, GameRuntime.received.size());
	}

	@Test
	public void heldReceiptBlocksNewPurchaseAndGetSkuKnowsOnlyIab() {
		start();
		store.setPaid(true);
		// A receipt already held for revival10 makes 800 report it to the game as "3,7" without
		// launching a new buy.
		app.getPreferences(Context.MODE_PRIVATE).edit().putString("revival10", "held").commit();
		send(800, 0);
		assertNull(shadowOf(app).getLastIntentSenderRequest());
		assertEquals(Arrays.asList("3,7"), GameRuntime.received);
		assertEquals("Purchase Succeed Revival x 10", ShadowToast.getTextOfLatestToast());

		// A purchase request for point_4000 is refused as well while the revival10 receipt is
		// held.
		app.requestPurchase("purchase@@point_4000@@0");
		idle();
		assertEquals("You aleady have this Item", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getLastIntentSenderRequest());

		// getSku is private, so it is called by reflection; null, empty and an unknown id all give
		// -1.
		for (String id : new String[] { null, "", "point_1" })
			assertEquals(-1, (int) ReflectionHelpers.<Integer>callInstanceMethod(app, "getSku",
					ClassParameter.from(String.class, id)));
	}

	@Test
	public void paramsCommandSplitsAndRequestPurchaseUsesIt() {
		ParamsCommand purchase = new ParamsCommand("purchase@@point_4000@@0", "@@");
		assertEquals("purchase", purchase.cmd);
		assertEquals(Arrays.asList("point_4000", "0"), Arrays.asList(purchase.pids));
		ParamsCommand confirm = new ParamsCommand("confirm@@revival10", "@@");
		assertEquals("confirm", confirm.cmd);
		assertEquals(Arrays.asList("revival10"), Arrays.asList(confirm.pids));
		assertNull(new ParamsCommand("", "@@").cmd);

		start();
		// With the store unpaid, the parsed request reaches getBuyIntent and fails with its
		// message.
		app.requestPurchase("purchase@@point_4000@@0");
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Unable to buy item point_4000"));
		app.getPreferences(Context.MODE_PRIVATE).edit().putString("revival10", "held").commit();
		// confirm@@revival10 removes the held revival10 receipt.
		app.requestPurchase("confirm@@revival10");
		assertNull(receipt("revival10"));
		// An empty command leaves cmd null, which the app reports with the "PID null" toast.
		app.requestPurchase("");
		idle();
		assertEquals("requestPurchase PID null!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noAdButtonShownAndHidden() {
		start();
		// 901 shows both buttons and 902 hides them; with ads off, 901 leaves the no-ad button
		// hidden.
		send(901, 0);
		assertEquals(View.VISIBLE, app.noAdButton.getVisibility());
		assertEquals(View.VISIBLE, app.MoreButton.getVisibility());
		send(902, 0);
		assertEquals(View.GONE, app.noAdButton.getVisibility());
		assertEquals(View.GONE, app.MoreButton.getVisibility());
		send(900, 1);
		send(901, 0);
		assertEquals(View.GONE, app.noAdButton.getVisibility());
	}

	@Test
	public void backShowsExitAdOnceThenFinishes() {
		start();
		// While the game holds the back key after 100, a press neither finishes nor preloads the
		// exit ad. After 110, the first press preloads the exit ad and the second one finishes.
		send(100, 0);
		Start.pressBack(app);
		assertFalse(app.isFinishing());
		assertEquals(0, logged("AdPlayHaven", "preload exit"));
		send(110, 0);
		Start.pressBack(app);
		assertEquals(1, logged("AdPlayHaven", "preload exit"));
		assertFalse(app.isFinishing());
		Start.pressBack(app);
		assertTrue(app.isFinishing());
	}

	@Test
	public void exitOfflineFinishesAtOnceAndResultAfterExitAdFinishes() {
		start();
		// Here finish() leaves isFinishing false. The activity finishes only when the result for
		// request code 1 arrives, even a cancelled one with null data.
		app.finish();
		assertFalse(app.isFinishing());
		app.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertTrue(app.isFinishing());

		start();
		// Offline, back finishes at once, though the exit placement is still preloaded once.
		goOffline();
		Start.pressBack(app);
		assertTrue(app.isFinishing());
		assertEquals(1, logged("AdPlayHaven", "preload exit"));
	}

	@Test
	public void shareOpensChooserWithTheGamesText() {
		start();
		// Sharing starts a chooser that wraps an ACTION_SEND text/plain intent whose text holds
		// the game's store link.
		ShadowNinja.shareApp();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
	}

	@Test
	public void showDlgMode11HasOnlyOk() {
		start();
		// Mode 11 hides the negative button, while mode 1 shows both buttons.
		app.showDlg("t", "ok only", 11, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ok only", shadowOf(dialog).getMessage());
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		app.showDlg("t", "both", 1, null);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void libraryCallsOfBannerAndBilling() {
		start();
		// IsVisible still returns true after the banner was set GONE.
		AdMobController.SetVisible(app, View.GONE, BANNER);
		assertEquals(View.GONE, bannerVisibility());
		assertTrue(AdMobController.IsVisible(app, BANNER));
		AdMobController.requestInterstitalAd(app, "unit", false);
		AdMobController.ShowInterstitialAd();
		assertEquals(1, logged("InterstitialAd", "show unit"));
		// setPositionTest moves the banner's layout to a left margin of -100.
		AdMobController.setPositionTest();
		View layout = (View) app.findViewById(BANNER).getParent();
		assertEquals(-100, ((ViewGroup.MarginLayoutParams) layout.getLayoutParams()).leftMargin);
		AdMobController.Destroy(app, BANNER);

		// With a receipt held, setBuyItem sends message 502 to onReciveUserEvent and makes that
		// receipt the order id.
		app.getPreferences(Context.MODE_PRIVATE).edit().putString("point_4000", "receipt").commit();
		app.setBuyItem("point_4000", null);
		idle();
		assertEquals(1, logged("Key", "onReciveUserEvent 502"));
		assertEquals("receipt", app.getOrderID());
		// reSetPurchased clears the held receipt and resets the order id to an empty string.
		PurchaseActivity.reSetPurchased();
		assertNull(receipt("point_4000"));
		assertEquals("", app.getOrderID());
	}
}
