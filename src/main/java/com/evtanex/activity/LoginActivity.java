/*
 * Lets a user sign in with a phone number and an SMS verification code. The device IMEI is read
 * once when the screen is created. Tapping the code button checks the number, saves it to shared
 * preferences, posts a code request and starts a 60-second countdown that locks the button.
 * Tapping login posts the phone, IMEI and code. Both requests are queued through CommunicationOut
 * with Volley listeners that turn the server's resultCode into toasts. On success the user is
 * stored in MyApplication and marked online, this screen closes and MainActivity opens.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.application.MyApplication;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.TelephoneInfoUtil;
import com.evtanex.utils.ToastUtil;
import com.evtanex.widget.ProgressDialog;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener{
	private TextView loginTv;
	private TextView getVerifyCodeTv;
	private EditText phoneEt;
	private EditText verifyCodeEt;
	
	private ImageView backIv;
	private TextView titleTv;
	
	/**
	 * Holds the trimmed number once either button has read it; login reads the input field only
	 * while this is still null.
	 */
	private String phone = null;
	private String verifyCode = null;
	/**
	 * Stays null when reading the device identifier threw, which stops both buttons from sending
	 * anything.
	 */
	private String imei = null;
	
	/**
	 * A new timer is created for each accepted code request.
	 */
	private TimeCount time;
	

	/**
	 * ARGB colours for the code button: gray while it is locked, blue once it can be tapped again.
	 */
	private int lightGray = 0xFF999999;
	private int lightBlue = 0xFF2190B4;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		initContent();
		// Runs once per creation, so a failure here leaves imei null until the activity is created
		// again.
		getImei();
	}
	
	private void initContent(){
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.login_title);
		
		
		getVerifyCodeTv = (TextView) findViewById(R.id.login_rl_phone_tv);
		getVerifyCodeTv.setOnClickListener(this);
		loginTv = (TextView) findViewById(R.id.login_login_tv);
		loginTv.setOnClickListener(this);
		backIv = (ImageView) findViewById(R.id.title_left_iv);
		backIv.setOnClickListener(this);
		
		phoneEt = (EditText) findViewById(R.id.login_rl_phone_et);
		
		//填入上次保存的手机号
		String defPhone = MyApplication.getInstance().getSharedPreferences().getString("USER_PHONE", "");
		// The empty default means nothing was saved, and the field is left blank.
		if(!defPhone.equals("")){
			phoneEt.setText(defPhone);
		}
		
		
		verifyCodeEt = (EditText) findViewById(R.id.login_rl_verify_code_et);
	}
	
	/**
	 * Any exception is caught and the user is told by toast to grant the device permission in
	 * settings.
	 */
	private void getImei(){
		try {
			imei = TelephoneInfoUtil.getImei(getApplicationContext());
		} catch (Exception e) {
			ToastUtil.showToast(getApplicationContext(), "请前往设置开启设备权限！");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_rl_phone_tv:
			phone = phoneEt.getText().toString().trim();
			// Accepts exactly 11 digits that start with 1 followed by 3, 5, 7 or 8, so 13812345678
			// matches while 12812345678 or a 10-digit number does not.
			String phonePattern = "^[1][3578][0-9]{9}$";
			if(Pattern.matches(phonePattern, phone)){
				// Checked before saving, so no number is stored and no code is requested without
				// an identifier.
				if(imei==null){
					ToastUtil.showToast(getApplicationContext(), "请前往设置开启设备权限！");
					return;
				}
				//将手机号存入
				SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences().edit();
				editor.putString("USER_PHONE", phone);
				// commit writes synchronously, so the number is saved before the request is
				// queued.
				editor.commit();
				requestVerifyCode(phone, imei);
				//开始计时
				time = new TimeCount(60000, 1000);
				time.start();
			}else {
				ToastUtil.showToast(getApplicationContext(), "请输入正确的手机号");
			}
			break;
		case R.id.login_login_tv:
			verifyCode = verifyCodeEt.getText().toString().trim();
			// When the code button has not set phone yet, the number is read and checked here
			// instead.
			if(phone==null){
				phone = phoneEt.getText().toString().trim();
				String loginPhonePattern = "^[1][3578][0-9]{9}$";
				if(!Pattern.matches(loginPhonePattern, phone)){
					ToastUtil.showToast(getApplicationContext(), "请输入手机号获取验证码");
					return;
				}								
			}else if(verifyCode.length()<=0){
				ToastUtil.showToast(getApplicationContext(), "请输入验证码");
				return;
			}
			if(imei==null){
				ToastUtil.showToast(getApplicationContext(), "请前往设置开启设备权限");
				return;
			}
			//加载中
			ProgressDialog.show(this, "正在登陆");
			loginByCode(phone, TelephoneInfoUtil.getImei(getApplicationContext()), verifyCode);
			break;
		case R.id.title_left_iv:
			finish();
			break;
		}
	}
	
	
	
	/**
	 * Posts with no body; the phone and IMEI travel in the URL built by User. A resultCode of 1
	 * means the code was sent, 3 means the daily limit was reached and 2 means failure. Any other
	 * code shows nothing.
	 */
	private void requestVerifyCode(String userName,String imei){
		JsonObjectRequest requestVerifyCode = new JsonObjectRequest(Method.POST, 
				User.getUrlVerifyCode(userName, imei), 
				null, 
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if(response.getInt("resultCode")==1){
								ToastUtil.showToast(getApplicationContext(), "验证码获取成功");
							}else if(response.getInt("resultCode")==3){
								ToastUtil.showToast(getApplicationContext(), "每日获取验证码数量达到上限，无法再次获取");
							}else if(response.getInt("resultCode")==2){
								ToastUtil.showToast(getApplicationContext(), "验证码获取失败，请重新获取");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToast(getApplicationContext(), "验证码获取失败，请重新获取");
					}
				});
		CommunicationOut.postForJSONObject(requestVerifyCode);
	}
	
	/**
	 * 自动登录
	 * @param username
	 * @param imeiNum
	 */
	private void loginAuto(final String username,final String imeiNum){
		// Sends the same request as loginByCode to the plain login URL, with no body and so no
		// verification code.
		String url = User.getUrlLogin(username,imeiNum);
		login(url, null);
	}
	
	private void loginByCode(final String username,final String imeiNum,final String verifyCode){
		String url = User.getUrlLoginByCode(username, imeiNum);
		// The code goes in the JSON body under verifyCode, while the phone and IMEI go in the URL.
		login(url, CommunicationOut.jsonBody("verifyCode", verifyCode));
	}
	/**
	 * 
	 * @param url 登录请求地址
	 * @param body 请求体（验证码），没有时为 null
	 */
	private void login(String url, JSONObject body){
		JsonObjectRequest login = new JsonObjectRequest(Method.POST,
				url, 
				body, 
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						LogUtil.e("login", "user = "+response.toString());
						try {
							// A resultCode of 1 means success. Codes 2 to 5 show the wrong-code,
							// not-registered, rebind-phone and system-error toasts.
							if(response.getInt("resultCode")==1){
								ToastUtil.showToast(getApplicationContext(), "登录成功");
								MyApplication.getInstance()
												.setUser(User.getUser(response.getJSONObject("userInfo").toString()));
								MyApplication.getInstance().online();
								//关闭当前页面，跳转到首页
								finish();
								Intent intent = new Intent(LoginActivity.this, MainActivity.class);
								intent.putExtra("login", 1);
								startActivity(intent);
							}else if(response.getInt("resultCode")==2){
								ToastUtil.showToast(getApplicationContext(), "验证码错误");
							}else if(response.getInt("resultCode")==3){
								ToastUtil.showToast(getApplicationContext(), "请先注册");
							}else if(response.getInt("resultCode")==4){
								ToastUtil.showToast(getApplicationContext(), "请重新绑定手机");
							}else if(response.getInt("resultCode")==5){
								ToastUtil.showToast(getApplicationContext(), "系统交互错误");
							}
							// Reached after every resultCode branch, including codes that show no
							// toast.
							ProgressDialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}, 
				new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialog.dismiss();
						ToastUtil.showToast(getApplicationContext(), "登陆失败，请重新登陆");
						
					}
				});
		CommunicationOut.postForJSONObject(login);
	}
	
	/**
	 * An inner class, so it can reach the button and the colour fields. Each tick locks the button
	 * and shows the whole seconds left, so 42500 ms left shows 42.
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getVerifyCodeTv.setText(millisUntilFinished/1000+"秒后再次获取");
			getVerifyCodeTv.setClickable(false);
			getVerifyCodeTv.setTextColor(lightGray);
		}

		@Override
		public void onFinish() {
			getVerifyCodeTv.setText("获取验证码");
			getVerifyCodeTv.setClickable(true);
			getVerifyCodeTv.setTextColor(lightBlue);
		}
		
	}
}
