/*
 * Lists the user's addresses in a pull-to-refresh list in one of two modes, chosen from the
 * launching intent's action: managing addresses, or selecting one for the caller. Pages are
 * fetched by requestAddr. Pulling down reloads page 1, pulling up asks for addrPage, and a child
 * screen finishing with result 85 also reloads. Row actions come from the adapter through the
 * static AddrAdapter.handler set in onResume; they either open an edit screen or return the chosen
 * address with result 901. In select mode, leaving by back reports 902 or 903 depending on whether
 * the caller's selected address is still in the loaded list.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.evtanex.adapter.AddrAdapter;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.Address;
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

public class AddrActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	public static final String ACTION_ADDR_MANAGER = "AddrManager";
	public static final String ACTION_ADDR_SELECT = "AddrSelect";

	/**
	 * Values of activityFlag; it starts as TYPE_MANAGER and becomes TYPE_SELECT only when onCreate
	 * sees ACTION_ADDR_SELECT.
	 */
	private static final int TYPE_MANAGER = 1;
	private static final int TYPE_SELECT = 2;

	private TextView titleTv;
	private ImageView addIv,backIv;

	private RelativeLayout noListRl;
	private PullToRefreshListView listView;
	private AddrAdapter adapter;
	private int activityFlag = 1;

	private List<Address> addrs = new ArrayList<Address>();

	/**
	 * Next page to request; reset to 1 on a reload and advanced only as described in requestAddr.
	 */
	private int addrPage = 1;
	
	/**
	 * True while the id passed in by the caller is not found in addrs; recomputed after each
	 * successful load.
	 */
	private boolean addrDelFlag = true;
	/**
	 * Id passed in as extra "addrId" in select mode; -1 when absent or in manager mode.
	 */
	private int selectedAddrId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_address);
		initContent();
		// Any action other than ACTION_ADDR_SELECT keeps manager mode and its default title.
		if (getIntent().getAction().equals(ACTION_ADDR_SELECT)) {
			activityFlag = TYPE_SELECT;
			titleTv.setText("地址选择");
			selectedAddrId = getIntent().getIntExtra("addrId", -1);
		}
		requestAddr(addrPage);
	}

	private void initContent(){
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.addr_manager_title);
		addIv = (ImageView) findViewById(R.id.title_right_iv);
		addIv.setImageResource(R.drawable.title_add);
		addIv.setVisibility(View.VISIBLE);

		listView = (PullToRefreshListView) findViewById(R.id.addr_addrs_xlv);
		backIv = (ImageView) findViewById(R.id.title_left_iv);
		noListRl = (RelativeLayout) findViewById(R.id.addr_no_list_rl);
		
		// This only sets the initial visibility; the first reply in requestAddr sets it again from
		// the row count.
		NetworkCheckUtil netWorkConnect = new NetworkCheckUtil(this);
		if (!netWorkConnect.isNetWorkConnected()) {
			noListRl.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			noListRl.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		addIv.setOnClickListener(this);
		backIv.setOnClickListener(this);

		listView.setOnItemClickListener(this);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down always restarts from page 1, so the reply replaces the list instead of
				// appending.
				addrPage = 1;
				requestAddr(addrPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up requests addrPage as it stands; if the first page wasn't full this is
				// still 1 and the list is reloaded.
				requestAddr(addrPage);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child finishing with 85 triggers a reload from page 1, whichever request code
		// started it.
		if (resultCode == 85) {
			addrPage = 1;
			requestAddr(addrPage);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// In manager mode the back icon just finishes. In select mode the result reports the
		// caller's earlier selection: 903 when the list is empty or the selected id is gone, and
		// 902 when it still exists or no id was passed.
		case R.id.title_left_iv:
			//返回
			if(activityFlag==TYPE_MANAGER)
				finish();
			else if(activityFlag==TYPE_SELECT)
				if (addrs.size() == 0) {
					Intent intent = new Intent();
					setResult(903, intent);
					finish();
				}else if(selectedAddrId!=-1&&!addrDelFlag){
					Intent intent = new Intent();
					setResult(902, intent);
					finish();
				}else if (selectedAddrId!=-1&&addrDelFlag) {
					Intent intent = new Intent();
					setResult(903, intent);
					finish();
				}else if (selectedAddrId==-1) {
					Intent intent = new Intent();
					setResult(902, intent);
					finish();
				}

			break;
		case R.id.title_right_iv:
			//添加地址
			Intent addIntent = new Intent();
			addIntent.setAction("AddrAdd");
			// Request code 80 in manager mode, 81 in select mode, where the extra addrForWash is
			// also sent.
			if (activityFlag == TYPE_MANAGER) {
				startActivityForResult(addIntent, 80);
			}else if (activityFlag == TYPE_SELECT) {
				addIntent.putExtra("addrForWash", 5);
				startActivityForResult(addIntent, 81);
			}

			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Same result choice as the back icon in onClick; in manager mode nothing is set here
			// and the default back handling closes the screen.
			if (activityFlag == TYPE_SELECT) {
				if (addrs.size() == 0) {
					Intent intent = new Intent();
					setResult(903, intent);
					finish();
				}else if(selectedAddrId!=-1&&!addrDelFlag){
					Intent intent = new Intent();
					setResult(902, intent);
					finish();
				}else if (selectedAddrId!=-1&&addrDelFlag) {
					Intent intent = new Intent();
					setResult(903, intent);
					finish();
				}else if (selectedAddrId==-1) {
					Intent intent = new Intent();
					setResult(902, intent);
					finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	//向服务器请求地址
	private void requestAddr(final int page){
		// page is captured so the reply can tell a reload (1) from an append.
		JsonObjectRequest addrRequest = new JsonObjectRequest(Request.Method.POST, Address.getUrlAddr(page), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if(response.getInt("resultCode") == 1){
						List<Address> temp = Address.getData(response.getJSONArray("rows").toString());
						LogUtil.e("addressList",""+response.getJSONArray("rows").toString());
						// Page 1 replaces the list and sets the empty view. The counter moves to 2
						// only if the first page was full: with a PAGE_SIZE of 10, 10 rows advance
						// it and 7 rows leave it at 1.
						if(page == 1){			
							if(temp.size() == 0){
								noListRl.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}else{
								noListRl.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
							addrs.clear();
							addrs.addAll(temp);
							
							// Runs before the adapter is notified, so the default address is shown
							// on top.
							moveDefToFirst();
							
							// The adapter is created once over addrs itself, so later changes only
							// need notifyDataSetChanged.
							if(adapter == null){
								adapter = new AddrAdapter(getApplicationContext(), addrs);
								listView.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
							if(addrs.size() == URLManager.PAGE_SIZE)
								addrPage++;
						}else{
							// Later pages advance the counter on any non-empty result and are
							// appended; an empty page leaves list and counter unchanged.
							if(temp.size() > 0){
								addrPage++;
								
								moveDefToFirst();
								addrs.addAll(temp);
								adapter.notifyDataSetChanged();
							}
						}
						// Scans every loaded row for the caller's id; addrDelFlag ends false only
						// on a match.
						if(selectedAddrId!=-1)
						{
							addrDelFlag = true;
							for(Address addr:addrs)
							{
								//判断选中的地址是否存在
								if(selectedAddrId==addr.getAddrId())
								{
									addrDelFlag = false;
									break;
								}
							}								
						}
						LogUtil.e("selectedAddrId",""+selectedAddrId);
						LogUtil.e("addrDelFlag",""+addrDelFlag);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs whether or not parsing succeeded, so the refresh indicator stops.
				listView.onRefreshComplete();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listView.onRefreshComplete();
				ToastUtil.showToast(getApplicationContext(), "网络连接失败");
			}
		});
		CommunicationOut.postForJSONObject(addrRequest);
	}
	
	/**
	 * Moves the first address marked default to index 0; breaking right after the remove and add
	 * stops the for-each from going on over the changed list. If none is marked default, the first
	 * row is marked default instead.
	 */
	private void moveDefToFirst(){
		boolean hasDefault = false;
		for(Address addr : addrs){
			if(addr.isDefaulted()){
				addrs.remove(addr);
				addrs.add(0, addr);
				hasDefault = true;
				break;
			}
		}
		if(addrs.size() > 0 && !hasDefault)
			addrs.get(0).setDefaulted(true);
	}
	

	@Override
	protected void onResume() {
		super.onResume();

		// Static handler shared with AddrAdapter, replaced on each resume so messages reach the
		// current activity; each message's data carries the row's position in addrs.
		AddrAdapter.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int position = msg.getData().getInt("position");
				// 200 opens the edit screen with the address in a Bundle under request code 83;
				// 201 returns the address to the caller with 901 and closes.
				if (msg.what == 200) {						//修改地址
					Address addr = addrs.get(position);
					Intent intent = new Intent();
					intent.setAction("AddrChange");
					Bundle bundle = new Bundle();
					bundle.putSerializable("addr", addr);
					intent.putExtra("bundle", bundle);

					startActivityForResult(intent, 83);
				}else if (msg.what == 201) {
					Intent intent = new Intent();
					intent.putExtra("addr", addrs.get(position));
					setResult(901, intent);
					AddrActivity.this.finish();
				}
			}
		};

	}
}
