/*
 * Shows a list of app info entries fetched once when the screen is created. requestGetConfigs
 * posts the request. On resultCode 1 the "list" array is parsed into AppInfo items and shown
 * through a new AboutAppDetailAdapter; any other code shows a failure toast.
 */
package com.evtanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.adapter.AboutAppDetailAdapter;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.AppInfo;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutAppDetailActivity extends BaseActivity{
	private ImageView backIv;
	private TextView titleTv;
	private ListView listView;
	/**
	 * Replaced wholesale by each successful reply rather than appended to.
	 */
	private List<AppInfo> data = new ArrayList<AppInfo>();
	private AboutAppDetailAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about_app);
		initContent();
		requestGetConfigs();
	}
	
	private void initContent(){
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.about_app_title);
		backIv = (ImageView) findViewById(R.id.title_left_iv);
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.about_app_lv);
	}
	
	private void requestGetConfigs(){
		JsonObjectRequest requestGetConfigs = new JsonObjectRequest(Request.Method.POST, AppInfo.getUrlGetConfigs(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// A missing resultCode or list throws JSONException, which is only printed,
					// and the list stays empty.
					if(response.getInt("resultCode") == 1){
						data = AppInfo.getData(response.getJSONArray("list").toString());
						adapter = new AboutAppDetailAdapter(getApplicationContext(), data);
						listView.setAdapter(adapter);
					}else{
						ToastUtil.showToast(getApplicationContext(), "获取失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			// Network errors are ignored, leaving the list empty with no message.
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		
		CommunicationOut.postForJSONObject(requestGetConfigs);
	}
}
