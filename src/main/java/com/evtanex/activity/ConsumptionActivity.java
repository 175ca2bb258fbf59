/*
 * Shows the user's orders in two tabs, in progress and completed, and fills each page by page from
 * a POST request whose JSON "rows" array is parsed into ConsumptionInfo items. onCreate builds the
 * views and then lets the launch intent pick which tab loads first. Tab taps, pull-down, pull-up
 * and some results from detail screens all end in requestComsuming or requestComsumed. Both tabs
 * share one adapter bound to the data list, which each response clears and refills from that tab's
 * own list. isLeft records the active tab and decides which response may touch the views, and each
 * tab keeps its own next-page counter.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtanex.adapter.ConsumptionAdapter;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.ConsumptionInfo;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.communication.URLManager;
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.NetworkCheckUtil;
import com.evtanex.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe: 消费记录
 */
public class ConsumptionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Int values read from the "notifycationFlag" intent extra when the launch action is not
     * Consumption.
     */
    public static final int NOTIFICATION_CONSUMING = 1;//进行中的订单
    public static final int NOTIFICATION_CONSUMED = 2;//已完成订单
    public static final String ACTION_NOTIFICATION = "Notification";
    public static final String ACTION_CONSUMPTION = "Consumption";

    /**
     * Set only in onCreate; later code uses isLeft to know which tab is active.
     */
    private int activityFlag = NOTIFICATION_CONSUMING;
    /**
     * Item taps open a detail screen only while this stays false.
     */
    private boolean lostAndFound = false;
    private ImageView backIv;
    private PullToRefreshListView listView;
    /**
     * Rows gathered so far for the in-progress tab; null until its first page-1 response succeeds,
     * and onItemClick indexes into it.
     */
    private List<ConsumptionInfo> consumings;
    /**
     * Rows gathered so far for the completed tab, with the same lifecycle as consumings.
     */
    private List<ConsumptionInfo> consumeds;
    /**
     * The one list the adapter is bound to; responses clear and refill it instead of replacing it,
     * so the adapter keeps seeing the same instance.
     */
    private List<ConsumptionInfo> data = new ArrayList<>();
    private ConsumptionAdapter adapter = null;
    private TextView consumedTv;
    private TextView consumingTv;
    private View leftV;
    private View rightV;
    private TextView titleTv;
    private RelativeLayout noListRl;
    private TextView noWebTv;//网络出错时候显示
    private TextView loadTv;
    /**
     * Next page to request for each tab; both start at 1 and are reset to 1 on refresh or tab
     * switch.
     */
    private int consumedPage = 1;
    private int consumingPage = 1;
    /**
     * True while the in-progress (left) tab is active, false for the completed (right) tab.
     */
    private boolean isLeft = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comsumption_record);
        // Must run first, because both init methods below use the views it looks up.
        initContent();
        // The Consumption action picks the tab from the "JpushConsumption" boolean. Any other
        // action, or none, uses the int flag instead, defaulting to the in-progress tab.
        if (ACTION_CONSUMPTION.equals(getIntent().getAction())) {
            if (getIntent().getBooleanExtra("JpushConsumption", false)) {
                initComsumedList();
            } else {
                initComsumingList();
            }
        } else {
            activityFlag = getIntent().getIntExtra("notifycationFlag", NOTIFICATION_CONSUMING);
            if (activityFlag == NOTIFICATION_CONSUMED) {
                initComsumedList();
            } else {
                initComsumingList();
            }
        }
    }


    /**
     * desc: 进行中的订单
     */
    private void initComsumingList() {
        // isLeft keeps its default true here, so the in-progress response passes its guard.
        requestComsuming(consumingPage);
        consumingTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
        leftV.setBackgroundResource(com.zbar.lib.R.color.light_blue);
    }


    /**
     * desc: 历史订单
     */
    private void initComsumedList() {
        requestComsumed(consumedPage);
        consumedTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
        rightV.setBackgroundResource(com.zbar.lib.R.color.light_blue);
        // Switching to false lets the completed response pass its !isLeft guard; without it the
        // response would be dropped.
        isLeft = false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 131 or 141 from a launched screen reloads the active tab from page 1,
        // replacing its list.
        if (resultCode == 131 || resultCode == 141) {
            if (isLeft) {
                consumingPage = 1;
                requestComsuming(consumingPage);
            } else {
                consumedPage = 1;
                requestComsumed(consumedPage);
            }
        }
    }


    /**
     * desc: 实例化相关控件
     */
    private void initContent() {
        // Finishes WashActivity through its static instance whenever one is set.
        if (WashActivity.instance != null) {
            WashActivity.instance.finish();
        }
        titleTv = (TextView) findViewById(R.id.title_center_tv);
        titleTv.setText(R.string.consumption_record_title);
        consumedTv = (TextView) findViewById(R.id.consumption_record_consumed_tv);
        consumingTv = (TextView) findViewById(R.id.consumption_record_consuming_tv);
        backIv = (ImageView) findViewById(R.id.title_left_iv);
        leftV = findViewById(R.id.two_tab_left_v);
        rightV = findViewById(R.id.two_tab_right_v);
        noListRl = (RelativeLayout) findViewById(R.id.comsumption_record_no_list_rl);
        loadTv = (TextView) findViewById(R.id.act_consumption_record_load_tv);
        noWebTv = (TextView) findViewById(R.id.consumption_record_no_list_remind_detail);

        listView = (PullToRefreshListView) findViewById(R.id.consumption_listview);
        listView.setOnItemClickListener(this);
        // BOTH turns on pull-down (refresh page 1) and pull-up (load the next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (isLeft) {
                    consumingPage = 1;
                    requestComsuming(consumingPage);
                } else {
                    consumedPage = 1;
                    requestComsumed(consumedPage);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (isLeft) {

                    // The counter already points at the next page, because each response advances
                    // it only after a full or non-empty page.
                    requestComsuming(consumingPage);
                } else {
                    requestComsumed(consumedPage);
                }

            }
        });
        // Stays hidden until a page-1 response brings rows.
        listView.setVisibility(View.GONE);

        consumedTv.setOnClickListener(this);
        consumingTv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        // When offline, shows the no-network message and hides the list and loading text; the
        // first request is still sent afterwards.
        hasWeb();
    }

    private void hasWeb() {
        NetworkCheckUtil netWorkConnect = new NetworkCheckUtil(this);
        if (!netWorkConnect.isNetWorkConnected()) {
            noListRl.setVisibility(View.VISIBLE);
            noWebTv.setText(R.string.consumption_record_no_web_remind_detail);
            listView.setVisibility(View.GONE);
            loadTv.setVisibility(View.GONE);


        } else {
            noListRl.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity and finishes this screen instead of only returning to the
        // previous one.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            LogUtil.e("back", (MainActivity.instance == null) + "");

            Intent intent = new Intent(ConsumptionActivity.this, MainActivity.class);
            startActivity(intent);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consumption_record_consuming_tv:
                consumingPage = 1;
                // Hides the old tab's rows and shows the loading text until the new tab's page 1
                // arrives.
                listView.setVisibility(View.GONE);
                noListRl.setVisibility(View.GONE);
                loadTv.setVisibility(View.VISIBLE);
                // Runs after the resets above, so the offline message can override the hidden
                // no-list panel.
                hasWeb();
                requestComsuming(consumingPage);
                consumingTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
                consumedTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.black));
                leftV.setBackgroundResource(com.zbar.lib.R.color.light_blue);
                rightV.setBackgroundResource(com.zbar.lib.R.color.light_gray);
                isLeft = true;
                break;
            case R.id.consumption_record_consumed_tv:
                consumedPage = 1;
                listView.setVisibility(View.GONE);
                noListRl.setVisibility(View.GONE);
                loadTv.setVisibility(View.VISIBLE);
                hasWeb();
                requestComsumed(consumedPage);
                consumedTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
                consumingTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.black));
                rightV.setBackgroundResource(com.zbar.lib.R.color.light_blue);
                leftV.setBackgroundResource(com.zbar.lib.R.color.light_gray);
                isLeft = false;

                break;

            case R.id.title_left_iv:// 返回按钮，跳转至首页
                finish();
                // Also closes WashActivity, so returning home does not leave it on the stack.
                if (WashActivity.instance != null) {
                    WashActivity.instance.finish();
                }
                Intent mainIntent = new Intent(ConsumptionActivity.this, MainActivity.class);
                startActivity(mainIntent);
                break;

            case R.id.title_right_iv:
                Intent intent = new Intent(ConsumptionActivity.this, LostFoundAddActivity.class);
                // Opens the add screen with request code 530; onActivityResult acts only on result
                // codes, not on this request code.
                startActivityForResult(intent, 530);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!lostAndFound) {
            ConsumptionInfo consumptionInfo;
            if (isLeft) {
                // position counts the pull-to-refresh header row at index 0, so the first order at
                // position 1 maps to index 0 of the active tab's list.
                consumptionInfo = consumings.get(position - 1);
            } else {
                consumptionInfo = consumeds.get(position - 1);
            }
            // Non-washer orders go to whatever screen handles the "FromConsumption" action
            // (request 130), and washer orders go to OrderWasherDetailActivity (request 140); both
            // get the item as a Serializable in a Bundle under "ConsumptionActivity".
            if (!consumptionInfo.getOrderType().equals("washer")) {
                Intent intent = new Intent();
                intent.setAction("FromConsumption");
                Bundle b = new Bundle();
                b.putSerializable("consumptionInfo", consumptionInfo);
                intent.putExtra("ConsumptionActivity", b);
                startActivityForResult(intent, 130);
            } else if (consumptionInfo.getOrderType().equals("washer")) {
                Intent intent = new Intent(ConsumptionActivity.this, OrderWasherDetailActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("consumptionInfo", consumptionInfo);
                intent.putExtra("ConsumptionActivity", b);
                startActivityForResult(intent, 140);
            }
        }
    }


    /*
     * @describe: 请求进行中的订单列表
     */
    private void requestComsuming(final int page) {
        // POST with no body; the page number is carried in the URL built by
        // ConsumptionInfo.getUrlConsuming.
        JsonObjectRequest requestConsumings = new JsonObjectRequest(Request.Method.POST, ConsumptionInfo.getUrlConsuming(page), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response that arrives after the user left this tab is dropped.
                    if (response.getInt("resultCode") == 1 && isLeft) {

                        LogUtil.e("orderList", response.getJSONArray("rows").toString());

                        // Page 1 replaces the tab's list and hides the loading text; later pages
                        // append to it.
                        if (page == 1) {
                            consumings = ConsumptionInfo.getData(response.getJSONArray("rows").toString());
                            loadTv.setVisibility(View.GONE);

                            // An empty first page shows the no-orders text in the panel that the
                            // offline message also uses.
                            if (consumings.size() == 0) {
                                noListRl.setVisibility(View.VISIBLE);
                                noWebTv.setText(R.string.consumption_record_no_list_remind_detail);
                            } else {
                                noListRl.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                            data.clear();
                            data.addAll(consumings);
                            // The adapter is created on the first successful page-1 response of
                            // either tab and only notified after that.
                            if (adapter == null) {
                                adapter = new ConsumptionAdapter(getApplicationContext(), data);
                                listView.setAdapter(adapter);

                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // The counter moves on only after a full page; e.g. if PAGE_SIZE rows
                            // come back it becomes 2 and the next pull-up asks for page 2, but a
                            // shorter first page leaves it at 1, so pull-up reloads page 1 and
                            // replaces the list.
                            if (consumings.size() == URLManager.PAGE_SIZE) {
                                consumingPage++;
                            }
                        } else {
                            List<ConsumptionInfo> temp = ConsumptionInfo.getData(response.getJSONArray("rows").toString());
                            // An empty later page leaves the counter and list as they are, so
                            // pulling up again asks for the same page; with 3 rows back from page
                            // 2, the counter becomes 3 and the rows are appended.
                            if (temp.size() > 0) {
                                consumingPage++;
                                consumings.addAll(temp);
                                data.clear();
                                data.addAll(consumings);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stops the pull indicator whatever the response held.
                listView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any request failure hides the loading text, stops the pull indicator and shows a
                // connection-failure toast, leaving the list as it was.
                loadTv.setVisibility(View.GONE);
                listView.onRefreshComplete();
                ToastUtil.showToast(getApplicationContext(), "网络连接失败");
            }
        });
        CommunicationOut.postForJSONObject(requestConsumings);
    }


    /*
     * @describe: 请求已完成的订单列表
     */
    private void requestComsumed(final int page) {
        // Same flow as requestComsuming for the completed tab, except that an empty first page
        // also hides the list view.
        JsonObjectRequest requestConsumeds = new JsonObjectRequest(Request.Method.POST, ConsumptionInfo.getUrlConsumed(page), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A completed-tab response that arrives after the user switched to the
                    // in-progress tab is dropped.
                    if (response.getInt("resultCode") == 1 && !isLeft) {
                        if (page == 1) {
                            consumeds = ConsumptionInfo.getData(response.getJSONArray("rows").toString());
                            loadTv.setVisibility(View.GONE);

                            if (consumeds.size() == 0) {
                                noListRl.setVisibility(View.VISIBLE);
                                noWebTv.setText(R.string.consumption_record_no_list_remind_detail);
                                listView.setVisibility(View.GONE);
                            } else {
                                noListRl.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                            data.clear();
                            data.addAll(consumeds);
                            if (adapter == null) {
                                adapter = new ConsumptionAdapter(getApplicationContext(), data);
                                listView.setAdapter(adapter);

                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // The same full-page rule as the in-progress tab: only a page of
                            // exactly PAGE_SIZE rows moves consumedPage on.
                            if (consumeds.size() == URLManager.PAGE_SIZE) {
                                consumedPage++;
                            }
                        } else {
                            List<ConsumptionInfo> temp = ConsumptionInfo.getData(response.getJSONArray("rows").toString());
                            if (temp.size() > 0) {
                                consumedPage++;
                                consumeds.addAll(temp);
                                data.clear();
                                data.addAll(consumeds);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadTv.setVisibility(View.GONE);
                listView.onRefreshComplete();
                ToastUtil.showToast(getApplicationContext(), "网络连接失败");
            }
        });
        CommunicationOut.postForJSONObject(requestConsumeds);
    }

}
