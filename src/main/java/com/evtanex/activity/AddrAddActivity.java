/*
 * Lets the user add a new delivery address or edit or delete an existing one, and sends each
 * change to the server as a POST. onCreate reads the intent action to choose the mode, fills the
 * form and decides which save and delete controls show. The base address is not typed here:
 * tapping it opens AddrSelectActivity, and onActivityResult copies back the chosen text and
 * dormitory id. onClick checks the four fields, then calls addAddr or changeAddr depending on
 * activityFlag. Each request closes the screen with result code 85 when the server answers
 * resultCode 1.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.Address;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.ToastUtil;
import com.evtanex.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 设定默认地址界面,设置中-添加地址
 * flag==2:添加 flag==1:修改
 */
public class AddrAddActivity extends BaseActivity implements OnClickListener {
	/**
	 * Intent actions read in onCreate. ACTION_ADDR_CHANGE needs a bundle extra "bundle" that holds
	 * an Address under "addr". Any other action, including none, opens the screen in add mode.
	 */
	public static final String ACTION_ADDR_ADD = "AddrAdd";
	public static final String ACTION_ADDR_CHANGE = "AddrChange";

	/**
	 * Mode flag set once in onCreate. onClick reads it to decide whether saving sends an add
	 * request or a change request.
	 */
	public static final int TYPE_CHANGE = 1;
	public static final int TYPE_ADD = 2;
	private int activityFlag = TYPE_ADD;

	private TextView titleTv;
	private ImageView backIv, deleteIv;
	private TextView saveTv;

