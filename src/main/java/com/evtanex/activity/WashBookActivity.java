/*
 * Builds and submits a wash booking. onCreate picks the order kind from the intent action, lists
 * the passed items and loads the default address. The address box opens the address picker, whose
 * result either replaces addr or reloads the default. Submitting requires an address, turns the
 * items into one id:count string and posts it with the address id and the remark to the URL for
 * the chosen kind, then opens the consumption list on success.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.adapter.WashBookAdapter;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.Address;
import com.evtanex.bean.Cloth;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.ToastUtil;
import com.evtanex.widget.BorderTextView;
import com.evtanex.widget.ProgressDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*预约界面：物品清单、合计、收货地址和备注，按 action 提交上门取衣、洗鞋或洗衣订单
 */
public class WashBookActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Intent actions that choose the order kind; any other action, this bag one included, falls
	 * through to the bag kind and the door-to-door URL.
	 */
	public static final String ACTION_WASH_BOOK_BAGS="WashBookBags";
	public static final String ACTION_WASH_BOOK_SHOES="WashBookShoes";
	public static final String ACTION_WASH_BOOK_CLOTHES="WashBookClothes";
	private TextView titleTv;
	private ImageView backIv;
	private ListView listView;//物品清单
	private TextView totalPriceTv;//总价格
	private LinearLayout addrLl;//收货地址，点击选择
	private TextView noAddrTv;//没有地址时的提示
	private LinearLayout addrInfoLl;//地址信息
	private TextView addrNameTv;//收货人
	private TextView addrPhoneTv;//收货人电话
	private TextView addrDetailTv;//详细地址
	private EditText remarkEt;//备注
	private BorderTextView commitBtv;//提交按钮
	private ArrayList<Cloth> washList;
	private Address addr;//选中的地址，没有时为null
	/**
	 * 订单类别，取 WashChooseActivity 的 WASH_ 常量
	 */
	private int washType;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wash_book);
		initContent();
		// The kind chosen here decides both the adapter mode and which commit URL is used.
		String action=getIntent().getAction();
		if(ACTION_WASH_BOOK_SHOES.equals(action))
			washType=WashChooseActivity.WASH_SHOES;
		else if(ACTION_WASH_BOOK_CLOTHES.equals(action))
			washType=WashChooseActivity.WASH_CLOTHES;
		else
			washType=WashChooseActivity.WASH_BAGS;
		washList=(ArrayList<Cloth>) getIntent().getBundleExtra("washBundle").getSerializable("washList");
		listView.setAdapter(new WashBookAdapter(washList,getApplicationContext(),washType));
		// The total is shown exactly as passed, with no unit added.
		totalPriceTv.setText(getIntent().getStringExtra("totalValue"));
		requestDefAddr();
	}
	/**
	 * 实例化组件
	 */
	private void initContent()
	{
		titleTv=(TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.wash_book_title);
		backIv=(ImageView) findViewById(R.id.title_left_iv);
		listView=(ListView) findViewById(R.id.wash_book_lv);
		totalPriceTv=(TextView) findViewById(R.id.wash_book_total_price_tv);
		addrLl=(LinearLayout) findViewById(R.id.wash_book_addr_ll);
		noAddrTv=(TextView) findViewById(R.id.wash_book_no_addr_tv);
		addrInfoLl=(LinearLayout) findViewById(R.id.wash_book_addr_info_ll);
		addrNameTv=(TextView) findViewById(R.id.wash_book_addr_name_tv);
		addrPhoneTv=(TextView) findViewById(R.id.wash_book_addr_phone_tv);
		addrDetailTv=(TextView) findViewById(R.id.wash_book_addr_detail_tv);
		remarkEt=(EditText) findViewById(R.id.wash_book_remark_et);
		commitBtv=(BorderTextView) findViewById(R.id.wash_book_commit_btv);
		backIv.setOnClickListener(this);
		addrLl.setOnClickListener(this);
		commitBtv.setOnClickListener(this);
	}
	/**
	 * 显示选中的地址，没有地址时显示提示
	 */
	private void showAddr()
	{
		// Called after every address change and after each parsed default-address reply.
		if(addr==null)
		{
			noAddrTv.setVisibility(View.VISIBLE);
			addrInfoLl.setVisibility(View.GONE);
			return;
		}
		noAddrTv.setVisibility(View.GONE);
		addrInfoLl.setVisibility(View.VISIBLE);
		addrNameTv.setText(addr.getOrderName());
		addrPhoneTv.setText(addr.getTelephone());
		addrDetailTv.setText(addr.getAddrBase()+addr.getAddrDetail());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result 901 carries the picked address in the addr extra and 903 reloads the default; any
		// other result keeps the current address.
		if(requestCode==90)
		{
			if(resultCode==901)
			{
				addr=(Address) data.getSerializableExtra("addr");
				showAddr();
			}
			else if(resultCode==903)
			{
				//选中的地址已被删除或没有地址，重新取默认地址
				requestDefAddr();
			}
		}
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_left_iv:
			finish();
			break;
		case R.id.wash_book_addr_ll://选择地址
			Intent addrIntent=new Intent();
			addrIntent.setAction(AddrActivity.ACTION_ADDR_SELECT);
			// -1 is sent when no address has been chosen yet.
			addrIntent.putExtra("addrId", addr==null?-1:addr.getAddrId());
			startActivityForResult(addrIntent, 90);
			break;
		case R.id.wash_book_commit_btv://提交预约
			if(addr==null)
			{
				ToastUtil.showToast(getApplicationContext(), "请选择收货地址");
				return;
			}
			//物品写成 clothesId:数量，以逗号分隔
			StringBuilder idAndCount=new StringBuilder();
			// Example: ids 3 and 7 with counts 2 and 1 give "3:2,7:1". Items are written with
			// whatever count they carry; none are skipped here.
			for(Cloth c:washList)
			{
				if(idAndCount.length()>0)
					idAndCount.append(",");
				idAndCount.append(c.getClothesId()).append(":").append(c.getNum());
			}
			String remark=remarkEt.getText().toString().trim();
			String url;
			// Shoes and clothes have their own URLs; every other kind uses the door-to-door one.
			if(washType==WashChooseActivity.WASH_SHOES)
				url=User.getUrlCommitShoeOrder(addr.getAddrId(), idAndCount.toString(), remark);
			else if(washType==WashChooseActivity.WASH_CLOTHES)
				url=User.getUrlCommitClothOrder(addr.getAddrId(), idAndCount.toString(), remark);
			else
				url=User.getUrlCommitDoorToDoorOrder(addr.getAddrId(), idAndCount.toString(), remark);
			commitOrder(url);
			break;
		default:
			break;
		}
	}
	/**
	 * 请求默认地址
	 */
	private void requestDefAddr()
	{
		// No dialog is shown, and the error listener is empty, so on a network failure the address
		// view keeps its current state.
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST,Address.getUrlGetDefAddr(),null,new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							//1 有默认地址，其他为没有
							if(response.getInt("resultCode")==1)
								addr=Address.getAddress(response.getJSONObject("value").toString());
							else
								addr=null;
							// Runs for every parsed reply, so a code other than 1 also clears an
							// earlier address from the view.
							showAddr();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		CommunicationOut.postForJSONObject(jsonObjectRequest);
	}
	/**
	 * 提交订单，成功后进入消费记录
	 */
	private void commitOrder(String url)
	{
		ProgressDialog.show(this, "正在提交，请稍后");
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST,url,null,new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						ProgressDialog.dismiss();
						try
						{
							if(response.getInt("resultCode")==1)
							{
								ToastUtil.showToast(getApplicationContext(), "预约成功");
								Intent intent=new Intent();
								// The consumption list is opened before finish, so going back from
								// it does not return to this form.
								intent.setAction(ConsumptionActivity.ACTION_CONSUMPTION);
								startActivity(intent);
								finish();
							}
							else
								ToastUtil.showToast(getApplicationContext(), "预约失败，请重新提交");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialog.dismiss();
						// On failure the form stays filled, so the user can submit again.
						ToastUtil.showToast(getApplicationContext(), "网络连接失败");
					}
				});
		CommunicationOut.postForJSONObject(jsonObjectRequest);
	}
}
