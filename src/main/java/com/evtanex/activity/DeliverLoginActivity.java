/*
 * Logs in a delivery worker by reusing the generic login layout, with the verification-code button
 * and back icon hidden and the two fields relabelled as name and password. Tapping the login view
 * trims both fields and posts them. On a result code of 1 the returned deliverInfo is parsed into
 * a Deliver, stored on MyApplication and marked online, and then DeliverMainActivity replaces this
 * screen.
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
import com.evtanex.bean.Deliver;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe: 登录界面
 */
public class DeliverLoginActivity extends BaseActivity{

    private TextView titleTv;
    private TextView getVerifyCodeTv;
    private TextView loginTv;
    private TextView passwordTv;
    private TextView usernameTv;
    private EditText phoneEt;
    private EditText passwordEt;
    private ImageView backIv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        initContent();
    }


    /**
     * desc: 实例化相关控件
     */
    private void initContent() {
        titleTv = (TextView) findViewById(R.id.title_center_tv);
        titleTv.setText(R.string.login_title);
        getVerifyCodeTv = (TextView) findViewById(R.id.login_rl_phone_tv);
        getVerifyCodeTv.setVisibility(View.GONE);
        loginTv = (TextView) findViewById(R.id.login_login_tv);
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        passwordTv = (TextView) findViewById(R.id.login_rl_verify_code_tv);
        passwordTv.setText(R.string.deliver_password);
        usernameTv = (TextView) findViewById(R.id.login_rl_phone_iv);
        usernameTv.setText(R.string.deliver_name);
        backIv = (ImageView) findViewById(R.id.title_left_iv);
        backIv.setVisibility(View.GONE);

        phoneEt = (EditText) findViewById(R.id.login_rl_phone_et);
        // Prefills the name field from the "DELIVER_USERNAME" shared preference; an empty stored
        // value leaves the field untouched.
        String defPhone = MyApplication.getInstance().getSharedPreferences().getString("DELIVER_USERNAME", "");
        if (!defPhone.equals("")){
            phoneEt.setText(defPhone);
        }
        passwordEt = (EditText) findViewById(R.id.login_rl_verify_code_et);
    }

    /**
     * desc: 登录
     */
    private void login(){
        // Both values are trimmed but not checked, so empty fields are still sent.
        String name = phoneEt.getText().toString().trim();
        String pwd = passwordEt.getText().toString().trim();
        requestDeliverLogin(name, pwd);
    }

    /**
     * desc: 请求送餐员登录
     * @param username 用户名
     * @param password 密码
     */
    private void requestDeliverLogin(String username, String password) {
        // The username goes into the URL built by Deliver.getUrlLogin, and the password travels in
        // a JSON body built by CommunicationOut.jsonBody.
        JsonObjectRequest requestDeliverLogin = new JsonObjectRequest(Request.Method.POST, Deliver.getUrlLogin(username),
                CommunicationOut.jsonBody("password", password), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any other result code leaves the screen unchanged and shows no message.
                    if (response.getInt("resultCode") == 1){
                        LogUtil.e("deliverLogin", response.toString());
                        Deliver deliver = Deliver.getDeliver(response.getString("deliverInfo"));
                        MyApplication.getInstance().setDeliver(deliver);
                        MyApplication.getInstance().deliverOnline();
                        ToastUtil.showToast(getApplicationContext(), "登录成功");
                        // finish() removes the login screen, so back from DeliverMainActivity does
                        // not return here.
                        Intent intent = new Intent(DeliverLoginActivity.this, DeliverMainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            // A failed request leaves the screen unchanged and gives the user no feedback.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        CommunicationOut.postForJSONObject(requestDeliverLogin);
    }


}