	private EditText addrBaseEt;
	private EditText dormitoryEt;
	private EditText consigneeNameEt;
	private EditText consigneePhoneEt;
	private CheckBox cb;
	private TextView changeSaveTv;
	private RelativeLayout addrBaseRl;
	/**
	 * The address being edited. It is set only in change mode, and changeAddr and deleteAddr read
	 * its id from it.
	 */
	private Address addr;
	/**
	 * Dormitory id returned by the selection screen. It stays 0 until the user picks a dormitory,
	 * and only addAddr sends it.
	 */
	private int domitoryId=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_address_add);
		initContent();

		String action = getIntent().getAction();
		// Change mode fills every field from the passed Address. It shows the delete icon and the
		// bottom save text, so the delete click that reads addr is only offered here.
		if (ACTION_ADDR_CHANGE.equals(action)) {
			addr = (Address) getIntent().getBundleExtra("bundle").get("addr");
			addrBaseEt.setText(addr.getAddrBase());
			dormitoryEt.setText(addr.getAddrDetail());
			consigneeNameEt.setText(addr.getOrderName());
			consigneePhoneEt.setText(addr.getTelephone());
			cb.setChecked(addr.isDefaulted());
			titleTv.setText(R.string.addr_change_title);
			deleteIv.setVisibility(View.VISIBLE);
			deleteIv.setImageResource(R.drawable.title_delete);
			changeSaveTv.setVisibility(View.VISIBLE);
			activityFlag = TYPE_CHANGE;
		} else {
			// Add mode uses the title-bar text as the save button and ticks the default-address
			// box in advance.
			saveTv.setText("保存");
			saveTv.setVisibility(View.VISIBLE);
			cb.setChecked(true);
			titleTv.setText(R.string.addr_add_title);
		}
	}

	/*
	 * 初始化控件
	 */
	private void initContent() {

		titleTv = (TextView) this.findViewById(R.id.title_center_tv);
		deleteIv = (ImageView) this.findViewById(R.id.title_right_iv);
		saveTv = (TextView) this.findViewById(R.id.title_right_tv);

		addrBaseEt = (EditText) this.findViewById(R.id.addr_add_addr_base_et);
		dormitoryEt = (EditText) this.findViewById(R.id.addr_add_dormitory_et);
		consigneeNameEt = (EditText) this
				.findViewById(R.id.addr_add_consignee_name_et);
		consigneePhoneEt = (EditText) this
				.findViewById(R.id.addr_add_consignee_phone_et);
		cb = (CheckBox) this.findViewById(R.id.addr_add_default_addr_cb);
		addrBaseRl = (RelativeLayout) this
				.findViewById(R.id.addr_add_addr_base_rl);

		backIv = (ImageView) this.findViewById(R.id.title_left_iv);
		backIv.setOnClickListener(this);

		changeSaveTv = (TextView) this.findViewById(R.id.addr_add_save_tv);

		saveTv.setOnClickListener(this);
		addrBaseEt.setOnClickListener(this);
		addrBaseRl.setOnClickListener(this);
		deleteIv.setOnClickListener(this);
		changeSaveTv.setOnClickListener(this);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 300 is the request code used when opening AddrSelectActivity, and 301 is the result that
		// screen sets after a dormitory is tapped. Leaving that screen any other way leaves the
		// field and domitoryId unchanged.
		if (requestCode == 300 && resultCode == 301) {
			addrBaseEt.setText(data.getCharSequenceExtra("addr"));
			domitoryId = data.getIntExtra("dormitoryId", 0);
		}
	}

	@Override
	public void onClick(View v) {
		String baseAddr, telephone, detailAddr, consigneeName;
		switch (v.getId()) {
		case R.id.title_left_iv:
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
		case R.id.addr_add_save_tv:
			// 获得地址信息
			baseAddr = addrBaseEt.getText().toString().trim();
			if (baseAddr.equals("")) {
				ToastUtil.showToast(getApplicationContext(), "请输入学校信息");
				return;
			}
			// 获得寝室号
			detailAddr = dormitoryEt.getText().toString().trim();
			if (detailAddr.equals("")) {
				ToastUtil.showToast(getApplicationContext(), "请输入寝室号");
				return;
			}
			
			// 获得收货人名字
			consigneeName = consigneeNameEt.getText().toString().trim();
			if (consigneeName.equals("")) {
				ToastUtil.showToast(getApplicationContext(), "请输入收货人姓名");
				return;
			}
			// 获得收货人电话
			telephone = consigneePhoneEt.getText().toString().trim();
			if (telephone.equals("")) {
				ToastUtil.showToast(getApplicationContext(), "请输入收货人手机号");
				return;
			}
			// The checkbox is sent as 1 for the default address and 0 otherwise.
			int defaulted = 0;
			if (cb.isChecked()) {
				defaulted = 1;
			}
		
			// Both branches pass the same trimmed values. Only the add request includes
			// domitoryId, and only the change request includes the existing address id.
			if (activityFlag == TYPE_ADD)
			{	addAddr(consigneeName, telephone, baseAddr,
						detailAddr, defaulted);
			} else if (activityFlag == TYPE_CHANGE) {
				changeAddr(addr.getAddrId(), consigneeName, telephone, baseAddr,
						detailAddr, defaulted);
			}
			break;
		case R.id.addr_add_addr_base_rl:
		case R.id.addr_add_addr_base_et:
			// The selection screen is opened with the cloth action, so it loads its school and
			// campus lists from the cloth URLs.
			Intent intent = new Intent();
			intent.setAction(AddrSelectActivity.ACTION_ADDR_CLOTH);
			AddrAddActivity.this.startActivityForResult(intent, 300);
			break;
		case R.id.title_right_iv:
			// addr here comes from change mode, the only mode that shows this icon.
			deleteAddr(addr.getAddrId());
		default:
			break;
		}
	}

	/**
	 * 添加提交地址
	 * 
	 * @param consigneeNamestr
	 *            ,收货人名
	 * @param consigneePhonestr
	 *            ，收货人电话号码
	 * @param addrBasestr
	 *            ，基础地址，如：某某学校
	 * @param dormitoryStr
	 *            ，详细地址，如：某某公寓
	 * @param defaulted
	 *            ，是否为默认地址
	 */
	private void addAddr(String consigneeNamestr, String consigneePhonestr,
			String addrBasestr, String dormitoryStr, int defaulted) {
		// The dialog stays up until one of the two listeners dismisses it, whether the call
		// succeeds or fails.
		ProgressDialog.show(this, "正在保存，请稍后");

		JsonObjectRequest addDetailRequest = new JsonObjectRequest(
				Method.POST, Address.getUrlAddrAdd(consigneeNamestr,
						consigneePhonestr,domitoryId, addrBasestr, dormitoryStr,
						defaulted), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ProgressDialog.dismiss();
						try {
							// resultCode 1 returns 85 to the caller and closes the screen. Any
							// other code shows a toast and keeps the form open so the user can
							// submit again. A reply with no resultCode is only logged.
							if (response.getInt("resultCode") == 1) {
								setResult(85);
								finish();
							} else
								ToastUtil.showToast(getApplicationContext(),
										"保存失败，请重新提交");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialog.dismiss();
						ToastUtil.showToast(getApplicationContext(), "网络连接失败");
					}
				});
		// The request is only queued here, so the listeners run later and this method returns at
		// once.
		CommunicationOut.postForJSONObject(addDetailRequest);
	}

	/**
	 * 修改提交地址
	 * 
	 * @param addrId
	 *            ，地址id
	 * @param consigneeNamestr
	 *            ,收货人名
	 * @param consigneePhonestr
	 *            ，收货人电话号码
	 * @param addrBasestr
	 *            ，基础地址，如：某某学校
	 * @param dormitoryStr
	 *            ，详细地址，如：某某公寓
	 * @param defaulted
	 *            ，是否为默认地址
	 */
	private void changeAddr(int addrId, String consigneeNamestr,
			String consigneePhonestr, String addrBasestr, String dormitoryStr,
			int defaulted) {
		ProgressDialog.show(this, "正在修改，请稍后");

		// The change request sends the existing address id and the same form fields, but no
		// dormitory id.
		JsonObjectRequest changeRequest = new JsonObjectRequest(
				Method.POST, Address.getUrlAddrChange(addrId, consigneeNamestr,
						consigneePhonestr, addrBasestr, dormitoryStr, defaulted),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ProgressDialog.dismiss();
						try {
							if (response.getInt("resultCode") == 1) {
								setResult(85);
								finish();
							} else
								ToastUtil.showToast(getApplicationContext(),
										"保存失败，请重新提交");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialog.dismiss();
						ToastUtil.showToast(getApplicationContext(), "网络连接失败");
					}
				});
		CommunicationOut.postForJSONObject(changeRequest);
	}

	private void deleteAddr(int detailAddrId) {
		ProgressDialog.show(this, "正在删除，请稍后");

		JsonObjectRequest deleteRequest = new JsonObjectRequest(Method.POST,
				Address.getUrlAddrDelete(detailAddrId), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ProgressDialog.dismiss();
						try {
							// A successful delete shows a toast and also returns 85, so the caller
							// handles delete the same way as save.
							if (response.getInt("resultCode") == 1) {
								ToastUtil.showToast(getApplicationContext(),
										"地址删除成功");
								setResult(85);
								finish();
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"地址删除失败, 请重新提交");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialog.dismiss();
						ToastUtil.showToast(getApplicationContext(), "网络连接失败");
					}
				});
		CommunicationOut.postForJSONObject(deleteRequest);
	}

}
