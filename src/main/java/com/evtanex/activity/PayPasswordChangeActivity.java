/*
 * Lets the user create or change a six-digit numeric payment password, picking one of two layouts
 * in onCreate depending on whether the current user already has one. With a password, the change
 * form asks for the old password plus the new one typed twice and posts both. Without one, a
 * single field posts the first password. Both forms check the input locally in the same way: it
 * must be non-empty, six characters long and parseable as an integer, and a failed check only
 * shows a toast.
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
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.ToastUtil;
import com.evtanex.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPasswordChangeActivity extends BaseActivity{

    private ImageView backIv;
    private TextView titleTv;
    private TextView forgetPasswordTv;
    private TextView ensureTv;
    private EditText oldPasswordEt;
    private EditText newPasswordEt;
    private EditText newPasswordAgainEt;

    /**
     * Set once in onCreate from the current user's hasPassword flag, where only the value 1 counts
     * as having a password. It decides which layout and which listeners are set up.
     */
    private boolean hasPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 判断是否有密码
        if(MyApplication.getInstance().getCurrentUser().getHasPassword() == 1) {
            hasPassword = true;
        } else {
            hasPassword = false;
        }
        LogUtil.e("needPwd","+"+MyApplication.getInstance().getCurrentUser().getOpenPassword());
        LogUtil.e("hasPwd","+"+MyApplication.getInstance().getCurrentUser().getHasPassword());

        // The layout must be set before its init method runs, because each init method looks up
        // its views by id in that layout.
        if(hasPassword) {
            setContentView(R.layout.act_password_change);
            initContentChange();
        } else {
            setContentView(R.layout.act_init_password);
            initContentInit();
        }

    }

    private void initContentChange(){

        titleTv = (TextView) findViewById(R.id.title_center_tv);
        titleTv.setText(R.string.set_change_password_title);

        backIv = (ImageView) findViewById(R.id.title_left_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the forgot-password screen without finishing this one, so this screen stays below
        // it in the back stack.
        forgetPasswordTv = (TextView) findViewById(R.id.password_forget);
        forgetPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayPasswordChangeActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });

        ensureTv = (TextView) findViewById(R.id.password_change_ensure);
        // This listener reads the three EditText fields, which are only assigned further down.
        // That works because a click can only arrive after this method has returned.
        ensureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String oldPassword = oldPasswordEt.getText().toString().trim();
                String newPassword = newPasswordEt.getText().toString().trim();
                // With the checks below, the first failing rule wins. For example, with old
                // "111111", new "222222" and repeat "222223", the mismatch toast is shown and no
                // request is made.
                String newPasswordAgain = newPasswordAgainEt.getText().toString().trim();

                // 密码不为空
                if (oldPassword.equals(""))
                    ToastUtil.showToast(getApplicationContext(), "请输入原支付密码");
                else if (newPassword.equals(""))
                    ToastUtil.showToast(getApplicationContext(), "请输入新支付密码");
                else if (!newPasswordAgain.equals(newPassword))
                    ToastUtil.showToast(getApplicationContext(), "两次设置的新密码不匹配");
                else if (newPassword.length() != 6)
                    ToastUtil.showToast(getApplicationContext(), "请输入六位数的纯数字密码");
                else {
                    // 将输入的密码转为int类型，异常数为非纯数字密码
                    try {
                        // Only the new password is checked for digits. The old one is sent as
                        // typed, after trimming, and the server decides whether it is right.
                        Integer.parseInt(newPassword);
                    } catch (Exception e) {
                        ToastUtil.showToast(getApplicationContext(), "请输入纯数字密码");
                        return;
                    }

                    changePassword(oldPassword, newPassword);
                }
            }
        });

        oldPasswordEt = (EditText) findViewById(R.id.password_set_old_et);
        newPasswordEt = (EditText) findViewById(R.id.password_set_new_et);
        newPasswordAgainEt = (EditText) findViewById(R.id.password_set_new_again_et);


    }

    /**
     * Builds the first-time form, which has a single new-password field and no old-password or
     * repeat field, so the user types the password only once.
     */
    private void initContentInit(){

        titleTv = (TextView) findViewById(R.id.title_center_tv);
        titleTv.setText(R.string.set_set_password);

        backIv = (ImageView) findViewById(R.id.title_left_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        newPasswordEt = (EditText) findViewById(R.id.password_set_first_et);

        ensureTv = (TextView) findViewById(R.id.password_init_ensure);
        ensureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String newPassword = newPasswordEt.getText().toString().trim();

                // 密码不为空
                if (newPassword.equals(""))
                    ToastUtil.showToast(getApplicationContext(), "请输入支付密码");
                else if (newPassword.length() != 6)
                    ToastUtil.showToast(getApplicationContext(), "请输入六位数的纯数字密码");
                else {
                    // 将输入的密码转为int类型，异常数为非纯数字密码
                    try {
                        Integer.parseInt(newPassword);
                    } catch (Exception e) {
                        ToastUtil.showToast(getApplicationContext(), "请输入纯数字密码");
                        return;
                    }

                    // The screen closes right after the request is queued, without waiting for the
                    // answer. The response toast uses the application context, which stays valid
                    // after the activity has finished.
                    initPassword(newPassword);
                    finish();
                }
            }
        });

    }

    /**
     * 请求，修改支付密码
     */
    private void changePassword(String oldPwd, String newPwd) {
        ProgressDialog.show(this,"正在设置密码，请稍后");
        // Sends the new password under "pwd" and the old one under "oldPwd". The progress dialog
        // shown just above is closed after the result-code branch or by the error listener.
        JsonObjectRequest changePassword= new JsonObjectRequest(Request.Method.POST, User.getUrlPayPasswordChange(), CommunicationOut.jsonBody("pwd", newPwd, "oldPwd", oldPwd), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.getInt("resultCode")==1){
                        ToastUtil.showToast(getApplicationContext(), "密码修改成功");
                        // Only code 1 closes the screen. Codes 2 to 4 keep the form open with what
                        // was typed, so the user can correct it.
                        finish();
                    }
                    else if(response.getInt("resultCode")==2){
                        ToastUtil.showToast(getApplicationContext(), "密码修改失败");
                    }
                    else if(response.getInt("resultCode")==3){
                        ToastUtil.showToast(getApplicationContext(), "该用户不存在");
                    }
                    else if(response.getInt("resultCode")==4){
                        ToastUtil.showToast(getApplicationContext(), "新密码不能与旧密码相同");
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
        CommunicationOut.postForJSONObject(changePassword);
    }

    private void initPassword(String newPassword){
        // Unlike the change request, this one posts the password under the key "password" and
        // shows no progress dialog. A result of 1, 2 or 3 only shows a toast.
        JsonObjectRequest initPassword= new JsonObjectRequest(Request.Method.POST, User.initPassword(), CommunicationOut.jsonBody("password", newPassword), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.getInt("resultCode")==1){
                        ToastUtil.showToast(getApplicationContext(), "密码设置成功");
                    }
                    else if(response.getInt("resultCode")==2){
                        ToastUtil.showToast(getApplicationContext(), "密码设置失败");
                    }
                    else if(response.getInt("resultCode")==3){
                        ToastUtil.showToast(getApplicationContext(), "该用户不存在");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(getApplicationContext(), "网络连接失败");
            }
        });
        CommunicationOut.postForJSONObject(initPassword);
    }
}
