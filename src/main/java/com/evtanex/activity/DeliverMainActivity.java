/*
 * Runs the courier's main screen, which lists orders under four tabs and pages through each one
 * from the server. A tab click, onStart or a pull gesture reads orderFlag and calls one of four
 * request methods with that tab's page counter. Each response handler fills its tab's own list,
 * copies it into the shared data list that the single adapter is bound to, and then switches
 * between the list and the empty placeholder. Every tab action first checks the courier's login
 * state and otherwise sends the user to the login screen.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtanex.adapter.DeliverMainOrderAdapter;
import com.evtanex.application.AppManager;
import com.evtanex.application.MyApplication;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.Deliver;
import com.evtanex.bean.DeliverOrderInfo;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快递员主界面
 */
public class DeliverMainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * These are the values of orderFlag, one per tab. The flag decides which list, page counter
	 * and request a pull or restart uses, and drops the responses of the other tabs.
	 */
	public static final int UNCONFIRMED = 1;
	public static final int RECEIVED = 2;
	public static final int HANDLING = 3;
	public static final int FINISHED = 4;

	public static final String ACTION_DELIVER_NOTIFICATION = "DeliverNotification";
	public static final String ACTION_DELIVER_CONSUMPTION = "DeliverConsumption";

	private TextView titleTv;
	private TextView logoutTv;
	private RelativeLayout noOrderRl;
	private TextView loginFirstTv;

	/**
	 * These are the tab labels, which take the clicks, and the bars under them. The selected tab's
	 * label and bar are painted light blue; initBackgroundColor resets all four to gray and black.
	 */
	private TextView unconfirmedTv;
	private TextView receivedTv;
	private TextView handlingTv;
	private TextView finishedTv;
	private View unconfirmedV;
	private View receivedV;
	private View handlingV;
	private View finishedV;

	// 待确认订单
	private List<DeliverOrderInfo> unconfirmeds;
	// 已接单订单
	private List<DeliverOrderInfo> receiveds;
	// 处理中订单
	private List<DeliverOrderInfo> handlings;
	// 已完成订单
	private List<DeliverOrderInfo> finisheds;

	private PullToRefreshListView listView;
	private DeliverMainOrderAdapter adapter;
	/**
	 * This is the one list instance the adapter is bound to. Handlers refill it with clear and
	 * addAll instead of replacing it, so the adapter keeps seeing the current rows. It holds
	 * references copied from the active tab's list, so changing it never changes another tab's
	 * list.
	 */
	private List<DeliverOrderInfo> data = new ArrayList<DeliverOrderInfo>();

	/**
	 * Each counter holds the next page to ask for. It starts at 1 and grows by one only after a
	 * page returns rows. For example, page 1 returns 10 rows, the counter becomes 2, and a pull-up
	 * asks for page 2.
	 */
	private int unconfirmedPage = 1;
	private int receivedPage = 1;
	private int handlingPage = 1;
	private int finishedPage = 1;

	// 订单标志
	private int orderFlag = UNCONFIRMED;

	/**
	 * This holds the time of the last back press that showed the exit hint. It starts at 0, so the
	 * first press is always more than 2000 ms later.
	 */
	long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_deliver_main);
		// initContent looks views up by id, so it must run after setContentView has inflated the
		// layout.
		initContent();
	}

	/**
	 * The back key needs two presses to leave the app. The first shows a hint; a second within two
	 * seconds finishes every activity through AppManager.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// For example, a press at 5000 ms stores 5000. A press at 6500 ms gives a gap of 1500,
			// which is not over 2000, so the app exits. A press at 7100 ms instead shows the hint
			// again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.showToast(getApplicationContext(), "再次点击返回退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().finishAllActivity();
			}
			// Returning true consumes the back press, so the activity is not finished in the usual
			// way.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * This runs each time the screen becomes visible, including the return from the login or
	 * detail screens. It reloads only the current tab from page 1, so the list reflects server
	 * changes.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (MyApplication.getInstance().deliverIsLogin()) {
			loginFirstTv.setVisibility(View.GONE);
			logoutTv.setVisibility(View.VISIBLE);
			if (orderFlag == UNCONFIRMED) {
				unconfirmedV.setBackgroundColor(getResources().getColor(R.color.light_blue));
				unconfirmedTv.setTextColor(getResources().getColor(R.color.light_blue));
				// Restarting at page 1 makes the handler replace the tab's list instead of
				// appending to stale rows.
				unconfirmedPage = 1;
				requestUnconfirmedOrder(unconfirmedPage);
			} else if (orderFlag == RECEIVED) {
				receivedV.setBackgroundColor(getResources().getColor(R.color.light_blue));
				receivedTv.setTextColor(getResources().getColor(R.color.light_blue));
				receivedPage = 1;
				requestReceivedOrder(receivedPage);
			} else if (orderFlag == HANDLING) {
				handlingV.setBackgroundColor(getResources().getColor(R.color.light_blue));
				handlingTv.setTextColor(getResources().getColor(R.color.light_blue));
				handlingPage = 1;
				requestHandlingOrder(handlingPage);
			} else if (orderFlag == FINISHED) {
				finishedV.setBackgroundColor(getResources().getColor(R.color.light_blue));
				finishedTv.setTextColor(getResources().getColor(R.color.light_blue));
				finishedPage = 1;
				requestFinishedOrder(finishedPage);
			}
		} else {
			// When logged out, the list is hidden and the prompt is shown. Tapping the prompt
			// opens the login screen.
			loginFirstTv.setVisibility(View.VISIBLE);
			loginFirstTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(DeliverMainActivity.this, DeliverLoginActivity.class));
				}
			});
			listView.setVisibility(View.GONE);
		}

	}

	/**
	 * This binds every view and listener once per activity instance. It registers this class as
	 * the click listener for the four tabs and logout, and for list item taps.
	 */
	private void initContent() {
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.deliver_main_title);

		logoutTv = (TextView) findViewById(R.id.title_right_tv);
		logoutTv.setText(R.string.deliver_main_logout);
		noOrderRl = (RelativeLayout) findViewById(R.id.deliver_has_no_item_rl);
		loginFirstTv = (TextView) findViewById(R.id.deliver_login_first_tv);

		findViewById(R.id.title_left_iv).setVisibility(View.INVISIBLE);

		unconfirmedTv = (TextView) findViewById(R.id.deliver_main_order_unconfirmed_tv);
		receivedTv = (TextView) findViewById(R.id.deliver_main_order_received_tv);
		handlingTv = (TextView) findViewById(R.id.deliver_main_order_handling_tv);
		finishedTv = (TextView) findViewById(R.id.deliver_main_order_finished_tv);

		unconfirmedV = findViewById(R.id.deliver_main_tab_one_v);
		receivedV = findViewById(R.id.deliver_main_tab_two_v);
		handlingV = findViewById(R.id.deliver_main_tab_three_v);
		finishedV = findViewById(R.id.deliver_main_tab_four_v);

		listView = (PullToRefreshListView) findViewById(R.id.notification_listview);

		unconfirmedTv.setOnClickListener(this);
		receivedTv.setOnClickListener(this);
		handlingTv.setOnClickListener(this);
		finishedTv.setOnClickListener(this);

		logoutTv.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.deliver_main_order_lv);
		listView.setOnItemClickListener(this);
		// BOTH enables both pull-down, which restarts at page 1, and pull-up, which loads the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// 为PullRefreshListView设置OnRefreshListener接口，该接口当上拖进或者下拉拖进进行回调的接口的设置
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// 当下拉刷新的时候进行的操作，下面是记录标志位，跟初始值设置一样，然后重新进行数据的获取就好了
				if (orderFlag == UNCONFIRMED) {
					unconfirmedPage = 1;
					requestUnconfirmedOrder(unconfirmedPage);
				} else if (orderFlag == RECEIVED) {
					receivedPage = 1;
					requestReceivedOrder(receivedPage);
				} else if (orderFlag == HANDLING) {
					handlingPage = 1;
					requestHandlingOrder(handlingPage);
				} else if (orderFlag == FINISHED) {
					finishedPage = 1;
					requestFinishedOrder(finishedPage);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 当上拉刷新的时候进行的操作，继续获取下一页的数据，获取成功后刷新View
				if (orderFlag == UNCONFIRMED) {
					// No increment is needed here, because the counter already points one past the
					// last page that returned rows.
					requestUnconfirmedOrder(unconfirmedPage);
				} else if (orderFlag == RECEIVED) {
					requestReceivedOrder(receivedPage);
				} else if (orderFlag == HANDLING) {
					requestHandlingOrder(handlingPage);
				} else if (orderFlag == FINISHED) {
					requestFinishedOrder(finishedPage);
				}
			}
		});
	}

	/**
	 * This paints all four tabs unselected. The click handler calls it before highlighting the
	 * chosen tab, so only one tab stays blue.
	 */
	private void initBackgroundColor() {
		unconfirmedV.setBackgroundColor(getResources().getColor(R.color.light_gray));
		unconfirmedTv.setTextColor(getResources().getColor(R.color.black));
		receivedV.setBackgroundColor(getResources().getColor(R.color.light_gray));
		receivedTv.setTextColor(getResources().getColor(R.color.black));
		handlingV.setBackgroundColor(getResources().getColor(R.color.light_gray));
		handlingTv.setTextColor(getResources().getColor(R.color.black));
		finishedV.setBackgroundColor(getResources().getColor(R.color.light_gray));
		finishedTv.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	public void onClick(View v) {

		// When logged out, any click, including a tab or logout, opens the login screen instead.
		if (MyApplication.getInstance().deliverIsLogin()) {
			switch (v.getId()) {
			case R.id.deliver_main_order_unconfirmed_tv:
				// orderFlag is set before the request, so a late response from the previously
				// shown tab fails its flag check and is dropped.
				orderFlag = UNCONFIRMED;
				initBackgroundColor();
				unconfirmedV.setBackgroundColor(getResources().getColor(R.color.light_blue));
				unconfirmedTv.setTextColor(getResources().getColor(R.color.light_blue));
				unconfirmedPage = 1;
				requestUnconfirmedOrder(unconfirmedPage);
				break;
			case R.id.deliver_main_order_received_tv:
				orderFlag = RECEIVED;
				initBackgroundColor();
				receivedV.setBackgroundColor(getResources().getColor(R.color.light_blue));
				receivedTv.setTextColor(getResources().getColor(R.color.light_blue));
				receivedPage = 1;
				requestReceivedOrder(receivedPage);
				break;
			case R.id.deliver_main_order_handling_tv:
				orderFlag = HANDLING;
				initBackgroundColor();
				handlingV.setBackgroundColor(getResources().getColor(R.color.light_blue));
				handlingTv.setTextColor(getResources().getColor(R.color.light_blue));
				handlingPage = 1;
				requestHandlingOrder(handlingPage);
				break;
			case R.id.deliver_main_order_finished_tv:
				orderFlag = FINISHED;
				initBackgroundColor();
				finishedV.setBackgroundColor(getResources().getColor(R.color.light_blue));
				finishedTv.setTextColor(getResources().getColor(R.color.light_blue));
				finishedPage = 1;
				requestFinishedOrder(finishedPage);
				break;
			case R.id.title_right_tv:
				logout();
				break;
			default:
				break;
			}
		} else {
			startActivity(new Intent(this, DeliverLoginActivity.class));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list puts its header row at position 0. The position is shifted down
		// by one to index data, so tapping the first order gives position 1 and index 0.
		position = position - 1;
		// Picks the row the adapter shows, which stays the previous tab's until the new tab's
		// first page arrives.
		DeliverOrderInfo deliverOrderInfo = data.get(position);
		Intent intent = new Intent(DeliverMainActivity.this, DeliverOrderDetailActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("deliverOrderInfo", deliverOrderInfo);
		intent.putExtra("DeliverMainActivity", b);
		// The order is passed as a Serializable inside a Bundle stored under the key
		// DeliverMainActivity, and the detail screen is started with request code 600.
		startActivityForResult(intent, 600);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * This marks the courier offline, opens login and finishes this screen, so back does not
	 * return to the order list.
	 */
	private void logout() {
		MyApplication.getInstance().deliverOffline();
		startActivity(new Intent(this, DeliverLoginActivity.class));
		finish();
	}

	/**
	 * This posts a request for one page of unconfirmed orders, with no body, to the URL that
	 * Deliver builds for that page. Page 1 replaces the tab's list, and a later page appends to
	 * it. The other three request methods follow the same steps with their own list, counter and
	 * flag.
	 */
	private void requestUnconfirmedOrder(final int page) {
		JsonObjectRequest requestUnconfirmedOrderInfo = new JsonObjectRequest(Method.POST,
				Deliver.getUrlUnConfirmOrder(page), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A response that arrives after the user left this tab is dropped.
						if (orderFlag != UNCONFIRMED) {
							return;
						}
						try {
							// Only resultCode 1 counts as success. Any other code hides the list
							// behind the empty placeholder and shows a toast.
							if (response.getInt("resultCode") == 1) {
								// On the first page the tab's list is rebuilt from the rows array,
								// and the rows array alone decides whether the list or the
								// placeholder is shown.
								if (page == 1) {
									unconfirmeds = DeliverOrderInfo.getData(response.getJSONArray("rows").toString());
									data.clear();
									data.addAll(unconfirmeds);
									if (unconfirmeds.size() > 0) {
										unconfirmedPage++;
										hasOrder();
									} else if (unconfirmeds.size() == 0) {
										noOrder();
									}
									// The adapter is created on the first successful first-page
									// response and bound to data. After that, a notify is enough
									// because data is the same list object.
									if (adapter == null) {
										adapter = new DeliverMainOrderAdapter(getApplicationContext(), data);
										listView.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								} else {
									// On later pages, an empty result leaves the list and counter
									// as they are. Repeated pull-ups at the end then keep asking
									// for the same page.
									List<DeliverOrderInfo> temp = DeliverOrderInfo
											.getData(response.getJSONArray("rows").toString());
									if (temp.size() > 0) {
										unconfirmedPage++;
										unconfirmeds.addAll(temp);
										data.clear();
										data.addAll(unconfirmeds);
										adapter.notifyDataSetChanged();
									}
								}
								// This ends the pull animation after any successful response,
								// whether or not rows arrived.
								listView.onRefreshComplete();
							} else {
								noOrder();
								ToastUtil.showToast(getApplicationContext(), "订单列表获取失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the pull animation is stopped and the current rows
						// stay on screen.
						listView.onRefreshComplete();
						ToastUtil.showToast(getApplicationContext(), "网络连接失败");
					}
				});
		CommunicationOut.postForJSONObject(requestUnconfirmedOrderInfo);
	}

	/**
	 * This follows the same steps as the unconfirmed request, using the received list,
	 * receivedPage and the RECEIVED flag.
	 */
	private void requestReceivedOrder(final int page) {
		JsonObjectRequest requestReceivedOrderInfo = new JsonObjectRequest(Method.POST,
				Deliver.getUrlReceivedOrder(page), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (orderFlag != RECEIVED) {
							return;
						}
						try {
							// Logs the page URL on every accepted response, for debugging.
							LogUtil.e("receivedOrder", Deliver.getUrlReceivedOrder(page));
							if (response.getInt("resultCode") == 1) {
								if (page == 1) {
									receiveds = DeliverOrderInfo.getData(response.getJSONArray("rows").toString());
									data.clear();
									data.addAll(receiveds);
									if (receiveds.size() > 0) {
										receivedPage++;
										hasOrder();
									} else if (receiveds.size() == 0) {
										noOrder();
									}
									if (adapter == null) {
										adapter = new DeliverMainOrderAdapter(getApplicationContext(), data);
										listView.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								} else {
									List<DeliverOrderInfo> temp = DeliverOrderInfo
											.getData(response.getJSONArray("rows").toString());
									if (temp.size() > 0) {
										receivedPage++;
										receiveds.addAll(temp);
										data.clear();
										data.addAll(receiveds);
										adapter.notifyDataSetChanged();
									}
								}
								listView.onRefreshComplete();
							} else {
								noOrder();
								ToastUtil.showToast(getApplicationContext(), "订单列表获取失败");
							}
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
		CommunicationOut.postForJSONObject(requestReceivedOrderInfo);
	}

	/**
	 * This follows the same steps for the handling tab. Its URL comes from getUrlWashingOrder, and
	 * it uses handlingPage and the HANDLING flag.
	 */
	private void requestHandlingOrder(final int page) {
		JsonObjectRequest requestHandlingOrderInfo = new JsonObjectRequest(Method.POST,
				Deliver.getUrlWashingOrder(page), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (orderFlag != HANDLING) {
							return;
						}
						try {
							if (response.getInt("resultCode") == 1) {
								if (page == 1) {
									handlings = DeliverOrderInfo.getData(response.getJSONArray("rows").toString());
									data.clear();
									data.addAll(handlings);
									if (handlings.size() > 0) {
										handlingPage++;
										hasOrder();
									} else if (handlings.size() == 0) {
										noOrder();
									}
									if (adapter == null) {
										adapter = new DeliverMainOrderAdapter(getApplicationContext(), data);
										listView.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								} else {
									List<DeliverOrderInfo> temp = DeliverOrderInfo
											.getData(response.getJSONArray("rows").toString());
									if (temp.size() > 0) {
										handlingPage++;
										handlings.addAll(temp);
										data.clear();
										data.addAll(handlings);
										adapter.notifyDataSetChanged();
									}
								}
								listView.onRefreshComplete();
							} else {
								noOrder();
								ToastUtil.showToast(getApplicationContext(), "订单列表获取失败");
							}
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
		CommunicationOut.postForJSONObject(requestHandlingOrderInfo);
	}

	/**
	 * This follows the same steps for the finished tab, using finisheds, finishedPage and the
	 * FINISHED flag.
	 */
	private void requestFinishedOrder(final int page) {
		JsonObjectRequest requestFinishedOrderInfo = new JsonObjectRequest(Method.POST,
				Deliver.getUrlFinishedOrder(page), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (orderFlag != FINISHED) {
							return;
						}
						try {
							if (response.getInt("resultCode") == 1) {
								if (page == 1) {
									finisheds = DeliverOrderInfo.getData(response.getJSONArray("rows").toString());
									data.clear();
									data.addAll(finisheds);
									if (finisheds.size() > 0) {
										finishedPage++;
										hasOrder();
									} else if (finisheds.size() == 0) {
										noOrder();
									}
									if (adapter == null) {
										adapter = new DeliverMainOrderAdapter(getApplicationContext(), data);
										listView.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								} else {
									List<DeliverOrderInfo> temp = DeliverOrderInfo
											.getData(response.getJSONArray("rows").toString());
									if (temp.size() > 0) {
										finishedPage++;
										finisheds.addAll(temp);
										data.clear();
										data.addAll(finisheds);
										adapter.notifyDataSetChanged();
									}
								}
								listView.onRefreshComplete();
							} else {
								noOrder();
								ToastUtil.showToast(getApplicationContext(), "订单列表获取失败");
							}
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
		CommunicationOut.postForJSONObject(requestFinishedOrderInfo);
	}

	/**
	 * Shows the empty-state layout in place of the list; hasOrder reverses it. The two keep
	 * exactly one of them visible.
	 */
	private void noOrder() {
		noOrderRl.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	private void hasOrder() {
		noOrderRl.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

}
