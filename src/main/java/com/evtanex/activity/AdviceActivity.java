/*
 * Feedback screen: five star images give a 1–5 score, and the text box sends a suggestion to the
 * server. onClick updates the star images and score label when a star is tapped. When the submit
 * text is tapped, it checks the box and calls advise, which POSTs only the feedback text. The
 * server's resultCode decides whether the screen closes, shows a message or stays open.
 */
package com.evtanex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.ToastUtil;
import com.evtanex.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 建议反馈界面
 */
public class AdviceActivity extends BaseActivity implements OnClickListener {
	private TextView titleTv, adviseTv;
	private ImageView backIv;
	private EditText feedbackEt;
	private TextView valueTv;
	/**
	 * Star images. Tapping star n turns stars 2 to n on and the rest off. Star 1 is never changed
	 * by the code, and the score is shown only in valueTv.
	 */
	private ImageView rating1, rating2, rating3, rating4, rating5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_advise);
		initContent();
	}

	/*
	 * 初始化控件
	 */
	private void initContent() {
		titleTv = (TextView) this.findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.advice_title);
		adviseTv = (TextView) this.findViewById(R.id.advice_advise_tv);
		backIv = (ImageView) this.findViewById(R.id.title_left_iv);
		feedbackEt = (EditText) this.findViewById(R.id.advice_feedback_et);

		valueTv = (TextView) this.findViewById(R.id.advice_rating_value_tv);
		rating1 = (ImageView) this.findViewById(R.id.advice_ratingbar_1);
		rating2 = (ImageView) this.findViewById(R.id.advice_ratingbar_2);
		rating3 = (ImageView) this.findViewById(R.id.advice_ratingbar_3);
		rating4 = (ImageView) this.findViewById(R.id.advice_ratingbar_4);
		rating5 = (ImageView) this.findViewById(R.id.advice_ratingbar_5);
		
		rating1.setOnClickListener(this);
		rating2.setOnClickListener(this);
		rating3.setOnClickListener(this);
		rating4.setOnClickListener(this);
		rating5.setOnClickListener(this);
		backIv.setOnClickListener(this);
		adviseTv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.advice_ratingbar_1:
			// For example, tapping star 3 after star 5 leaves stars 2 and 3 on, turns 4 and 5 off,
			// and sets the label to "3分".
			rating2.setImageResource(R.drawable.rating_off);
			rating3.setImageResource(R.drawable.rating_off);
			rating4.setImageResource(R.drawable.rating_off);
			rating5.setImageResource(R.drawable.rating_off);
			valueTv.setText("1分");
			break;
		case R.id.advice_ratingbar_2:
			rating2.setImageResource(R.drawable.rating_on);
			rating3.setImageResource(R.drawable.rating_off);
			rating4.setImageResource(R.drawable.rating_off);
			rating5.setImageResource(R.drawable.rating_off);
			valueTv.setText("2分");
			break;
		case R.id.advice_ratingbar_3:
			rating2.setImageResource(R.drawable.rating_on);
			rating3.setImageResource(R.drawable.rating_on);
			rating4.setImageResource(R.drawable.rating_off);
			rating5.setImageResource(R.drawable.rating_off);
			valueTv.setText("3分");
			break;
		case R.id.advice_ratingbar_4:
			rating2.setImageResource(R.drawable.rating_on);
			rating3.setImageResource(R.drawable.rating_on);
			rating4.setImageResource(R.drawable.rating_on);
			rating5.setImageResource(R.drawable.rating_off);
			valueTv.setText("4分");
			break;
		case R.id.advice_ratingbar_5:
			rating2.setImageResource(R.drawable.rating_on);
			rating3.setImageResource(R.drawable.rating_on);
			rating4.setImageResource(R.drawable.rating_on);
			rating5.setImageResource(R.drawable.rating_on);
			valueTv.setText("5分");
			break;
		case R.id.advice_advise_tv:
			// 反馈建议提交后台
			String feedback = feedbackEt.getText().toString().trim();
			// After trimming, empty text shows a toast and no request is sent.
			if (feedback.length() == 0) {
				ToastUtil.showToast(getApplicationContext(), "请输入您的建议，谢谢！");
				return;
			}
			advise(feedback);
			break;
		case R.id.title_left_iv:
			finish();
			break;
		default:
			break;
		}
	}

	/*
	 * 向后台传送建议
	 */
	private void advise(String feedback) {
		// The dialog is dismissed first in both listeners, so it closes whatever the server
		// answers.
		ProgressDialog.show(this, "正在提交，请稍后");
		JsonObjectRequest advise = new JsonObjectRequest(Method.POST,
				User.getUrlAdvice(feedback), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ProgressDialog.dismiss();
						try {
							// 1 means accepted: the box is cleared and the screen closes. 2 shows
							// a failure toast and stays open. 4 means already received: a toast is
							// shown and the screen closes. Any other code, including 3, closes the
							// dialog and shows nothing.
							if (response.getInt("resultCode") == 1) {
								ToastUtil.showToast(getApplicationContext(),
										"您的建议反馈成功，谢谢！");
								feedbackEt.setText("");
								finish();
							} else if (response.getInt("resultCode") == 2) {
								ToastUtil.showToast(getApplicationContext(),
										"您的建议反馈失败，请重新提交");
							} else if (response.getInt("resultCode") == 3) {						
							} else if (response.getInt("resultCode") == 4) {
								ToastUtil.showToast(getApplicationContext(),
										"您的建议已收到，请勿重复提交，谢谢!");
								finish();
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
		// The request is only queued here, and the reply arrives later in the listeners above.
		CommunicationOut.postForJSONObject(advise);
	}
}
