/*
 * Resets the payment password with a verification code sent by SMS. The get-code button posts a
 * request with no body and reports the reply in a toast. The confirm button checks the three
 * fields in order and, only when all pass, posts the code and the new password, closing the page
 * when the server accepts them. The two requests share no state; the code reaches setNewPassword
 * only as the text the user typed.
 */
package com.evtanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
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

/**
 * 忘记支付密码：短信验证码发往本人手机，凭验证码设置新的六位数字支付密码。
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView titleTv;
    private TextView getCodeTv;
    private TextView ensureTv;
    private EditText codeEt;
    private EditText newPasswordEt;
    private EditText newPasswordAgainEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forget_password);
        initContent();
    }

    private void initContent() {

        titleTv = (TextView) findViewById(R.id.title_center_tv);
        titleTv.setText(R.string.forget_password_title);

        backIv = (ImageView) findViewById(R.id.title_left_iv);
        backIv.setOnClickListener(this);

        getCodeTv = (TextView) findViewById(R.id.forget_password_get_code_tv);
        getCodeTv.setOnClickListener(this);
        ensureTv = (TextView) findViewById(R.id.forget_password_ensure);
        ensureTv.setOnClickListener(this);

        codeEt = (EditText) findViewById(R.id.forget_password_code_et);
        newPasswordEt = (EditText) findViewById(R.id.forget_password_new_et);
        newPasswordAgainEt = (EditText) findViewById(R.id.forget_password_new_again_et);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_iv:
                finish();
                break;
            case R.id.forget_password_get_code_tv:
                requestVerifyCode();
                break;
            case R.id.forget_password_ensure:
                // Checks run in this order and stop at the first failure: empty code, empty
                // password, mismatch, length not 6, then not a number. Example: "12345" typed
                // twice passes the first three and fails on length.
                String code = codeEt.getText().toString().trim();
                String newPassword = newPasswordEt.getText().toString().trim();
                String newPasswordAgain = newPasswordAgainEt.getText().toString().trim();

                // 验证码和密码不为空
                if (code.equals(""))
                    ToastUtil.showToast(getApplicationContext(), "请输入验证码");
                else if (newPassword.equals(""))
                    ToastUtil.showToast(getApplicationContext(), "请输入新支付密码");
                else if (!newPasswordAgain.equals(newPassword))
                    ToastUtil.showToast(getApplicationContext(), "两次设置的新密码不匹配");
                else if (newPassword.length() != 6)
                    ToastUtil.showToast(getApplicationContext(), "请输入六位数的纯数字密码");
                else {
                    // 将输入的密码转为int类型，异常数为非纯数字密码
                    try {
                        // The parsed value is discarded and only the exception matters; six
                        // characters always fit in an int, so the exception comes only from text
                        // that is not a number.
                        Integer.parseInt(newPassword);
                    } catch (Exception e) {
                        ToastUtil.showToast(getApplicationContext(), "请输入纯数字密码");
                        // Return rather than break, so onClick ends before any request is sent.
                        return;
                    }

                    setNewPassword(code, newPassword);
                }
                break;
        }
    }

    /**
     * 请求，向本人手机发送验证码
     */
    private void requestVerifyCode() {
        // Sent without a body and without a progress dialog; the reply only selects a toast.
        JsonObjectRequest requestVerifyCode = new JsonObjectRequest(Request.Method.POST, User.getPayPasswordVertifycode(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Codes 1, 3 and 2 each have their own message; any other code shows nothing.
                    if (response.getInt("resultCode") == 1) {
                        ToastUtil.showToast(getApplicationContext(), "验证码获取成功");
                    } else if (response.getInt("resultCode") == 3) {
                        ToastUtil.showToast(getApplicationContext(), "每日获取验证码数量达到上限，无法再次获取");
                    } else if (response.getInt("resultCode") == 2) {
                        ToastUtil.showToast(getApplicationContext(), "验证码获取失败，请重新获取");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(getApplicationContext(), "验证码获取失败，请重新获取");
            }
        });
        CommunicationOut.postForJSONObject(requestVerifyCode);
    }

    /**
     * 请求，用验证码设置新的支付密码
     */
    private void setNewPassword(String code, String newPassword) {
        ProgressDialog.show(this, "正在设置密码，请稍后");
        // The code and the new password go in the request body under verifyCode and newPassword.
        JsonObjectRequest setNewPassword = new JsonObjectRequest(Request.Method.POST, User.setNewPassword(), CommunicationOut.jsonBody("verifyCode", code, "newPassword", newPassword), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ProgressDialog.dismiss();
                try {
                    // Only code 1 closes the page; codes 2 and 3 keep the inputs so the user can
                    // correct them, and any other code shows nothing.
                    if (response.getInt("resultCode") == 1) {
                        ToastUtil.showToast(getApplicationContext(), "密码设置成功");
                        finish();
                    } else if (response.getInt("resultCode") == 2) {
                        ToastUtil.showToast(getApplicationContext(), "验证码错误，密码设置失败");
                    } else if (response.getInt("resultCode") == 3) {
                        ToastUtil.showToast(getApplicationContext(), "该用户不存在");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also keeps the page open with its inputs.
                ProgressDialog.dismiss();
                ToastUtil.showToast(getApplicationContext(), "密码设置失败，请重新设置");
            }
        });
        CommunicationOut.postForJSONObject(setNewPassword);
    }
}
