/*
 * Shows the user's bills in a pull-to-refresh list that loads pages from the server. onCreate
 * builds the views and asks for page 1. Pulling down resets billListPage to 1 and reloads, while
 * pulling up asks for whatever page billListPage currently holds. requestBillList parses each
 * reply: page 1 replaces the shown rows, and later pages append to them. billListPage moves
 * forward only when a reply brings rows.
 */
package com.evtanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtanex.adapter.BillListAdapter;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.Bill;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单列表
 * 
 */
public class BillListActivity extends BaseActivity {

	private TextView titleTv; // 标题中间的文字
	private ImageView backIv; // 标题左边的返回
	private PullToRefreshListView listView;// 账单列表
	/**
	 * data is the list handed to the adapter, so it is cleared and refilled in place rather than
	 * replaced, which keeps the adapter's reference valid.
	 */
	private List<Bill> data = new ArrayList<Bill>(); // 账单列表数据
	/**
	 * Accumulates every row loaded since the last page-1 reply; data is rebuilt from it after each
	 * non-empty later page.
	 */
	private List<Bill> bill;// 账单列表数据
	private BillListAdapter adapter = null; // 账单列表适配器
	/**
	 * Next page to request, starting at 1; after a reply with rows it already points past the last
	 * page loaded.
	 */
	private int billListPage = 1; // 账单列表页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bill_list);
		initContent();
		requestBillList(billListPage); // 请求第一页数据
	}

	// 初始化各控件变量，添加事件
	private void initContent() {
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.bill_list_title); // 标题文字
		backIv = (ImageView) findViewById(R.id.title_left_iv);
		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish(); // 结束当前Activity
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.bill_listview);
		listView.setMode(Mode.BOTH); // 上拉和下拉都可以刷新
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 1 makes the reply replace the list instead of appending to it.
				billListPage = 1;
				requestBillList(billListPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No increment here, because billListPage was already advanced when the previous
				// page arrived.
				requestBillList(billListPage);
			}
		});
	}

	// 请求账单列表
	private void requestBillList(final int page) {
		JsonObjectRequest requestBillList = new JsonObjectRequest(Method.POST,
				Bill.getUrlBill(page), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("resultCode") == 1) {
								if (page == 1) {
									bill = Bill.getData(response.getJSONArray("rows")
											.toString());
									data.clear();
									data.addAll(bill);
									// The adapter is created once, on the first successful page-1
									// reply; later replies only notify it.
									if (adapter == null) {
										adapter = new BillListAdapter(getApplicationContext(),
												data);
										listView.setAdapter(adapter);
									} else
										adapter.notifyDataSetChanged();
									// Example: page 1 with 10 rows moves billListPage to 2; a
									// later page of 5 rows makes data hold 15 and moves it to 3;
									// an empty page leaves both unchanged, so the next pull-up
									// asks for page 3 again.
									if (bill.size() > 0) {
										billListPage++;
									}
								} else {
									List<Bill> temp = Bill.getData(response.getJSONArray(
											"rows").toString());
									if (temp.size() > 0) {
										billListPage++;
										bill.addAll(temp);
										data.clear();
										data.addAll(bill);
										adapter.notifyDataSetChanged();
									}
								}
								LogUtil.e("billlist", response.getJSONArray("rows")
										.toString());
							}
							// The refresh indicator is closed after every reply, whatever its
							// resultCode.
							listView.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request also closes the indicator so the list does not stay in
						// its refreshing state, and billListPage is left as it was.
						listView.onRefreshComplete();
						ToastUtil.showToast(getApplicationContext(), "网络连接失败");
					}
				});
		CommunicationOut.postForJSONObject(requestBillList);
	}
}
