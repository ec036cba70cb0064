/*
 * Each step is one word of the steps property: noad, more, back, resume, share, or a message
 * number with an optional ":value" such as 601:30, which is sent through BeyondActivity.handler.
 * Unknown words are printed and skipped without a report. After every other step, idleAndReport
 * drains the main looper and prints only what is new since the last report. It tracks this with
 * counters of toasts and dialogs already printed, the last IntentSender request seen and a
 * finishing flag. ShadowNinjaTest reuses bindStore and pressBack.
 */
package com.cyvevo.shadowninja;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.android.vending.billing.StandInBillingService;
import com.beyond.BeyondActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): runs ShadowNinja with the billing stand-in bound as the store's billing
 * service, then carries out the steps of -Dsteps, printing what the app newly showed after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	ShadowNinja app;
	int toasts, dialogs;
	ShadowActivity.IntentSenderRequest sender;
	boolean finishing;

	@Test
	public void run() {
		// Sending Robolectric's log to stdout puts the app's log lines between the reports.
		ShadowLog.stream = System.out;
		bindStore(new StandInBillingService(RuntimeEnvironment.getApplication()));
		ActivityController<ShadowNinja> controller = Robolectric.buildActivity(ShadowNinja.class).setup();
		app = controller.get();
		idleAndReport("start");
		// An unset or blank property splits into one empty step, which is skipped without any
		// output.
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (step.equals("noad"))
				app.noAdButton.performClick();
			else if (step.equals("more"))
				app.MoreButton.performClick();
			else if (step.equals("back"))
				pressBack(app);
			else if (step.equals("resume"))
				controller.pause().resume();
			else if (step.equals("share"))
				ShadowNinja.shareApp();
			else if (step.matches("\\d+(:-?\\d+)?")) {
				String[] parts = step.split(":");
				// For example, "900:1" sends what 900 with arg1 1, and "202" sends arg1 0; the
				// pattern also admits a negative value.
				BeyondActivity.handler.obtainMessage(Integer.parseInt(parts[0]),
						parts.length > 1 ? Integer.parseInt(parts[1]) : 0, 0).sendToTarget();
			} else {
				if (!step.isEmpty())
					System.out.println("unknown step: " + step);
				// continue skips the report, so an unknown step prints only its own line.
				continue;
			}
			idleAndReport(step);
		}
	}

	static void bindStore(StandInBillingService store) {
		// The intent matches the action and package that IabHelper.startSetup binds with, so that
		// bind receives the given store.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
	}

	static void pressBack(ShadowNinja app) {
		// Both down and up are sent, because Activity acts on back when a tracked down is
		// released.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	void idleAndReport(String step) {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== after " + step + ":");
		// toasts and dialogs hold how many were already printed, so each pass prints only those
		// shown since the last one.
		for (; toasts < ShadowToast.shownToastCount(); toasts++)
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
			Dialog dialog = ShadowDialog.getShownDialogs().get(dialogs);
			System.out.println("   dialog: " + shadowOf(dialog).getTitle());
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;)
			System.out.println("   started: " + intent + " " + intent.getExtras());
		// Comparing by identity with the last request seen spots a new buy intent even when its
		// request code repeats.
		if (shadowOf(app).getLastIntentSenderRequest() != sender) {
			sender = shadowOf(app).getLastIntentSenderRequest();
			System.out.println("   intent sender: request " + sender.requestCode);
		}
		// finishing makes the line print once, the first time isFinishing turns true.
		if (app.isFinishing() && !finishing) {
			finishing = true;
			System.out.println("   finishing");
		}
	}
}
