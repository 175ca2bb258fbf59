/*
 * Collects a six-digit numeric payment password and sends it to the server in one of three POST
 * requests, chosen by the action string on the launching intent: turning password-free payment on
 * or off, paying for a washing machine, or paying a dry-cleaning order. The action is read in
 * onCreate into a static field, and the confirm button's listener validates the input before
 * dispatching on that action. Each request shows a progress dialog and posts a JSON body holding
 * the password. A result code of 1 either returns a result code to the caller or opens the
 * consumption screen before closing, while other codes only show a toast.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.application.MyApplication;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.OrderInfo;
import com.evtanex.bean.User;
import com.evtanex.bean.Washer;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.ToastUtil;
import com.evtanex.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordInputActivity extends BaseActivity{

    private ImageView backIv;
    private TextView titleTv;
    private TextView ensureTv;
    private EditText pwdEt;

    /**
     * These are the three action strings the launching intent may carry, and each one selects one
     * of the three request methods below. An action equal to none of them sends no request, even
     * after the password passes validation.
     */
    private static final String IS_OPEN_PASSWORD = "IsOpenPassword";
    private static final String WASH_PAY = "WashPay";
    private static final String DRY_CLEAN_PAY= "DryCleanPay";
    /**
     * Set from the intent in onCreate and read on each confirm click. Because the field is static,
     * it holds the action of the most recently created instance of this activity.
     */
    private static String ACTION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_input_password);

        ACTION = getIntent().getAction();

        initContent();
    }

    /**
     * Binds the title bar and the password box. The back icon only closes the screen without
     * sending anything, and the confirm listener does all validation and dispatch.
     */
    private void initContent(){
        titleTv = (TextView) findViewById(R.id.title_center_tv);
        titleTv.setText(R.string.set_new_password_ensure);

        backIv = (ImageView) findViewById(R.id.title_left_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pwdEt = (EditText) findViewById(R.id.password_input_et);
        ensureTv = (TextView) findViewById(R.id.password_input_ensure);

        ensureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means surrounding spaces neither count toward the six-character
                // length nor reach the server.
                String pwd = pwdEt.getText().toString().trim();

                // The checks run in order (empty, then length, then digits), and the first failure
                // only shows a toast. For example "12345" fails the length check, while "12a456"
                // passes it and is caught by the parse below.
                if(pwd.equals(""))
                    ToastUtil.showToast(getApplicationContext(), "请输入密码");
                else if(pwd.length() != 6)
                    ToastUtil.showToast(getApplicationContext(), "请输入六位数的纯数字密码");
                    // 将输入的密码转为int类型，异常数为非纯数字密码
                else {
                    try {
                        // The parsed number is thrown away, because the parse only serves as a
                        // digit check. The original string is what gets sent, leading zeros
                        // included, as in "012345".
                        Integer.parseInt(pwd);
                    } catch (Exception e) {
                        ToastUtil.showToast(getApplicationContext(), "请输入纯数字密码");
                        return;
                    }

                    // 是否免密操作
                    if (ACTION.equals(IS_OPEN_PASSWORD)) {
                        LogUtil.e("beforeOpenPassword", MyApplication.getInstance().getCurrentUser().getOpenPassword() + "");
                        LogUtil.e("inputOpenPassword", getIntent().getIntExtra("isOpenPassword", 0) + "");
                        // The requested open-password setting comes from an intent extra and is 0
                        // when the extra is absent.
                        setIsOpenPassword(pwd, getIntent().getIntExtra("isOpenPassword", 0));
                    }
                    // 用密码进行洗衣机付款
                    else if (ACTION.equals(WASH_PAY)) {
                        LogUtil.e("needPwdWash", "start");
                        needPwdWashPay(pwd, getIntent().getStringExtra("deviceNum"));
                    }
                    // 干洗订单支付
                    else if (ACTION.equals(DRY_CLEAN_PAY)) {
                        // The order id extra falls back to 0 when it is missing and is used to
                        // build the order payment URL.
                        needPwdDryCleanPay(pwd, getIntent().getIntExtra("orderId", 0));
                    }

                }
            }
        });
    }

    /**
     * 请求,设置是否要求免密
     * @param pwd 须为六位纯数字
     * @param isOpenPwd 是否免密
     */
    private void setIsOpenPassword(String pwd,int isOpenPwd) {

        ProgressDialog.show(this,"正在设置，请稍后");
        // Posts the password as a JSON body to a URL built from the requested setting. The dialog
        // shown just before this is dismissed in both the success and the error listener.
        JsonObjectRequest isOpenPassword = new JsonObjectRequest(Request.Method.POST, User.getUrlPayPasswordOpen(isOpenPwd), CommunicationOut.jsonBody("password", pwd), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ProgressDialog.dismiss();
                try {
                    if (response.getInt("resultCode") == 1) {
                        ToastUtil.showToast(getApplicationContext(), "设置成功");
                        LogUtil.e("afterOpenPassword", MyApplication.getInstance().getCurrentUser().getOpenPassword() + "");
                        // Result code 301 tells an activity that started this one for a result
                        // that the setting was saved. Codes 2 and 3 leave the screen open so the
                        // user can retry.
                        setResult(301);
                        finish();
                    } else if (response.getInt("resultCode") == 2) {
                        ToastUtil.showToast(getApplicationContext(), "设置失败");
                    } else if (response.getInt("resultCode") == 3) {
                        ToastUtil.showToast(getApplicationContext(), "该用户不存在");
                    }
                    ProgressDialog.dismiss();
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
        CommunicationOut.postForJSONObject(isOpenPassword);
    }

    /**
     *  用密码进行洗衣机付款
     * @param pwd 付款密码
     * @param deviceNum 洗衣机的设备编号
     */
    private void needPwdWashPay(String pwd, String deviceNum) {
        LogUtil.e("num" , deviceNum);
        ProgressDialog.show(this,"正在付款，请稍后");
        // Uses the same request shape as the setting request, except that the device number from
        // the intent goes into the URL.
        JsonObjectRequest needPwdRequestWasher = new JsonObjectRequest(Request.Method.POST, Washer.getUrlWasherPay(deviceNum), CommunicationOut.jsonBody("password", pwd), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ProgressDialog.dismiss();
                try {
                    if (response.getInt("resultCode") == 1) {
                        ToastUtil.showToast(getApplicationContext(), "付款成功");
                        // On success the consumption screen is opened and this screen closes,
                        // instead of returning a result to the caller. Codes 2 to 5 each show
                        // their own toast and keep the screen open.
                        startActivity(new Intent(PasswordInputActivity.this, ConsumptionActivity.class));
                        finish();
                    } else if (response.getInt("resultCode") == 2) {
                        ToastUtil.showToast(getApplicationContext(), "该洗衣机已被占用或故障");
                    } else if (response.getInt("resultCode") == 3) {
                        ToastUtil.showToast(getApplicationContext(), "交互错误");
                    } else if (response.getInt("resultCode") == 4) {
                        ToastUtil.showToast(getApplicationContext(), "付款失败");
                    } else if (response.getInt("resultCode") == 5) {
                        ToastUtil.showToast(getApplicationContext(), "密码错误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.e("needPwdWash", "done");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This listener handles a network or server failure, not a non-success result
                // code, and asks the user to pay again.
                ProgressDialog.dismiss();
                ToastUtil.showToast(getApplicationContext(), "付款失败，请重新支付");
            }
        });
        CommunicationOut.postForJSONObject(needPwdRequestWasher);
    }

    /**
     * 用密码进行干洗订单付款
     * @param pwd 付款密码
     * @param orderId 订单编号
     */
    private void needPwdDryCleanPay(String pwd, int orderId) {
        ProgressDialog.show(this,"正在付款，请稍后");
        JsonObjectRequest needPwdRequestOrderinfo= new JsonObjectRequest(Request.Method.POST, OrderInfo.getUrlPayOrder(orderId), CommunicationOut.jsonBody("password", pwd), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ProgressDialog.dismiss();
                try {
                    if (response.getInt("resultCode") == 1) {
                        ToastUtil.showToast(getApplicationContext(), "付款成功");
                        // Result code 321 reports the paid order back to a caller that started
                        // this screen for a result. Of the other codes only 2, 3 and 5 produce a
                        // toast, so any other code leaves the screen open with no message.
                        setResult(321);
                        finish();
                    } else if (response.getInt("resultCode") == 2) {
                        ToastUtil.showToast(getApplicationContext(), "付款失败，请重新支付!");
                    } else if (response.getInt("resultCode") == 3) {
                        ToastUtil.showToast(getApplicationContext(), "余额不足，请充值");
                    } else if (response.getInt("resultCode") == 5) {
                        ToastUtil.showToast(getApplicationContext(), "密码错误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialog.dismiss();
                ToastUtil.showToast(getApplicationContext(), "付款失败，请重新支付");

            }
        });
        CommunicationOut.postForJSONObject(needPwdRequestOrderinfo);
    }
}
