/*
 * Lets the user bind a new bank card, or edit or unbind an existing one, on a single form. The
 * Intent action picks the mode. BIND leaves the form empty, while MANAGER fills it from the "card"
 * extra, shows a delete icon and sets activityFlag. onClick checks the spinner type and the typed
 * number, converts the Chinese type label with Card.typeChangeCh2En, and calls bindCard,
 * changeCard or deleteCard. Each of these shows the progress dialog, posts through
 * CommunicationOut, dismisses the dialog in both callbacks, and on resultCode 1 sets a result code
 * and finishes.
 */
package com.evtanex.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.Card;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.ToastUtil;
import com.evtanex.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 银行卡管理页面
 * 
 */
public class CardManagerActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backIv; // 标题左边的返回
	private TextView titleTv; // 标题中间的文字
	private ImageView deleteIv; // 标题右边的删除图标
	private TextView ensureChangeTv;// 确认修改银行卡信息文字
	private Spinner cardTypeSp; // 银行卡类型按钮
	private EditText cardNumberEt; // 银行卡卡号EditText
	/**
	 * True only in MANAGER mode; it makes the confirm button edit the existing card instead of
	 * binding a new one.
	 */
	private boolean activityFlag = false; // 判断Activity类型
	/**
	 * Set only in MANAGER mode, so code that reads it must run only after that branch has filled
	 * it.
	 */
	private Card card;// 银行卡类
	private String TAG = "CardManager";

	/**
	 * Action strings that callers set on the Intent to choose the mode; onCreate compares only
	 * against MANAGER, so any other action leaves the screen in bind mode.
	 */
	public static final String BIND = "Bind"; // 绑定银行卡的Action
	public static final String MANAGER = "Manager"; // 管理银行卡的Action

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_card_manager);
		initContent();// 初始化控件功能
		if (getIntent().getAction().equals(MANAGER)) {// 管理银行卡
			card = (Card) getIntent().getExtras().get("card");// 获取点击列表传来的银行卡
			cardTypeSp.setPrompt(card.getType());
			String[] items = getResources().getStringArray(R.array.card_manager_card_type);
			// Looks for the spinner position whose label equals the card's type; index stays -1
			// when no label matches.
			int index = -1;
			for (int i = 0; i < items.length; i++) {
				if (card.getType().equals(items[i])) {
					index = i;
					break;
				}
			}
			// Passing false asks the spinner not to animate this selection change.
			cardTypeSp.setSelection(index, false);
			cardNumberEt.setText(card.getCardNum());
			// The delete icon is wired up only in MANAGER mode, so title_right_iv clicks reach
			// onClick only there.
			deleteIv = (ImageView) findViewById(R.id.title_right_iv);
			deleteIv.setImageResource(R.drawable.title_delete);
			deleteIv.setVisibility(View.VISIBLE);
			deleteIv.setOnClickListener(this);
			ensureChangeTv.setText(R.string.card_manager_ensure_change);
			activityFlag = true;
		}
	}

	// 初始化各个控件的功能
	private void initContent() {
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.card_manager_title); // 标题文字
		ensureChangeTv = (TextView) findViewById(R.id.card_manager_ensure_change_tv);
		backIv = (ImageView) findViewById(R.id.title_left_iv); // 标题左边的图片
		cardTypeSp = (Spinner) findViewById(R.id.card_manager_card_type_value_sp);// 银行卡类型
		cardNumberEt = (EditText) findViewById(R.id.card_manager_card_number_value_et);// 银行卡卡号
		ensureChangeTv.setOnClickListener(this);
		backIv.setOnClickListener(this);
	}

	// 处理各个控件的点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_iv: // 返回
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.card_manager_ensure_change_tv:// 确认修改文字
			// The spinner holds Chinese labels; an empty label counts as no type chosen.
			String type = cardTypeSp.getSelectedItem().toString();
			if (type.equals("")) {
				ToastUtil.showToast(getApplicationContext(), "请选择卡类型");
				break;
			}
			// Converted only after the empty check, so the request carries the converted form
			// rather than the displayed label.
			type = Card.typeChangeCh2En(type);
			String number = cardNumberEt.getText().toString().trim();
			if (number.equals("")) {
				ToastUtil.showToast(getApplicationContext(), "请输入卡号");
				break;
			}
			if (activityFlag) {
				// The old number and type come from the card passed in, not from the edited
				// fields; its type holds the Chinese label, so it is converted too.
				changeCard(card.getCardNum(), Card.typeChangeCh2En(card.getType()), number, type);
			} else {
				bindCard(type, number);
			}
			break;
		case R.id.title_right_iv:
			// Deletion uses the values currently in the form, not the card passed in, so edits
			// made before tapping delete change what is unbound.
			String deleteType = cardTypeSp.getSelectedItem().toString();
			if (deleteType.equals("")) {
				ToastUtil.showToast(getApplicationContext(), "请选择卡类型");
				break;
			}
			deleteType = Card.typeChangeCh2En(deleteType);
			String deleteNum = cardNumberEt.getText().toString().trim();
			if (deleteNum.equals("")) {
				ToastUtil.showToast(getApplicationContext(), "请输入卡号");
				break;
			}
			deleteCard(deleteType, deleteNum);// 请求删除银行卡
			break;

		default:
			break;
		}
	}

	// 修改银行卡
	private void changeCard(String oldCardNum, String oldType, String newCardNum, String newType) {
		// Shown before the request is queued and closed first thing in each callback, so it never
		// outlives a reply or an error.
		ProgressDialog.show(this, "正在修改，请稍后");
		JsonObjectRequest changeCard = new JsonObjectRequest(Method.POST, Card.getUrlModifyCard(
				oldCardNum, oldType, newCardNum, newType), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ProgressDialog.dismiss();
				try {
					Log.e(TAG, "respose = " + response.toString());
					if (response.getInt("resultCode") == 1) {
						ToastUtil.showToast(getApplicationContext(), "修改成功！");
						// Result codes 225 (edited), 226 (unbound) and 221 (bound) reach the
						// caller's onActivityResult; here a resultCode other than 1 closes the
						// dialog but keeps the screen open with no message.
						setResult(225);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is closed on network errors too, so the form stays usable for another
				// try.
				ProgressDialog.dismiss();
				ToastUtil.showToast(getApplicationContext(), "网络连接失败");
			}
		});
		CommunicationOut.postForJSONObject(changeCard);
	}

	// 删除银行卡
	private void deleteCard(String type, String cardNum) {
		ProgressDialog.show(this, "正在删除，请稍后");
		JsonObjectRequest deleteCard = new JsonObjectRequest(Method.POST,
				Card.getUrlUnbindCard(type, cardNum), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ProgressDialog.dismiss();
						try {
							if (response.getInt("resultCode") == 1) {
								// As with changeCard, a resultCode other than 1 gives no message
								// and leaves the form as it is.
								setResult(226);
								finish();
								ToastUtil.showToast(getApplicationContext(), "解绑成功！");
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
		CommunicationOut.postForJSONObject(deleteCard);
	}

	// 绑定银行卡
	private void bindCard(String type, String cardNum) {
		ProgressDialog.show(this, "正在绑定，请稍后");
		JsonObjectRequest bindCard = new JsonObjectRequest(Method.POST, Card.getUrlBindCard(type,
				cardNum), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ProgressDialog.dismiss();
				try {
					if (response.getInt("resultCode") == 1) {
						ToastUtil.showToast(getApplicationContext(), "绑定成功！");
						setResult(221);
						finish();
					} else {
						// Any resultCode other than 1 is reported as a failed bind, and the form
						// stays open for another try.
						ToastUtil.showToast(getApplicationContext(), "绑定失败");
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
		CommunicationOut.postForJSONObject(bindCard);
	}
}
