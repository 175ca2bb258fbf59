/*
 * Holds the app-wide singleton and one private SharedPreferences file. That file stores the login
 * flag, the signed-in user and courier profiles, a first-install flag, a laundry switch, and
 * per-id picture paths and clothing types. onCreate publishes the instance and opens the
 * preferences. If the login flag is set, it rebuilds the user from the stored fields, and falls
 * back to offline when none are stored. Users and couriers share one login flag, so online or
 * offline for either writes the same key. Other classes reach the instance through getInstance(),
 * which returns null until onCreate has run.
 */
package com.evtanex.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evtanex.bean.Deliver;
import com.evtanex.bean.User;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.LogUtil;

import java.util.HashSet;
import java.util.Set;

public class MyApplication extends Application {
	public static final String SP_DELIVER_ID = "DELIVER_ID";
	public static final String SP_DELIVER_NAME = "DELIVER_NAME";
	public static final String SP_DELIVER_USERNAME = "DELIVER_USERNAME";
	public static final String SP_USER_ID = "USER_ID";
	public static final String SP_USER_NAME = "USER_NAME";
	public static final String SP_USER_PHONE = "USER_PHONE";
	public static final String SP_USER_ADDR = "USER_ADDR";
	public static final String SP_USER_ICON_ADDR = "USER_ICON";
	public static final String SP_USER_SCHOOL_ID = "USER_SCHOOL_ID";
	public static final String SP_USER_DORMITORY_ID = "USER_DORMITORY_ID";
	public static final String SP_USER_ACCOUNT = "USER_ACCOUNT";
	public static final String SP_USER_HAS_PWD = "USER_HAS_PWD";
	/**
	 * Name of the single preferences file that every fixed key below and every built picture-path
	 * or type key is written to.
	 */
	private static final String SP_NAME = "ECAMPUS";
	/**
	 * Holds true while a session is logged in: online() and deliverOnline() write true, the
	 * offline methods write false, and isOnline() defaults to false.
	 */
	private static final String SP_LOGOUT_FLAG = "LOGOUT_FLAG";

	private static final String SP_FIRST_INSTALL = "FIRST_INSTALL";

	private static final String SP_OPEN_LAUNDRY = "OPEN_LAUNDRY";

	/**
	 * Assigned in onCreate and never cleared, so it is only non-null once the application object
	 * exists.
	 */
	private static MyApplication myApp = null;
	private SharedPreferences sp;
	// 当前登录用户
	private User user;
	// 轮播图片是否切换
	public static boolean AdvertCycleViewFlag;
	//快递员登陆
	private Deliver deliver;

	public void onCreate() {
		super.onCreate();
		myApp = this;
		// 初始化网络连接
		CommunicationOut.initCommunication(getApplicationContext());
		// sp must be set here, before isOnline() below reads it; getInstance() callers that touch
		// preferences also depend on this line having run.
		sp = this.getSharedPreferences(SP_NAME, MODE_PRIVATE);
		JPushInterface.init(this);
		if (isOnline()) {
			// 从本地读出用户信息
			user = getUserDef();
			if (user == null) {
				offline();
			}
		}
	}

