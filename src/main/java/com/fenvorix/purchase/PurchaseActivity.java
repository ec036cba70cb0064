/*
 * Concrete billing activity that fixes the market code to "KG", registers itself as mainActivity
 * and turns string commands into calls on Purchase. requestPurchase parses its argument with
 * ParamsCommand using the "@@" separator: "purchase" buys the first id with a payload from
 * JSONReceipt built from the second, and "confirm" deletes the first id's stored receipt and
 * clears orderID.
 */
package com.fenvorix.purchase;

import android.os.Bundle;
import android.os.Message;

import com.fenvorix.purchase.common.Debug;
import com.fenvorix.purchase.common.JSONReceipt;
import com.fenvorix.purchase.common.ParamsCommand;

public class PurchaseActivity extends Purchase {

	ParamsCommand command = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setMarket("KG");
		// The market is set before super.onCreate, and the activity registers itself after it.
		super.onCreate(savedInstanceState);
		setActivity(this);
	}

	@Override
	public void initPurchase(final String AppID, String PID, final String BP_IP,
			final int BP_Port) {

		APP_ID = AppID;
		// The PID string is parsed with the "@@" separator into the SKU list, and PID is then
		// reset so getOrderID scans for stored receipts.
		initPurchase(ParamsCommand.parser(PID, "@@"), USE_PURCHASE_DEBUG);
		super.PID = null;
	}

	@Override
	public void setBuyItem(String _PID, byte[] _param) {
		// Records the item as the current PID and sends message 502 carrying it.
		super.PID = _PID;

		Message msg = new Message();
		msg.what = 502;
		msg.obj = new String[] { _PID, null };
		sendMessage(msg);

		Debug.showMessage("sendbuyItem PID :" + _PID);

	}

	@Override
	public void requestPurchase(String sku) {
		PID = sku;
		command = new ParamsCommand(sku, "@@");

		// A command that fails to parse reports event -1 and stops.
		if (command.cmd == null) {
			Debug.showMessage("requestPurchase PID null!!");
			setBuyEvent(-1, 0);
			return;
		}

		try {
			if (command.cmd.equals("purchase")) {
				super.requestPurchase(command.pids[0], JSONReceipt.TransactionCode(this, command.pids[1]));

				if (this.getOrderID() != null) {
					setBuyEvent(0, 0);
				}
			} else if (command.cmd.equals("confirm")) {
				getPurchaseResult(command.pids[0], true);
				setOrderID(null);
			}
		} catch (Exception e) {
			Debug.showMessage("request Exception:" + e.toString());
			setBuyEvent(-1, 0);
		}

	}

	/**
	 * Clears orderID and deletes the current PID's receipt on the registered activity; the cast
	 * relies on mainActivity being set by this class's onCreate.
	 */
	public static void reSetPurchased() {
		if (mainActivity != null) {
			((PurchaseActivity) mainActivity).setOrderID(null);
		}
	}

}
