/*
 * Shows the user's notifications in a pull-to-refresh list split into three tabs: washer, clothes
 * and refund. Each tab is loaded page by page from the server with POST requests. Each tab keeps
 * its own cached list and page counter, while one shared list, data, is what the single adapter
 * displays. Switching tabs copies that tab's cache into data, or fetches page 1 when the cache is
 * still null. Reply callbacks always update their own tab's cache but refill data only when that
 * tab is still selected. The starting tab comes from an int intent extra.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtanex.adapter.NotificationAdapter;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.Notification;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Tab identifiers, read from the notifycationFlag extra into activityFlag, which decides which
	 * tab each click, pull and reply acts on.
	 */
	public static final int NOTIFICATION_WASHER = 1;
	public static final int NOTIFICATION_CLOTHES = 2;
	public static final int NOTIFICATION_REFUND = 3;
	
	private PullToRefreshListView listView;
	private NotificationAdapter adapter;
	/**
	 * Per-tab caches stay null until that tab's first page-1 reply succeeds. A non-null cache also
	 * means adapter exists, because the same callback branch that sets the cache creates the
	 * adapter when it is missing.
	 */
	private List<Notification> washers, clothes, refunds;
	
	private ImageView backIv;
	private TextView titleTv, washerTv, dryCleanTv, refundTv;
	/**
	 * Rows of the selected tab as the adapter sees them. They are rebuilt from one of the caches
	 * when the tab changes or when a reply for the selected tab arrives.
	 */
	private List<Notification> data = new ArrayList<Notification>();
	
	/**
	 * Every page counter starts at 1. activityFlag falls back to the washer tab when the intent
	 * carries no flag.
	 */
	private int washerPage=1, clothesPage=1, refundPage=1, activityFlag=NOTIFICATION_WASHER;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notification);
		activityFlag = getIntent().getIntExtra("notifycationFlag", NOTIFICATION_WASHER);
		
		// Must run before the branch below, because the branch highlights tab views and starts
		// requests whose callbacks use listView, and initContent assigns all of these.
		initContent();
		
		// A flag other than the three constants highlights no tab, sends no request and leaves the
		// list without an adapter until the user taps a tab.
		if(activityFlag == NOTIFICATION_WASHER){
			washerTv.setBackgroundResource(com.zbar.lib.R.color.light_blue);

			requestWasherInfo(washerPage);
		}else if(activityFlag == NOTIFICATION_CLOTHES){
			dryCleanTv.setBackgroundResource(com.zbar.lib.R.color.light_blue);
		
			requestClothesInfo(clothesPage);
		}else if(activityFlag == NOTIFICATION_REFUND){
			refundTv.setBackgroundResource(com.zbar.lib.R.color.light_blue);
		
			requestRefundInfo(refundPage);
		}
		
	}
	
	private void initContent(){
		titleTv = (TextView)findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.notification_title);
		
		washerTv = (TextView)findViewById(R.id.notification_washer_tv);
		dryCleanTv = (TextView)findViewById(R.id.notification_dry_clean_tv);
		refundTv = (TextView)findViewById(R.id.notification_refund_tv);
		backIv = (ImageView)findViewById(R.id.title_left_iv);
		listView = (PullToRefreshListView)findViewById(R.id.notification_listview);
	
		washerTv.setOnClickListener(this);
		dryCleanTv.setOnClickListener(this);
		refundTv.setOnClickListener(this);
		backIv.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// BOTH turns on pull-down and pull-up, which the listener below maps to reload and
		// next-page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// The page counters always hold the next page to fetch. Pull-down resets the current tab to
		// page 1 and fetches again, and pull-up requests the next page.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Reload the current tab from the first page
				if(activityFlag == NOTIFICATION_WASHER){
					washerPage = 1;
					requestWasherInfo(washerPage);
				}else if(activityFlag == NOTIFICATION_CLOTHES){
					clothesPage = 1;
					requestClothesInfo(clothesPage);
				}else if(activityFlag == NOTIFICATION_REFUND){
					refundPage = 1;
					requestRefundInfo(refundPage);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Load the next page of the current tab
				if(activityFlag == NOTIFICATION_WASHER){
					requestWasherInfo(washerPage);
				}else if(activityFlag == NOTIFICATION_CLOTHES){
					requestClothesInfo(clothesPage);
				}else if(activityFlag == NOTIFICATION_REFUND){
					requestRefundInfo(refundPage);
				}
			}
			
		});
	}
	
	/**
	 * Clears the highlight from all three tabs so that onClick can then mark only the chosen one
	 * blue.
	 */
	private void initBackgroundColor(){
		washerTv.setBackgroundResource(com.zbar.lib.R.color.light_gray);
		dryCleanTv.setBackgroundResource(com.zbar.lib.R.color.light_gray);
		refundTv.setBackgroundResource(com.zbar.lib.R.color.light_gray);
	}
	@Override
	public void onClick(View v) {
		// Tab taps use the no-argument request methods, which reuse a tab's cache instead of
		// calling the server. New rows for a tab that already has a cache come only from a
		// pull-down or pull-up.
		switch (v.getId()) {
		case R.id.notification_washer_tv:
			activityFlag = NOTIFICATION_WASHER;
			initBackgroundColor();
			washerTv.setBackgroundResource(com.zbar.lib.R.color.light_blue);

			requestWasherInfo();
			break;
		case R.id.notification_dry_clean_tv:
			activityFlag = NOTIFICATION_CLOTHES;
			initBackgroundColor();
			dryCleanTv.setBackgroundResource(com.zbar.lib.R.color.light_blue);

			requestClothesInfo();
			break;
		case R.id.notification_refund_tv:
			activityFlag = NOTIFICATION_REFUND;
			initBackgroundColor();
			refundTv.setBackgroundResource(com.zbar.lib.R.color.light_blue);

			requestRefundInfo();
			break;
		case R.id.title_left_iv:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list view's header takes position 0
		if(this.activityFlag == NOTIFICATION_CLOTHES){
			Intent intent = new Intent();
			intent.setAction("FromNotification");
			intent.putExtra("orderId", data.get(position-1).getOrderId());
			intent.putExtra("orderState", data.get(position-1).getOrderStatus());
			startActivity(intent);
		}
	}
	
	/**
	 * Shows the washer cache when it exists and otherwise fetches washerPage. That counter is 1 on
	 * this path, because it only advances after a reply that has already filled the cache.
	 */
	private void requestWasherInfo(){
		if(washers == null){
			requestWasherInfo(this.washerPage);			
		}else{
			data.clear();
			data.addAll(washers);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Posts one washer page request through CommunicationOut. The reply arrives later, so
	 * activityFlag may have changed by the time the callbacks run.
	 */
	private void requestWasherInfo(final int page){
			
		JsonObjectRequest requestWasher = new JsonObjectRequest(Request.Method.POST, Notification.getUrl(page, "washer"), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// A resultCode other than 1 changes no list, but it still reaches
					// onRefreshComplete below so the pull indicator stops.
					if (response.getInt("resultCode") == 1) {
						// Page 1 replaces the cached list. For example, after page 1 returns rows,
						// washerPage becomes 2, and the next pull-up asks for page 2.
						if (page == 1) {
							washers = Notification.getData(response.getJSONArray("rows").toString());
							// data is refilled in place rather than reassigned, so the list object
							// passed to the adapter keeps receiving the rows. A reply that arrives
							// after the user moved to another tab only fills the cache.
							if (activityFlag == NOTIFICATION_WASHER) {
								data.clear();
								data.addAll(washers);
							}
							if(washers.size()>0)
								washerPage++;
							// The first successful page-1 reply of any tab creates the single
							// adapter over data. Every later reply only notifies it.
							if (adapter == null) {
								adapter = new NotificationAdapter(getApplicationContext(), data);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							List<Notification> temp = Notification.getData(response.getJSONArray("rows").toString());
							// An empty later page leaves washerPage and the cache unchanged, so
							// the next pull-up asks for the same page again. For example, with 20
							// cached rows from pages 1 and 2, an empty page 3 keeps washerPage at
							// 3.
							if(temp.size()>0){
								washerPage++;
								// washers is non-null here, because a page above 1 is only
								// requested after a non-empty page-1 reply has set it.
								washers.addAll(temp);
								
								if (activityFlag == NOTIFICATION_WASHER) {
									data.clear();
									data.addAll(washers);
								}
								
								adapter.notifyDataSetChanged();
							}
						}
					}
					// Runs for every parsed reply, including empty pages and non-1 result codes,
					// so a pull gesture does not stay spinning.
					listView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure stops the pull indicator and shows a failure toast. Counters
				// and caches stay as they were, so the next pull asks for the same page.
				listView.onRefreshComplete();
				ToastUtil.showToast(getApplicationContext(), "网络连接失败");
			}
		});
		CommunicationOut.postForJSONObject(requestWasher);
	}
	
	/**
	 * Follows the same cache-or-fetch rule as the washer tab, for the clothes cache and
	 * clothesPage.
	 */
	private void requestClothesInfo(){
		if(clothes == null){
			requestClothesInfo(this.clothesPage);
		}else{
			data.clear();
			data.addAll(clothes);
			adapter.notifyDataSetChanged();
		}
			
	}
	
	/**
	 * Mirrors the washer request for the clothes tab. Here the adapter is set up before
	 * clothesPage advances, which does not change the outcome because the counter is not passed to
	 * the adapter.
	 */
	private void requestClothesInfo(final int page){
		JsonObjectRequest requestClothes = new JsonObjectRequest(Request.Method.POST, Notification.getUrl(page, "clothes"), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("resultCode") == 1) {
						if (page == 1) {
							clothes = Notification.getData(response.getJSONArray("rows").toString());
							if (activityFlag == NOTIFICATION_CLOTHES) {
								data.clear();
								data.addAll(clothes);
							}
							if (adapter == null) {
								adapter = new NotificationAdapter(getApplicationContext(), data);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							if(clothes.size()>0)
								clothesPage++;
						} else {
							List<Notification> temp = Notification.getData(response.getJSONArray("rows").toString());
							if(temp.size()>0){
								clothesPage++;
								clothes.addAll(temp);
								if (activityFlag == NOTIFICATION_CLOTHES) {
									data.clear();
									data.addAll(clothes);
								}
								adapter.notifyDataSetChanged();
							}
						}
					}
					listView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listView.onRefreshComplete();
				ToastUtil.showToast(getApplicationContext(), "网络连接失败");
			}
		});
		CommunicationOut.postForJSONObject(requestClothes);
	}
	
	/**
	 * Follows the same cache-or-fetch rule for the refund tab.
	 */
	private void requestRefundInfo(){
		if(refunds == null){
			requestRefundInfo(this.refundPage);	
		}else{
			data.clear();
			data.addAll(refunds);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Mirrors the washer request for refund notifications, with refunds and refundPage as that
	 * tab's cache and counter.
	 */
	private void requestRefundInfo(final int page){
		JsonObjectRequest requestRefund = new JsonObjectRequest(Request.Method.POST, Notification.getUrl(page, "refund"), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("resultCode") == 1) {
						if (page == 1) {
							refunds = Notification.getData(response.getJSONArray("rows").toString());
							if (activityFlag == NOTIFICATION_REFUND) {
								data.clear();
								data.addAll(refunds);
							}
							if (adapter == null) {
								adapter = new NotificationAdapter(getApplicationContext(), data);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							if(refunds.size()>0)
								refundPage++;
						} else {
							List<Notification> temp = Notification.getData(response.getJSONArray("rows").toString());
							if(temp.size()>0){
								refundPage++;
								refunds.addAll(temp);
								if (activityFlag == NOTIFICATION_REFUND) {
									data.clear();
									data.addAll(refunds);
								}
								adapter.notifyDataSetChanged();
							}
						}
					}
					listView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listView.onRefreshComplete();
				ToastUtil.showToast(getApplicationContext(), "网络连接失败");
			}
		});
		CommunicationOut.postForJSONObject(requestRefund);
	}
}
