/*
 * Lists the user's bound bank cards and opens the card manager screen to add or edit one. The list
 * is fetched from the server on creation and again whenever the manager screen returns, so a bind,
 * edit or unbind shows up without checking which one happened. An empty reply hides the list and
 * shows the no-card layout instead.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.adapter.CardListAdapter;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.Card;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 银行卡列表
 * 
 */
public class CardListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ImageView backIv; // 标题左边的返回键
	private TextView titleTv; // 标题中间的文字
	private ImageView addCardIv; // 标题右边的增加银行卡图片
	private ListView listView; // 银行卡列表
	private CardListAdapter adapter; // 银行卡列表适配器
	private RelativeLayout noCard; // 没有银行卡布局
	/**
	 * Replaced as a whole by each successful reply; onItemClick reads from it by position, which
	 * matches the adapter built from the same list.
	 */
	private List<Card> data; // 银行卡列表数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_card_list);
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.card_list_title); // 标题文字
		backIv = (ImageView) findViewById(R.id.title_left_iv);
		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish(); // 结束当前Activity
			}
		});
		addCardIv = (ImageView) findViewById(R.id.title_right_iv);
		addCardIv.setImageResource(R.drawable.title_add);
		addCardIv.setVisibility(View.VISIBLE);
		addCardIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(CardManagerActivity.BIND);
				// Opens the manager with the BIND action, so it starts with an empty form; request
				// code 210 is not checked when the result comes back.
				startActivityForResult(intent, 210);
			}
		});
		listView = (ListView) findViewById(R.id.card_list_card_list_lv);
		listView.setOnItemClickListener(this);
		noCard = (RelativeLayout) findViewById(R.id.card_list_no_card_rl);
		requestCardInfo();// 请求银行卡信息
	}

	//处理银行卡列表点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The chosen Card goes as the "card" extra, which the manager reads in MANAGER mode to
		// fill in its form.
		intent.putExtra("card", data.get(position));
		intent.setAction(CardManagerActivity.MANAGER);
		startActivityForResult(intent, 220);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for every request and result code, including when the user just backs out of the
		// manager.
		requestCardInfo();
	}

	// 请求银行卡列表信息
	private void requestCardInfo() {
		JsonObjectRequest requestCardInfo = new JsonObjectRequest(Method.POST,
				Card.getUrlCardList(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("resultCode") == 1) {
								// "rows" is read through get(...).toString(), so the parser
								// receives the JSON text of the array.
								data = Card.getData(response.get("rows").toString());
								if (data.size() == 0) {
									noCard.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									LogUtil.e("noCard", data.toString());
								} else {
									noCard.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								}
								// A new adapter is built on each reply rather than notifying the
								// old one, because data now points to a new list.
								adapter = new CardListAdapter(getApplicationContext(), data);
								listView.setAdapter(adapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// Failures are ignored: the views keep whatever the last successful reply
					// showed.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		CommunicationOut.postForJSONObject(requestCardInfo);
	}

}
