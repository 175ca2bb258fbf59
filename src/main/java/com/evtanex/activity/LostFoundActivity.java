/*
 * Shows lost-and-found posts in a pull-to-refresh list with three tabs: lost items, found items
 * and the user's own posts. activityFlag records the active tab. Each tab keeps its own cached
 * list and next page number, while one shared data list backs the adapter and is refilled from the
 * active tab's cache on every successful response. Tapping a tab or pulling down resets that tab
 * to page 1 and reloads it, and pulling up asks for the stored next page. The add screen and the
 * own-post screen are started for a result, and any result switches the screen to the personal tab
 * and reloads it.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtanex.adapter.ConsumptionAdapter;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.LostFoundInfo;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *失物招领主页面
 */
public class LostFoundActivity extends BaseActivity  implements OnClickListener,OnItemClickListener{
	/**
	 * The values activityFlag takes. Each one picks which request the tab clicks and refresh
	 * gestures send, and how an item click opens its post.
	 */
	public static final int LOST = 1;
	public static final int FOUND = 2;
	public static final int PERSONAL = 3;
	
	//界面元素
	private View left;
	/**
	 * The bars under the three tabs: blue for the active tab and gray for the others.
	 */
	private View center;
	private View right;
	
	private TextView lostTv;
	private TextView foundTv;
	private TextView personalTv;
	
	private TextView titleTv;
	private ImageView backIv;
	private ImageView addIv;
	private PullToRefreshListView listView;
	/**
	 * Shared by all three tabs. The lost tab builds a new adapter on each response, while the
	 * other tabs reuse the existing one and only notify it.
	 */
	private ConsumptionAdapter adapter;
	
	//数据
	private List<LostFoundInfo> losts;
	/**
	 * Per-tab caches of every page loaded so far. Each stays null until that tab's first page-1
	 * response.
	 */
	private List<LostFoundInfo> founds;
	private List<LostFoundInfo> personals;
	
