/*
 * Returns the device ID from TelephonyManager, which needs the phone-state permission and can be
 * null.
 */
package com.evtanex.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephoneInfoUtil {
	
	//得到手机的序列号
	public static String getImei(Context ctx) {
		  TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		  return tm.getDeviceId(); 
		}
}
