/*
 * Answers connectivity questions for the Context given at construction. Each method fetches
 * ConnectivityManager afresh, asks about one network, and logs and returns the result. Each one
 * returns false, or -1 for getConnectedType, when the context is null or no NetworkInfo is
 * available. "Connected" here means NetworkInfo.isAvailable, which says a connection is possible
 * rather than established.
 */
package com.evtanex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkCheckUtil {

	private static final String TAG = "NetworkCheckUtil";
	/**
	 * May be null, in which case every query gives its negative answer instead of throwing.
	 */
	private Context context;
	
	public NetworkCheckUtil(Context context){
		this.context = context;
	}
	
	/**
	 * 检查网络是否可用
	 * @return 是否可用
	 */
	public boolean isNetWorkConnected(){
		boolean netWorkConnect = false;
		if(context != null){
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if(mNetworkInfo != null){
				// isAvailable can be true while the network is still connecting.
				netWorkConnect = mNetworkInfo.isAvailable();
				Log.d(TAG, "NetWorkConnect = " + netWorkConnect);
			}
		}
		return netWorkConnect;
	}

	/**
	 * 检查手机是否使用WIFI连接
	 */
	public boolean isWifiConnected(){
		boolean wifiConnect = false;
		if(context != null){
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Asks about the Wi-Fi type itself, not the active network, and the result is null on
			// a device without Wi-Fi.
			NetworkInfo mWifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(mWifiNetworkInfo != null){
				wifiConnect = mWifiNetworkInfo.isAvailable();
				Log.d(TAG, "WIFIConnect = " + wifiConnect);
			}
		}
		return wifiConnect;
	}

	/**
	 * 检查手机是否使用手机网络连接
	 */
	public boolean isMobileConnected(){
		boolean mobileConnect = false;
		if(context != null){
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Same pattern as the Wi-Fi check, for the cellular type, and null when the device has
			// no mobile radio.
			NetworkInfo mobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(mobileNetworkInfo != null){
				mobileConnect = mobileNetworkInfo.isAvailable();
				Log.d(TAG, "mobileConnect = " + mobileConnect);
			}
		}
		return mobileConnect;
	}

	/**
	 * 判断网络连接类型
	 */
	public int getConnectedType(){
		if(context != null){
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// Both checks are needed: a null NetworkInfo means no default network, and an
			// unavailable one is reported as no connection.
			if(mNetworkInfo != null && mNetworkInfo.isAvailable()){
				Log.d(TAG, "Connect Type = "+mNetworkInfo.getType());
				// A ConnectivityManager type constant, for example TYPE_MOBILE (0) or TYPE_WIFI
				// (1), while -1 means no usable network.
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}
}
