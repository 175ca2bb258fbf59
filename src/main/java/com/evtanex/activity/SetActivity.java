/*
 * Settings screen with three actions. Logout posts to the server and, on resultCode 1, calls
 * MyApplication's offline, closes the activities tracked by AppManager and opens LoginActivity.
 * The contact row shows a dialog with one button, and the about row opens AboutAppActivity.
 */
package com.evtanex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.application.AppManager;
import com.evtanex.application.MyApplication;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.ToastUtil;
import com.evtanex.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面activity
 */
public class SetActivity extends BaseActivity{

	private TextView titleTv;
	private ImageView backIv;
	private TextView logoutTv;//退出
	private RelativeLayout connectRl;//联系客服
	private RelativeLayout aboutAppRl;//关于APP
	private String serverTele = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_set);
		
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.set_title);
		
		backIv = (ImageView) findViewById(R.id.title_left_iv);
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		logoutTv = (TextView) findViewById(R.id.user_info_logout_tv);
		logoutTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		
		connectRl = (RelativeLayout) findViewById(R.id.set_connect_rl);
		connectRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				promptDialog();
			}
		});
		
		aboutAppRl = (RelativeLayout) findViewById(R.id.set_about_app_rl);
		aboutAppRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetActivity.this, AboutAppActivity.class));
			}
		});
	}
	
	/**
	 * 退出
	 */
	private void logout(){
		ProgressDialog.show(SetActivity.this, "正在退出，请稍后");
		// The logout URL takes no arguments here and the request body is null.
		JsonObjectRequest logout = new JsonObjectRequest(Request.Method.POST, User.getUrlLogout(),null,
				    new Response.Listener<JSONObject>() {
				
				@Override
				public void onResponse(JSONObject response) {
					ProgressDialog.dismiss();
					try {
						// Only resultCode 1 logs the user out; any other code just closes the
						// dialog and leaves the user on this screen with no message.
						if(response.getInt("resultCode")==1){
							//清除Application和AppManager所有数据
							MyApplication.getInstance().offline();
							// Tracked activities are closed before LoginActivity starts, so the
							// login screen does not sit on top of them. SetActivity still serves
							// as the context for the new intent.
							AppManager.getAppManager().finishAllActivity();
							
							Intent intent = new Intent(SetActivity.this,LoginActivity.class);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialog.dismiss();
				// On a network error the user stays logged in on this screen.
				ToastUtil.showToast(getApplicationContext(), "网络连接失败");
			}
		});
		CommunicationOut.postForJSONObject(logout);
	}
	
	private void promptDialog() {
		// A plain information dialog whose single button only cancels it; this row does nothing
		// else.
		Dialog dialog = new AlertDialog.Builder(this).setTitle("联系客服").setMessage("请在“示例助手”微信公众号中直接留言")
		        .setPositiveButton("好的", new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        dialog.cancel();
			        }
		        }).create();
		dialog.show();
	}
}
