/*
 * Shows one lost-and-found entry that the caller passes as a serialized LostFoundInfo, stored
 * under the key "lostFoundInfo" inside the bundle extra "LostFoundActivity". onCreate binds the
 * views first, then, for the ACTION_PERSONAL action, hides the call button and shows the delete
 * icon. After that it fills the text fields from the entry and loads the photo only when the entry
 * has a non-empty path. A single onClick sends each tap by view id: back closes, delete posts a
 * delete request for the entry's id and returns 710 on success, and call opens the dialer with the
 * shown contact.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.LostFoundInfo;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.ToastUtil;
import com.evtanex.utils.UserIconUtil;
import com.evtanex.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 失物招领详情
 */
public class LostFoundDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent action for viewing one's own entry: shows delete and hides the call button.
     */
    public static final String ACTION_PERSONAL = "Personal";
    /**
     * With this or any other action other than ACTION_PERSONAL, the call and delete views keep
     * their layout visibility.
     */
    public static final String ACTION_LOST_FOUND = "LostFound";

    //标题
    private TextView titleTv;
    private ImageView backIv;
    private ImageView deleteIv;

    //内容
    private TextView addrTv;
    private TextView timeTv;
    private TextView contactTv;
    private TextView contentTv;
    private TextView callTv;
    private ImageView photoIv;
    /**
     * URL or path of the entry's photo; null or empty means no photo is loaded.
     */
    private String picPath;


    /**
     * Entry id copied from lostFoundInfo; it is the only value the delete request sends.
     */
    private int infoId;
    private LostFoundInfo lostFoundInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lost_found_detail);
        initContent();
        // The caller must set an action on the intent, since equals is called on it directly.
        if (getIntent().getAction().equals(ACTION_PERSONAL)) {
            callTv.setVisibility(View.GONE);
            deleteIv.setVisibility(View.VISIBLE);
        }
        // Both the bundle extra and the serialized entry must be present, or the following getters
        // fail.
        lostFoundInfo = (LostFoundInfo) getIntent().getBundleExtra("LostFoundActivity").getSerializable("lostFoundInfo");
        addrTv.setText(lostFoundInfo.getAddress());
        timeTv.setText(lostFoundInfo.getTime());
        contactTv.setText(lostFoundInfo.getContact());
        contentTv.setText(lostFoundInfo.getItemDetail());
        infoId = lostFoundInfo.getLostAndFoundId();
        picPath = lostFoundInfo.getPath();
        // Skips loading when there is no photo path.
        if (null != picPath && !picPath.equals("")) {
            setPhoto();
        }
    }

    private void initContent() {
        titleTv = (TextView) findViewById(R.id.title_center_tv);
        titleTv.setText(R.string.lost_and_found_title);

        backIv = (ImageView) findViewById(R.id.title_left_iv);
        backIv.setImageResource(R.drawable.title_back);

        deleteIv = (ImageView) findViewById(R.id.title_right_iv);
        deleteIv.setImageResource(R.drawable.title_delete);

        photoIv = (ImageView) findViewById(R.id.lost_found_photo_iv);

        addrTv = (TextView) findViewById(R.id.lost_found_personal_addr_tv);
        timeTv = (TextView) findViewById(R.id.lost_found_personal_time_tv);
        contentTv = (TextView) findViewById(R.id.lost_found_personal_content_tv);
        contactTv = (TextView) findViewById(R.id.lost_found_personal_contact_tv);
        callTv = (TextView) findViewById(R.id.act_lost_found_call);

        // All three clickable views share this activity's onClick.
        backIv.setOnClickListener(this);
        deleteIv.setOnClickListener(this);
        callTv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_iv:
                finish();
                break;
            case R.id.title_right_iv:
                requestLostFoundDelete(infoId);
                break;
            case R.id.act_lost_found_call:
                requestCall();
                break;
            default:
                break;
        }
    }

    private void requestCall() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The number is taken from the text shown in contactTv. ACTION_DIAL only fills in the
        // dialer, so the user still has to place the call.
        intent.setData(Uri.parse("tel:" + contactTv.getText()));
        startActivity(intent);
    }

    private void setPhoto() {
        // A new ImageLoader is made on each call, backed by the shared request queue and a
        // UserIconUtil bitmap cache.
        ImageLoader imageLoader = new ImageLoader(CommunicationOut.getRequestQueue(), new UserIconUtil.BitmapCache());
        // main_wash_shoes is shown both while loading and when loading fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(photoIv, R.drawable.main_wash_shoes, R.drawable.main_wash_shoes);
        ImageLoader.ImageContainer imageContainer = imageLoader.get(picPath, listener);
        // Shows any bitmap the container already holds; if the image is still loading, the
        // listener sets it when it arrives.
        photoIv.setImageBitmap(imageContainer.getBitmap());
    }

    private void requestLostFoundDelete(int infoId) {
        // The dialog is dismissed in both the success and the error listener.
        ProgressDialog.show(this, "正在删除，请稍后");
        // The entry id is carried in the URL and the request body is null.
        JsonObjectRequest deleteInfo = new JsonObjectRequest(Request.Method.POST, LostFoundInfo.deleteLostInfo(infoId), null,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        ProgressDialog.dismiss();
                        try {
                            if (response.getInt("resultCode") == 1) {
                                ToastUtil.showToast(getApplicationContext(), "删除成功");
                                // Result code 710 tells the calling screen that the entry was
                                // deleted.
                                setResult(710);
                                finish();
                            } else {
                                ToastUtil.showToast(getApplicationContext(), "删除失败, 请重新提交");
                            }
                        } catch (JSONException e) {
                            // A reply without resultCode leaves the screen open with no toast; the
                            // dialog is already dismissed.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                ProgressDialog.dismiss();
                ToastUtil.showToast(getApplicationContext(), "网络连接失败");
            }
        });
        CommunicationOut.postForJSONObject(deleteInfo);
    }
}
