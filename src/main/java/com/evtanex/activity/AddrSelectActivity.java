/*
 * Lets the user pick a dormitory in three steps, school then campus then dormitory, each loaded
 * from the server with a POST. A single list, data, backs the adapter, and each level's reply
 * clears and refills it. The field type records which level is shown. onItemClick starts the
 * request for the next level. Each level's rows are also kept in their own list, so back() can
 * step up without asking the server again. Picking a dormitory returns its combined name and id
 * with result code 301.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.adapter.AddrSelectAdapter;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.Campus;
import com.evtanex.bean.Dormitory;
import com.evtanex.bean.School;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.NetworkCheckUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 选择地址界面
 */
public class AddrSelectActivity extends BaseActivity implements 
		OnItemClickListener, OnClickListener {
	/**
	 * The action given to the intent chooses which school and campus URLs are used. The dormitory
	 * URL is the same for both.
	 */
	public static final String ACTION_ADDR_USER = "AddrUser";
	public static final String ACTION_ADDR_CLOTH = "AddrCloth";

	public static final int ACTION_ADDR_USER_FLAG = 0;
	public static final int ACTION_ADDR_CLOTH_FLAG = 1;

	/**
	 * The one list the adapter shows. Every level change clears and refills it, then notifies the
	 * adapter.
	 */
	private List<School> data = new ArrayList<School>();
	/**
	 * Rows for each level as the server returned them. back() copies them into data, and
	 * onItemClick indexes them by tapped position.
	 */
	private List<School> schools, campus, dormitories;

	private ListView listView;
	private RelativeLayout noListRl;
	private AddrSelectAdapter addrSelectAdapter;
	private ImageView backIv;
	private int activityFlag;
	private TextView titleTv;
	/**
	 * 1 means school, 2 campus and 3 dormitory. The campus and dormitory responses step forward and
	 * back() steps back.
	 */
	private int type = 1;
	private String schoolUrl;
	private String campusUrl;
	/**
	 * Positions picked at earlier levels. They are used later to build the dormitory request and
	 * the combined address name.
	 */
	private int schoolIndex,campusIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_addr_select);

		titleTv = (TextView) this.findViewById(R.id.title_center_tv);
		backIv = (ImageView) this.findViewById(R.id.title_left_iv);
		noListRl = (RelativeLayout) this.findViewById(R.id.addr_select_no_list_rl);
		listView = (ListView) this.findViewById(R.id.addr_select_lv);
		listView.setOnItemClickListener(this);

		titleTv.setText(R.string.addr_select_title_school);
		backIv.setOnClickListener(this);

		// The network check only changes which view is visible. The school request is still sent
		// either way.
		NetworkCheckUtil netWorkConnect = new NetworkCheckUtil(this);
		if (!netWorkConnect.isNetWorkConnected()) {
			noListRl.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			noListRl.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
		if(getIntent().getAction().equals(ACTION_ADDR_USER)){
			activityFlag = ACTION_ADDR_USER_FLAG;
			schoolUrl=School.getUrl();
		}else if(getIntent().getAction().equals(ACTION_ADDR_CLOTH)){
			activityFlag = ACTION_ADDR_CLOTH_FLAG;
			schoolUrl=School.getClothUrl();
		}
			
		requseSchools();
	}

	@Override
	public void onClick(View v) {
		// The back icon is the only view registered here, so every click means one step up.
		back();
	}

	//重写返回键触发的函数
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home and back both step up one level. Only other keys reach super, whose back handling
		// would close the screen on key-up. Returning true marks every key as handled.
		if (keyCode == KeyEvent.KEYCODE_HOME) {// 捕获home事件
			back();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {// 捕获返回事件
			back();
		} else {
			super.onKeyDown(keyCode, event);
		}

		return true;
	}

	//返回逻辑处理
	private void back() {
		// At level 1 the screen closes without setting a result, so the caller sees no 301. Before
		// the schools arrive, type is still 1, so the adapter, not yet created, is never touched.
		if (type == 3) {
			data.clear();
			data.addAll(campus);
			titleTv.setText(R.string.addr_select_title_campus);
			addrSelectAdapter.notifyDataSetChanged();
			type = 2;
		} else if (type == 2) {
			data.clear();
			data.addAll(schools);
			titleTv.setText(R.string.addr_select_title_school);
			addrSelectAdapter.notifyDataSetChanged();
			type = 1;
		} else if (type == 1) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (type == 1) {
			// At level 1 the tap only stores the school and requests campuses. The level changes
			// when the reply arrives.
			schoolIndex=position;
			if(activityFlag==ACTION_ADDR_USER_FLAG){
				campusUrl=Campus.getUrl(schools.get(position).getnId());
			}else if(activityFlag==ACTION_ADDR_CLOTH_FLAG){
				campusUrl=Campus.getClothUrl(schools.get(position).getnId());
			}	
			requseCampus();
		} else if (type == 2) {
			// campusIndex is stored straight away, but the level and list change only when the
			// dormitory reply arrives.
			requseDormitories(schools.get(schoolIndex).getnId(), campus.get(position).getnId());
			campusIndex=position;
		} else if (type == 3) {		
			// The names are joined with no separator, so "A" + "B" + "C" gives "ABC".
			String addr = schools.get(schoolIndex).getName()+campus.get(campusIndex).getName()+dormitories.get(position).getName();
			Intent intent = new Intent();
			intent.putExtra("addr", addr);
			intent.putExtra("dormitoryId", dormitories.get(position).getnId());
			// 301 is the result code AddrAddActivity checks for before reading "addr" and
			// "dormitoryId".
			AddrSelectActivity.this.setResult(301, intent);
			AddrSelectActivity.this.finish(); 
		}
	}

	private void requseSchools() {		
		
		JsonObjectRequest requestSchools = new JsonObjectRequest(Method.POST,
				schoolUrl, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Only resultCode 1 changes anything. Other codes, JSON errors and network
						// errors leave the screen as it was, because the error listeners are
						// empty.
						int result = 0;
						try {
							result = response.getInt("resultCode");
							if (result == 1) {
								schools = School.getData(response.getJSONArray("rows").toString());
								if (schools.size() == 0) {
									noListRl.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								} else {
									noListRl.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								}
								// Schools are loaded once, and the adapter is created only here.
								// The later levels reuse it through notifyDataSetChanged.
								data.addAll(schools);
								addrSelectAdapter = new AddrSelectAdapter(getApplicationContext(), data);
								listView.setAdapter(addrSelectAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		CommunicationOut.postForJSONObject(requestSchools);
	}

	private void requseCampus() {
		
		JsonObjectRequest requestCampus = new JsonObjectRequest(Method.POST,
				campusUrl, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int result = 0;
						try {
							result = response.getInt("resultCode");
							if (result == 1) {
								// Campus rows are parsed with School.getData, so every level
								// shares the School type that the adapter shows.
								campus = School.getData(response.getJSONArray("rows").toString());
								data.clear();
								data.addAll(campus);
								addrSelectAdapter.notifyDataSetChanged();
								// The level and title advance only with the rows they name.
								type = 2;
								titleTv.setText(R.string.addr_select_title_campus);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		CommunicationOut.postForJSONObject(requestCampus);
	}

	private void requseDormitories(int schoolId, int campusId) {
		JsonObjectRequest requestDormitory = new JsonObjectRequest(
				Method.POST, Dormitory.getUrl(schoolId, campusId), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int result = 0;
						try {
							result = response.getInt("resultCode");
							if (result == 1) {
								// Dormitory rows go through the same parser, and each row's getnId
								// becomes the dormitoryId returned to the caller.
								dormitories = School.getData(response
										.getJSONArray("rows").toString());
								data.clear();
								data.addAll(dormitories);
								addrSelectAdapter.notifyDataSetChanged();
								type = 3;
								titleTv.setText(R.string.addr_select_title_dormitory);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		CommunicationOut.postForJSONObject(requestDormitory);
	}

}