	/**
	 * The list the adapter shows. It is cleared and refilled from the active tab's cache, and
	 * every adapter is built on this same instance, so notifyDataSetChanged shows the new rows.
	 */
	private List<LostFoundInfo> data = new ArrayList<LostFoundInfo>();
	/**
	 * The next page to request for each tab. It starts at 1 and grows only when a response returns
	 * rows: after pages 1 and 2 both return rows, lostPage is 3.
	 */
	private int lostPage = 1;
	private int foundPage = 1;
	private int personalPage = 1;
	private int activityFlag = LOST;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notification);
		initContent();
		
		// The lost tab starts highlighted, which matches the starting LOST value of activityFlag.
		left.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
		lostTv.setTextColor(getResources().getColor((com.zbar.lib.R.color.light_blue)));
		
		
		// Each lost-tab response sets a new adapter; the found and personal responses create one
		// only when there is none yet, and otherwise notify it.
		requestLostInfo(lostPage);
	}

	
	private void initContent(){
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.lost_and_found_title);
		
		lostTv = (TextView) findViewById(R.id.notification_washer_tv);
		lostTv.setText(R.string.lost_and_found_lost);
		foundTv = (TextView) findViewById(R.id.notification_dry_clean_tv);
		foundTv.setText(R.string.lost_and_found_found);
		personalTv = (TextView) findViewById(R.id.notification_refund_tv);
		personalTv.setText(R.string.lost_and_found_personal);
		
		backIv = (ImageView) findViewById(R.id.title_left_iv);
		
		addIv = (ImageView)findViewById(R.id.title_right_iv);
		addIv.setImageResource(R.drawable.title_add);
		addIv.setVisibility(View.VISIBLE);
		
		listView = (PullToRefreshListView) findViewById(R.id.notification_listview);
		
		left = findViewById(R.id.three_tab_left_v);
		center = findViewById(R.id.three_tab_center_v);
		right = findViewById(R.id.three_tab_right_v);
		
		lostTv.setOnClickListener(this);
		foundTv.setOnClickListener(this);
		personalTv.setOnClickListener(this);
		backIv.setOnClickListener(this);
		addIv.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// BOTH turns on pull-down and pull-up, which the listener below handles.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			//下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(activityFlag==LOST){
					// Going back to 1 makes the response replace the tab's cache instead of adding
					// to it.
					lostPage=1;
					requestLostInfo(lostPage);
				}else if(activityFlag == FOUND){
					foundPage=1;
					requestFoundInfo(foundPage);
				}else if(activityFlag == PERSONAL){
					personalPage=1;
					requestPersonalInfo(personalPage);
				}
			}

			//上拉加载下一页
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(activityFlag==LOST){
					// No reset here, because the stored page was already moved past the last page
					// loaded. If that page came back empty, the same page is requested again.
					requestLostInfo(lostPage);
				}else if(activityFlag == FOUND){
					requestFoundInfo(foundPage);
				}else if(activityFlag == PERSONAL){
					requestPersonalInfo(personalPage);
				}
			}
		});
	}
	
	/**
	 * Sets all three tabs to the unselected look; the caller then highlights one.
	 */
	private void initBackgroundColor(){
		left.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.light_gray));
		lostTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.black));
		center.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.light_gray));
		foundTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.black));
		right.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.light_gray));
		personalTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.black));
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.notification_washer_tv:
			activityFlag = LOST;
			initBackgroundColor();
			left.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
			lostTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
			lostPage = 1;
			requestLostInfo(lostPage);
			break;
		case R.id.notification_dry_clean_tv:
			activityFlag = FOUND;
			initBackgroundColor();
			center.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
			foundTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
			foundPage = 1;
			requestFoundInfo(foundPage);
			break;
		case R.id.notification_refund_tv:
			activityFlag = PERSONAL;
			initBackgroundColor();
			right.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
			personalTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
			personalPage = 1;
			requestPersonalInfo(personalPage);
			break;
		case R.id.title_left_iv:
			finish();
			break;
		case R.id.title_right_iv:
			//发布失物招领按钮
			Intent intent = new Intent(this,LostFoundAddActivity.class);
			// 530 is the request code. onActivityResult does not look at it and always switches to
			// the personal tab.
			startActivityForResult(intent, 530);
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// position is one ahead of the index in data, so position 1 opens data item 0.
		bundle.putSerializable("lostFoundInfo", data.get(position-1));
		intent.putExtra("LostFoundActivity", bundle);
		
		// The user's own posts open with the action Personal and a request for a result, so coming
		// back reloads the personal tab. Other posts open with the action LostFound and no result.
		if(activityFlag==PERSONAL){
			intent.setAction("Personal");
			startActivityForResult(intent, 700);
		}else{
			intent.setAction("LostFound");
			startActivity(intent);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request code and result code, including a cancelled screen, and does the
		// same as tapping the personal tab.
		activityFlag = PERSONAL;
		initBackgroundColor();
		right.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
		personalTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
		personalPage=1;
		requestPersonalInfo(personalPage);
	}
	
	/**
	 * Page 1 replaces the lost cache, and later pages add to it only when they return rows.
	 * Nothing changes unless the resultCode is 1.
	 */
	private void requestLostInfo(int page) {
		JsonObjectRequest requestLost = new JsonObjectRequest(Method.POST,
				LostFoundInfo.getUrlLostFoundGet(page,"lost"),
				null, 
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if(response.getInt("resultCode")==1){
								if(page==1){
									losts = LostFoundInfo.getData(response.getJSONArray("rows")
											.toString());
									data.clear();
									data.addAll(losts);
									// An empty first page leaves lostPage at 1, so pulling up asks
									// for page 1 again.
									if(losts.size()>0){
										lostPage++;
									}
									adapter = new ConsumptionAdapter(getApplicationContext(),data,true);
									listView.setAdapter(adapter);
								}else{
									List<LostFoundInfo> temp = LostFoundInfo.getData(response.getJSONArray("rows")
											.toString());
									// An empty later page changes nothing: the list keeps its rows
									// and the page number stays the same.
									if(temp.size()>0){
										lostPage++;
										losts.addAll(temp);
										data.clear();
										data.addAll(losts);
										adapter = new ConsumptionAdapter(getApplicationContext(),data,true);
										listView.setAdapter(adapter);
									}
								}
								// Stops the pull indicator after a resultCode of 1; the error listener
								// stops it on a failed request.
								listView.onRefreshComplete();
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listView.onRefreshComplete();
						ToastUtil.showToast(getApplicationContext(), "网络连接失败");
					}
				});
		CommunicationOut.postForJSONObject(requestLost);
	}
	
	private void requestFoundInfo(int page) {
		JsonObjectRequest requestFound = new JsonObjectRequest(Method.POST,
				LostFoundInfo.getUrlLostFoundGet(page,"found"),
				null, 
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if(response.getInt("resultCode")==1){
								// Same paging rules as the lost tab, but this reuses the adapter
								// when there is one.
								if(page==1){
									founds = LostFoundInfo.getData(response.getJSONArray("rows")
											.toString());
									data.clear();
									data.addAll(founds);
									// adapter is still null here if no lost response has arrived
									// yet. Otherwise it already wraps data, so notifying it is
									// enough.
									if(adapter == null){
										adapter = new ConsumptionAdapter(getApplicationContext(),data,true);
										listView.setAdapter(adapter);
									}else{
										adapter.notifyDataSetChanged();
									}
									if(founds.size()>0){
										foundPage++;
									}
								}else{
									List<LostFoundInfo> temp = LostFoundInfo.getData(response.getJSONArray("rows")
											.toString());
									if(temp.size()>0){
										foundPage++;
										founds.addAll(temp);
										data.clear();
										data.addAll(founds);
										// Relies on adapter having been set by an earlier page-1
										// response.
										adapter.notifyDataSetChanged();
									}
								}
								listView.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listView.onRefreshComplete();
						ToastUtil.showToast(getApplicationContext(), "网络连接失败");
					}
				});
		CommunicationOut.postForJSONObject(requestFound);
	}
	
	/**
	 * Follows the same paging and adapter rules as the found tab. Its URL is built from the page
	 * alone.
	 */
	private void requestPersonalInfo(int page) {
		JsonObjectRequest requestPersonal = new JsonObjectRequest(Method.POST,
				LostFoundInfo.getLostInfoByUserId(page),
				null, 
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if(response.getInt("resultCode")==1){
								if(page == 1){
									personals = LostFoundInfo.getData(response.getJSONArray("rows")
											.toString());
									data.clear();
									data.addAll(personals);
									if(adapter == null){
										adapter = new ConsumptionAdapter(getApplicationContext(),data,true);
										listView.setAdapter(adapter);
									}else{
										adapter.notifyDataSetChanged();
									}
									if(personals.size()>0){
										personalPage++;
									}
								}else{
									List<LostFoundInfo> temp = LostFoundInfo.getData(response.getJSONArray("rows")
											.toString());
									if(temp.size()>0){
										// The page number moves forward only when rows came back,
										// just as on the other two tabs.
										personalPage++;
										personals.addAll(temp);
										data.clear();
										data.addAll(personals);
										adapter.notifyDataSetChanged();
									}
								}
								listView.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listView.onRefreshComplete();
						ToastUtil.showToast(getApplicationContext(), "网络连接失败");
					}
				});
		CommunicationOut.postForJSONObject(requestPersonal);
	}
}
