/*
 * Lists priced laundry items for shoes or clothes, chosen by whether the launching action is
 * "WashShoes". It keeps a cart with a running total as the user changes item counts. onCreate
 * picks the URL, then requestClothesData flattens the response into one list where each category
 * becomes a separator row followed by its items. Count changes arrive as messages on the static
 * handler that onResume installs on WashAdapter, which updates the item, the visible row, washList
 * and the totals. The book button needs a login and a non-empty cart, and it passes washList and
 * the total on to the booking screen.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.adapter.WashAdapter;
import com.evtanex.application.MyApplication;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.Cloth;
import com.evtanex.bean.Clothes;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.ToastUtil;
import com.evtanex.widget.BorderTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WashActivity extends BaseActivity {

	public static final int WASH_SHOES = 1;
	public static final int WASH_CLOTHES = 2;

	private TextView titleTv;
	private String url;
	private int washType;
	private ImageView backIv;
	private ListView listView;
	/**
	 * Counts units in the cart across all items; the price total is tracked separately in
	 * totalValue.
	 */
	private int totalNum = 0;
	private float totalValue;
	private TextView totalPriceTv;
	private BorderTextView bookBtv;

	/**
	 * Holds the flattened rows as the adapter shows them, so a position from the handler indexes
	 * straight into this list.
	 */
	private List<Cloth> data = new ArrayList<Cloth>();
	/**
	 * Holds each item with a count above zero exactly once: an item is added when first
	 * incremented and removed when its count returns to zero.
	 */
	private ArrayList<Cloth> washList = new ArrayList<Cloth>();

	private WashAdapter washAdapter;

	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static WashActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wash);
		instance = this;
		initContent();

		if (getIntent().getAction().equals("WashShoes")) {
			washType = WASH_SHOES;
			titleTv.setText(R.string.wash_title_shoe);
			url = Clothes.getUrlTypeShoe();
		} else {
			washType = WASH_CLOTHES;
			titleTv.setText(R.string.wash_title_cloth);
			url = Clothes.getUrlTypeCloth();
		}
		requestClothesData();
	}

	private void initContent() {
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		backIv = (ImageView) findViewById(R.id.title_left_iv);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WashActivity.this.finish();
			}
		});
		listView = (ListView) findViewById(R.id.wash_item_lv);
		totalPriceTv = (TextView) findViewById(R.id.wash_total_price_value_tv);
		// Shows 0 until the first count change replaces it with a price.
		totalPriceTv.setText(totalNum + "");
		bookBtv = (BorderTextView) findViewById(R.id.wash_book_btv);
		bookBtv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyApplication.getInstance().isLogin()) {
					startActivity(new Intent(WashActivity.this , LoginActivity.class));
				}else {
					if (washList.size() == 0) {
						ToastUtil.showToast(getApplicationContext(), "购物车中没有任何物品，无法预约");
					}else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("washList",washList);
						Intent intent = new Intent();
						// The booking action follows the list type: "WashBookShoes" or
						// "WashBookClothes".
						if (washType == WASH_SHOES) {
							intent.setAction("WashBookShoes");
						}else if (washType == WASH_CLOTHES) {
							intent.setAction("WashBookClothes");
						}
						intent.putExtra("washBundle", bundle);
						// The total is sent as display text with a currency sign, for example "¥
						// 12.5".
						intent.putExtra("totalValue","¥ "+totalValue);
						startActivity(intent);
					}
				}
			}
		});
	}

	private void requestClothesData() {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String result = response.getJSONArray("rows")
									.toString();
							List<Clothes> list = new ArrayList<Clothes>();
							list = Clothes.getData(result);

							// For example, categories with 2 and 3 items give 7 rows, with
							// separators at positions 0 and 3; each separator carries its category
							// value.
							for (Clothes c : list) {
								Cloth cloth = new Cloth();
								cloth.setValue(c.getValues());
								cloth.setType(WashAdapter.TYPE_SEPARATOR);
								data.add(cloth);
								data.addAll(c.getClothes());
							}
							// Rows are appended to data; this method runs once, from onCreate.
							washAdapter = new WashAdapter(
									getApplicationContext(), data, washType);
							listView.setAdapter(washAdapter);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		CommunicationOut.postForJSONObject(jsonObjectRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume as a static handler on the adapter. Message 100 (110 from a
		// clothes list) adds one of the item at "position", and 99 (109) removes one.
		WashAdapter.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 100 || msg.what == 110) {
					int index = msg.getData().getInt("position");
					data.get(index).setNum(data.get(index).getNum() + 1);
					int visiblePosition = listView.getFirstVisiblePosition();
					// Converts the adapter position to an on-screen child index; for example,
					// first visible row 4 and position 6 give child 2.
					View view = listView.getChildAt(index - visiblePosition);
					LogUtil.e("index", "" + index);
					LogUtil.e("visiblePosition",
							"" + listView.getFirstVisiblePosition());

					TextView numTv = (TextView) view
							.findViewById(R.id.act_wash_lv_num_tv);
					numTv.setText("" + data.get(index).getNum());

					// The contains check keeps washList free of duplicates when the same item is
					// incremented again.
					if (!washList.contains(data.get(index))) {
						washList.add(data.get(index));
					}

					totalNum = totalNum + 1;
					// The total is a float, so each sum is rounded half-up to 2 places to drop the
					// rounding residue.
					totalValue = totalValue + data.get(index).getUnitPrice();
					// For example, a running sum stored as 16.299999 is reset to 16.3.
					totalValue = new BigDecimal(totalValue).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					totalPriceTv.setText(totalValue + "元");
				} else if (msg.what == 99 || msg.what == 109) {
					int index = msg.getData().getInt("position");
					// A decrement at count zero is ignored, so a count never goes below zero and
					// the totals stay unchanged.
					if (data.get(index).getNum() != 0) {
						data.get(index).setNum(data.get(index).getNum() - 1);
						int visiblePosition = listView
								.getFirstVisiblePosition();
						View view = listView.getChildAt(index
								- visiblePosition);
						TextView numTv = (TextView) view
								.findViewById(R.id.act_wash_lv_num_tv);
						numTv.setText("" + data.get(index).getNum());

						if (data.get(index).getNum() == 0) {
							washList.remove(data.get(index));
						}

						totalNum = totalNum - 1;
						totalValue = totalValue - data.get(index).getUnitPrice();
						totalValue = new BigDecimal(totalValue).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						totalPriceTv.setText(totalValue + "元");
					}
				}
			}
		};
	}
}
