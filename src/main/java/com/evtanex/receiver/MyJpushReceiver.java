/*
 * Handles push broadcasts from the JPush SDK, and acts only when the user opens a notification. In
 * that case it logs the bundle's extras and parses the custom extra string into a JPushExtra. It
 * then starts ConsumptionActivity with a boolean "JpushConsumption" that is false only when the
 * parsed state is "consuming". Every other action falls into an empty branch. getFlag is a
 * separate lookup that sorts a notification name into category 0, 1 or 2.
 */
package com.evtanex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.evtanex.activity.ConsumptionActivity;
import com.evtanex.bean.JPushExtra;
import com.evtanex.utils.LogUtil;

public class MyJpushReceiver extends BroadcastReceiver {

	public static final String TYPE_WASHER  = "washer";
	public static final String TYPE_REFUND  = "refund";
	public static final String TYPE_CLOTHES = "clothes";

	public static final String ACTION_NOTIFICATION = "Notification";

    public static final String STATE_CONSUMED   = "consumed";
    public static final String STATE_CONSUMING  = "consuming";

    public static final String ORDER_FINISHED           = "订单完成";
    public static final String WASH_FINISHED            = "洗衣完成";
    public static final String ORDER_CANCEL             = "取消订单";
    /**
     * Same text as ORDER_CANCEL, so getFlag puts it in category 1 through the ORDER_CANCEL case.
     */
    public static final String DELIVER_ORDER_CANCEL     = "取消订单";
    public static final String DELIVER_ORDER_PAY        = "用户付款后";
    public static final String DELIVER_ORDER_BOOK       = "用户预约后";

	public static final String WASH_REFUND_SUCCESS  = "洗衣机退款成功";
	public static final String ORDER_ENSURE         = "商家确认订单";
    public static final String WASH_FAILED          = "洗衣失败";
    public static final String ORDER_CONFIRM        = "";
    public static final String REFUND_FAILED        = "退款失败";
    public static final String REFUND_SUCCES        = "退款成功";
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Read once before the action check, and only the notification-opened branch below uses
		// it, so that branch needs the intent to carry extras.
		Bundle bundle = intent.getExtras();
		// The action is compared against each SDK action in turn. The registration,
		// custom-message, notification-received, rich-push and connection-change branches do
		// nothing.
		if(JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())){

		}else if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())){

		}else if(JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())){

		}else if(JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){
			// Each extra is logged at error level. Bundle.getString gives null for an absent key,
			// so a missing extra shows as "null" in the log.
			LogUtil.e("JpushReceiver", "smg:    " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
			LogUtil.e("JpushReceiver", "smg:    " + bundle.getString(JPushInterface.EXTRA_TITLE));
			LogUtil.e("JpushReceiver", "smg:    " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			LogUtil.e("JpushReceiver", "smg:    " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			LogUtil.e("JpushReceiver", "smg:    " + bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE));
			LogUtil.e("JpushReceiver", "smg:    " + bundle.getString(JPushInterface.EXTRA_RICHPUSH_FILE_PATH));
			LogUtil.e("JpushReceiver", "smg:    " + bundle.getString(JPushInterface.EXTRA_MSG_ID));
			
			LogUtil.e("JpushReceiver", "EXTRA_NOTIFICATION_TITLE:    " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
			LogUtil.e("JpushReceiver", "EXTRA_MESSAGE:    " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			LogUtil.e("JpushReceiver", "EXTRA_ALERT:    " + bundle.getString(JPushInterface.EXTRA_ALERT));
			LogUtil.e("JpushReceiver", "EXTRA_EXTRA:    " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			LogUtil.e("JpushReceiver", "EXTRA_NOTIFICATION_ID:    " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_ID));
			LogUtil.e("JpushReceiver", "EXTRA_CONTENT_TYPE:    " + bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE));
			LogUtil.e("JpushReceiver", "EXTRA_RICHPUSH_HTML_PATH:    " + bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH));
			LogUtil.e("JpushReceiver", "EXTRA_RICHPUSH_HTML_RES:    " + bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_RES));
			LogUtil.e("JpushReceiver", "EXTRA_MSG_ID:    " + bundle.getString(JPushInterface.EXTRA_MSG_ID));
			
			// Each opened notification leads to the same screen, with the action "Consumption" set
			// for the activity to check.
			Intent consumptionIntent = new Intent(context,ConsumptionActivity.class);
			consumptionIntent.setAction("Consumption");
			
			JPushExtra jPushExtra = new JPushExtra();
			// The JPushExtra returned from parsing replaces the empty instance created on the line
			// above.
			jPushExtra = jPushExtra.getJPushExtra(bundle.getString(JPushInterface.EXTRA_EXTRA));
			
			// Defaults to true. Example: state "consumed" keeps true, while state "consuming"
			// makes the next branch overwrite it with false.
			consumptionIntent.putExtra("JpushConsumption", true);
			// Needs the parsed extra and its state to be non-null, because equals is called on the
			// state.
			if(jPushExtra.getState().equals(STATE_CONSUMING)){
				consumptionIntent.putExtra("JpushConsumption", false);
				LogUtil.e("JpushReceiver", "消费中!!!!!!!!");
			}
			
			// NEW_TASK is required to start an activity from a receiver's non-activity context.
			// CLEAR_TOP reuses an existing ConsumptionActivity by clearing the activities above
			// it.
			consumptionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK   | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(consumptionIntent);
		}else if(JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())){
			
		}else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())){
			
		}else{
			
		}
		
		
		
	}
	
	/**
	 * Returns 1 for ORDER_ENSURE or ORDER_CANCEL (and so DELIVER_ORDER_CANCEL), and 2 for refund
	 * outcomes, order or wash completion, wash failure and wash refund. Any other name, such as
	 * DELIVER_ORDER_PAY, gives 0. Example: "退款成功" matches REFUND_SUCCES and returns 2. A null name
	 * makes the string switch throw NullPointerException.
	 */
	public int getFlag(String name){
		int flag = 0;
		switch (name) {
		case ORDER_ENSURE:
		case ORDER_CANCEL:
			flag = 1;
			break;
			
		case REFUND_FAILED:
		case REFUND_SUCCES:
		case ORDER_FINISHED:
		case WASH_FINISHED:
		case WASH_FAILED:
		case WASH_REFUND_SUCCESS:
			flag = 2;
			break;
		default:
			break;
		}
		return flag;
	}
}