	public static MyApplication getInstance() {
		return myApp;
	}

	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		// Saves the user in memory and in preferences, then registers the user id as both the push
		// alias and the only push tag; the callback ignores the result code. The user must be
		// non-null because saveUserInfo dereferences it.
		this.user = user;
		saveUserInfo(user);
		Set<String> tags = new HashSet<String>();
		tags.add(user.getUserId() + "");
		LogUtil.e("login", "user = " + (user == null));
		JPushInterface.setAliasAndTags(this, user.getUserId() + "", tags,
				new TagAliasCallback() {

					@Override
					public void gotResult(int code, String alias,
										  Set<String> tagSet) {

					}
				});
	}

	public boolean isLogin() {
		return user != null;
	}

	public boolean isOnline() {
		return sp.getBoolean(SP_LOGOUT_FLAG, false);
	}

	/**
	 * Persists the in-memory user as well as the flag, so setUser must have been called first or
	 * saveUserInfo will dereference null.
	 */
	public void online() {
		Editor editor = sp.edit();
		editor.putBoolean(SP_LOGOUT_FLAG, true);
		editor.commit();
		saveUserInfo(user);
	}

	/**
	 * Only the flag and the in-memory user are cleared. The stored profile stays, so getUserDef()
	 * still returns the last user after logout.
	 */
	public void offline() {
		Editor editor = sp.edit();
		editor.putBoolean(SP_LOGOUT_FLAG, false);
		editor.commit();
		if (user != null) {
			saveUserInfo(user);
		}
		user = null;
	}

	public SharedPreferences getSharedPreferences() {
		return sp;
	}

	/**
	 * Writes every field in one commit. Note that the USER_PHONE key receives getUsername(), and
	 * getUserDef reads it back into setUsername.
	 */
	public void saveUserInfo(User user) {
		Editor editor = sp.edit();
		editor.putInt(SP_USER_ID, user.getUserId());
		editor.putString(SP_USER_NAME, user.getName());
		editor.putString(SP_USER_PHONE, user.getUsername());
		editor.putString(SP_USER_ADDR, user.getAddress());
		editor.putString(SP_USER_ICON_ADDR, user.getPicAddr());
		editor.putInt(SP_USER_SCHOOL_ID, user.getSchoolId());
		editor.putInt(SP_USER_DORMITORY_ID, user.getDormitoryId());
		editor.putFloat(SP_USER_ACCOUNT,user.getUserAccout());
		editor.putInt(SP_USER_HAS_PWD,user.getHasPassword());
		editor.commit();
	}

	public void saveUserIconPicpath() {

	}

	public User getUserDef() {
		// -1 marks "no stored user". Missing fields then default to "" for strings, -1 for school
		// and dormitory ids, 0f for the account and 0 for the password flag.
		int userId = sp.getInt(SP_USER_ID, -1);
		if (userId != -1) {
			User user = new User();
			user.setUserId(userId);
			user.setName(sp.getString(SP_USER_NAME, ""));
			user.setUsername(sp.getString(SP_USER_PHONE, ""));
			user.setAddress(sp.getString(SP_USER_ADDR, ""));
			user.setPicAddr(sp.getString(SP_USER_ICON_ADDR, ""));
			user.setSchoolId(sp.getInt(SP_USER_SCHOOL_ID, -1));
			user.setDormitoryId(sp.getInt(SP_USER_DORMITORY_ID, -1));
			user.setUserAccount(sp.getFloat(SP_USER_ACCOUNT,0f));
			user.setHasPassword(sp.getInt(SP_USER_HAS_PWD,0));
			return user;
		}
		return null;
	}

	public boolean deliverIsLogin() {
		return deliver != null;
	}
	/**
	 * @return the deliver
	 */
	public Deliver getDeliver() {
		return deliver;
	}

	/**
	 * @param deliver the deliver to set
	 */
	public void setDeliver(Deliver deliver) {
		this.deliver = deliver;
	}
	/**
	 * 送货工登陆
	 */
	public void deliverOnline() {
		Editor editor = sp.edit();
		editor.putBoolean(SP_LOGOUT_FLAG, true);
		editor.commit();
		saveDeliverInfo(deliver);
	}
	/**
	 * 送货工退出
	 */
	public void deliverOffline() {
		// The courier profile is saved before deliver is nulled, so a later getDeliverDef() can
		// still rebuild it.
		Editor editor = sp.edit();
		editor.putBoolean(SP_LOGOUT_FLAG, false);
		editor.commit();
		saveDeliverInfo(deliver);
		deliver = null;
	}

	/**
	 * 送货工信息保存本地
	 * @param deliver 
	 */
	public void saveDeliverInfo(Deliver deliver) {
		Editor editor = sp.edit();
		editor.putInt(SP_DELIVER_ID, deliver.getDeliverId());
		editor.putString(SP_DELIVER_NAME, deliver.getName());
		editor.putString(SP_DELIVER_USERNAME, deliver.getUsername());
		editor.commit();
	}

	/**
	 * 获取本地保存的送货工信息
	 * @return
	 */
	public Deliver getDeliverDef() {
		// Same -1 sentinel as getUserDef: a courier is rebuilt only if an id was saved by
		// saveDeliverInfo.
		int deliverId = sp.getInt(SP_DELIVER_ID, -1);
		if (deliverId != -1) {
			Deliver deliver = new Deliver();
			deliver.setDeliverId(deliverId);
			deliver.setName(sp.getString(SP_DELIVER_NAME, ""));
			deliver.setUsername(sp.getString(SP_DELIVER_USERNAME, ""));
			return deliver;
		}
		return null;
	}

	/**
	 * 应用是否第一次安装
	 * @return
	 */
	public boolean isFirstInstall() {
		// Defaults to true until InstallAllReady() writes false, so a fresh install reads true.
		return sp.getBoolean(SP_FIRST_INSTALL, true);
	}

	/**
	 * 应用已经准备完成
	 */
	public void InstallAllReady() {
		Editor editor = sp.edit();
		editor.putBoolean(SP_FIRST_INSTALL, false);
		editor.commit();
	}

	/**
	 * 存储衣服图标的图片路径
	 * @param typeId
	 * @param picPath
	 */
	public void saveWashItemInfo(int typeId, String picPath) {
		Editor editor = sp.edit();
		// The key is built from the id, for example typeId 3 gives "3PICPATH". getWashItemInfo(3)
		// builds the same key and returns null if nothing was saved.
		String typeName = typeId+"PICPATH";
		editor.putString(typeName, picPath);
		editor.commit();
	}

	/**
	 * 设置洗衣状态
	 * @param isOpenLaundry
     */
	public void setOpenLaundry(boolean isOpenLaundry) {
		Editor editor = sp.edit();
		editor.putBoolean(SP_OPEN_LAUNDRY, isOpenLaundry);
		editor.commit();
	}

	/**
	 * 获得洗衣状态
	 */
	public boolean getOpenLaundry() {
		// Reads false until setOpenLaundry(true) has been called.
		return sp.getBoolean(SP_OPEN_LAUNDRY, false);
	}
	/**
	 * 获取衣服图标的图片路径
	 * @param typeId
	 * @return
	 */
	public String getWashItemInfo(int typeId) {
		String typeName = typeId+"PICPATH";
		return sp.getString(typeName, null);
	}

	/**
	 * 存储衣物分类
	 * @param name
	 * @param type
	 */
	public void saveWashItemType(String name, String type) {
		Editor editor = sp.edit();
		// For example, name "shirt" is stored under "shirtTYPE". getWashItemType returns "" rather
		// than null for an unknown name.
		name = name+"TYPE";
		editor.putString(name, type);
		editor.commit();
	}

	/**
	 * 获取衣物分类
	 * @param name
	 * @return
	 */
	public String getWashItemType(String name) {
		name = name+"TYPE";
		return sp.getString(name, "");
	}

	/**
	 * 存储广告的图片路径
	 * @param advertId
	 * @param picPath
	 */
	public void saveAdvertPicpath(int advertId, String picPath) {
		Editor editor = sp.edit();
		// For example, advertId 7 gives key "7ADVERTPICPATH". The suffix keeps it apart from the
		// "7PICPATH" key used for wash items with the same number.
		String advertIdPic = advertId+"ADVERTPICPATH";
		editor.putString(advertIdPic, picPath);
		editor.commit();
	}

	/**
	 * 获取广告的图片路径
	 * @param advertId
	 * @return
	 */
	public String getAdvertPicpath(int advertId) {
		String advertIdPic = advertId+"ADVERTPICPATH";
		return sp.getString(advertIdPic, null);
	}
}
