/*
 * Declares what a purchase layer implements: binding to an activity and setup, purchase requests,
 * passing buy events and messages back, and order-id handling with two flags.
 */
package com.fenvorix.purchase.common;

import android.app.Activity;
import android.os.Message;

public interface PurchaseHandler {

	void setActivity(Activity main);

	void initPurchase(String AppID, String PID, String BP_IP, int BP_Port);

	void requestPurchase(String PID);

	void setBuyItem(String _PID, byte[] _param);

	void setBuyEvent(int _event, int _item);

	void sendMessage(Message msg);

	void setPurchaseOrderID(boolean useOrderid);

	void setPurchaseDebug(boolean debug);

	String getOrderID();

	void setOrderID(String _orderID);
}
