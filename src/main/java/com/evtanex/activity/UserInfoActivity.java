/*
 * Shows the current user's icon, name, phone and dormitory address, lets the user edit the name
 * and pick a new address, and saves both to the server. Tapping the icon opens UserIconActivity
 * with the "UserIcon" action as request 1. Tapping the address opens the "AddrUser" screen as
 * request 10, which answers with result 301 carrying the address text and a dormitory id. save()
 * posts the name and dormitory id; a resultCode of 1 replaces the application's user, stores the
 * laundry flag and restarts MainActivity.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.application.MyApplication;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.ToastUtil;
import com.evtanex.utils.UserIconUtil;
import com.evtanex.widget.CircleImageView;
import com.evtanex.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleTv;
	private TextView saveTv;
	private ImageView backIv;

	private CircleImageView userLogoIv;
	private EditText changeNameEt;
	private TextView changePhoneEt;
	private RelativeLayout selectInfoRl;
	private EditText selectInfoEt;

	/**
	 * Must match UserIconActivity.USER_ICON, since that screen chooses its icon mode by comparing
	 * its action with this value.
	 */
	private String USER_ICON="UserIcon";
	public static final String USER_ICON_FILE_NAME = "CampusManagerIcon.jpg";
	private Bitmap newUserIcon = null;

	private static String tag = "UserInfoActivity";

	/**
	 * Zero means no address was picked on this screen, and save() then falls back to the current
	 * user's dormitory id.
	 */
	private int dormitoryId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_info);
		initContent();
	}

	private void initContent() {
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.user_info_title);
		saveTv = (TextView) findViewById(R.id.user_info_save_tv);

		userLogoIv = (CircleImageView) findViewById(R.id.user_info_user_logo_iv);
			UserIconUtil.setUserIcon(MyApplication.getInstance().getCurrentUser().getPicAddr(), userLogoIv);

		backIv = (ImageView) findViewById(R.id.title_left_iv);
		changeNameEt = (EditText) findViewById(R.id.user_info_change_name_et);
		// The phone field shows the login username and is a TextView, so it cannot be edited here.
		changePhoneEt = (TextView) findViewById(R.id.user_info_change_phone_et);
		selectInfoEt = (EditText) findViewById(R.id.user_info_select_campus_et);
		selectInfoRl = (RelativeLayout) findViewById(R.id.user_info_select_school_rl);


		changeNameEt
				.setText(MyApplication.getInstance().getCurrentUser().getName());
		changePhoneEt.setText(MyApplication.getInstance().getCurrentUser()
				.getUsername());
		// Compared as literal text. If it matches and getAddress() is null too, the address field
		// stays empty.
		if (!MyApplication.getInstance().getCurrentUser().getUserAddress().equals("nullnullnull")) {
				selectInfoEt.setText(MyApplication.getInstance().getCurrentUser()
						.getUserAddress());
		}else if (MyApplication.getInstance().getCurrentUser().getAddress() != null){
			selectInfoEt.setText(MyApplication.getInstance().getCurrentUser().getAddress());
		}

		backIv.setOnClickListener(this);
		userLogoIv.setOnClickListener(this);
		saveTv.setOnClickListener(this);
		selectInfoEt.setOnClickListener(this);
		selectInfoRl.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_iv:
			// Leaves without saving, so unsaved edits are dropped.
			finish();
			break;
		case R.id.user_info_user_logo_iv:
			Intent userIconIntent= new Intent(this,UserIconActivity.class) ;
			userIconIntent.setAction(USER_ICON);
			startActivityForResult(userIconIntent,1);
			break;
		case R.id.user_info_save_tv:
			save();
			break;
		case R.id.user_info_select_school_rl:
		case R.id.user_info_select_campus_et:
			Intent intent = new Intent();
            intent.setAction("AddrUser");
            startActivityForResult(intent,10);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code for request 10 leaves the address text and dormitoryId unchanged.
		if (requestCode == 10 && resultCode == 301) {
			selectInfoEt.setText(data.getCharSequenceExtra("addr"));
			dormitoryId = data.getIntExtra("dormitoryId", 0);
			LogUtil.e("return dormitoryId", ""+dormitoryId);
		}else if (requestCode == 1) {
			UserIconUtil.setUserIcon(MyApplication.getInstance().getCurrentUser().getPicAddr(), userLogoIv);
		}
	}

	private void save() {
		String name = changeNameEt.getText().toString().trim();
		// A name that is empty after trimming only shows a toast, and nothing is sent.
		if ("".equals(name)) {
			ToastUtil.showToast(getApplicationContext(), "请输入名称");
		}else {
			if (dormitoryId == 0) {
				dormitoryId = MyApplication.getInstance().getCurrentUser().getDormitoryId();
			}
			saveInfo(name,dormitoryId);
			if (newUserIcon != null) {
				//设置头像
			}
		}
	}

	private void saveInfo(String name, int dormitoryId) {
		// The dialog is dismissed first in both callbacks, so a JSON parse failure afterwards does
		// not leave it showing.
		ProgressDialog.show(UserInfoActivity.this, "正在保存，请稍后");
		JsonObjectRequest saveinfo = new JsonObjectRequest(Request.Method.POST, User
				.getUrlSetUserInfo(name, dormitoryId), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ProgressDialog.dismiss();
						try {
							// Any resultCode other than 1 is treated as a failure and keeps the
							// old user.
							int resultCode = response.getInt("resultCode");
							if (resultCode == 1) {
								ToastUtil.showToast(
										UserInfoActivity.this
												.getApplicationContext(),
										"信息保存成功");
								String userInfo = response.getJSONObject(
										"userInfo").toString();
								User user = User.getUser(userInfo);
								LogUtil.e("saveUserInfoResponse", response.getJSONObject(
										"userInfo").toString());
								// The user from the response replaces the application's user
								// before MainActivity is rebuilt, so the new screen reads the
								// updated data.
								MyApplication.getInstance().setUser(user);
								MyApplication.getInstance().setOpenLaundry(response.getBoolean("isClothes"));
								// Finishes the running main screen through its static instance and
								// then starts a fresh one.
								MainActivity.instance.finish();
								Intent intent = new Intent(UserInfoActivity.this, MainActivity.class);
								startActivity(intent);
								LogUtil.e(tag,
										"user = " + response.toString());
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"信息保存失败，请重新保存");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialog.dismiss();
						ToastUtil.showToast(getApplicationContext(), "网络连接失败");
					}
				});
		CommunicationOut.postForJSONObject(saveinfo);
	}
}
