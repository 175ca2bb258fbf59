/*
 * A form screen for posting a lost-or-found notice, with an optional photo. Tapping the photo area
 * opens UserIconActivity; when it comes back with result code 3, onActivityResult decodes the
 * saved photo into addPhoto and sets hasPhoto. The publish button checks that the type and the
 * four text fields are non-empty, then submit sends a POST through CommunicationOut. Only when the
 * server answers resultCode 1 is the returned lostInfoId used to upload the photo as a multipart
 * request, because the upload URL needs that id. The screen then sets result 535 and closes.
 */
package com.evtanex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.LostFoundInfo;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.communication.MultipartEntity;
import com.evtanex.communication.MultipartRequest;
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布失物招领
 */
public class LostFoundAddActivity extends BaseActivity {
    /**
     * Serves both as the file this screen reads the chosen photo from, in the campushouse folder
     * of external storage where UserIconActivity saves it, and as the file name sent with the upload.
     */
    private static final String USER_ICON_FILE_NAME = "LostFoundPhoto.jpg";
    /**
     * Set as the action of the intent that opens UserIconActivity from the photo area.
     */
    public static final String LOST_FOUND_PHOTO = "LostFoundPhoto";
    //标题栏
    private TextView titleTv;
    private Spinner spinner;
    //发布
    private TextView submitTv;
    //失物或者捡到物品的地点
    private EditText addrEt;
    //失物捡到物品的时间
    private EditText timeEt;
    //联系方式
    private EditText contactEt;
    //描述
    private EditText contentEt;
    private ImageView addIv;
    /**
     * Id of the new entry as returned by the server; it becomes part of the photo upload URL.
     */
    private String lostFoundId;
    /**
     * Stays null until a photo file is decoded; it is re-encoded from this bitmap for the upload,
     * not read from the file again.
     */
    private Bitmap addPhoto;
    /**
     * True only after a photo has been decoded into addPhoto. It decides
     * whether an upload follows the post.
     */
    private boolean hasPhoto;
    private ImageView backIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lost_found);
        initContent();
    }

    private void initContent() {
        //标题栏
        titleTv = (TextView) findViewById(R.id.title_center_tv);
        titleTv.setText(R.string.lost_and_found_add_title);

        spinner = (Spinner) findViewById(R.id.lost_and_found_add_type_sp);
        addrEt = (EditText) findViewById(R.id.lost_and_found_add_addr_et);
        timeEt = (EditText) findViewById(R.id.lost_and_found_add_time_et);
        contactEt = (EditText) findViewById(R.id.lost_and_found_add_contact_et);
        contentEt = (EditText) findViewById(R.id.lost_and_found_add_content_et);
        addIv = (ImageView) findViewById(R.id.lost_and_found_add_photo_iv);
        // Opens the photo picker screen and waits for its result.
        addIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addPhotoIntent = new Intent(LostFoundAddActivity.this, UserIconActivity.class);
                addPhotoIntent.setAction(LOST_FOUND_PHOTO);
                // Request code 900 is never checked in onActivityResult, which looks only at the
                // result code.
                startActivityForResult(addPhotoIntent, 900);
            }
        });
        //发布
        submitTv = (TextView) findViewById(R.id.title_right_tv);
        submitTv.setText(R.string.lost_and_found_add_submit);
        submitTv.setVisibility(View.VISIBLE);
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected item's text is compared with an empty string, so this check only
                // stops the post when that item's text is empty.
                String type = spinner.getSelectedItem().toString();
                if (type.equals("")) {
                    ToastUtil.showToast(getApplicationContext(), "请选择类型");
                    return;
                }
                // Fields are trimmed, so whitespace-only input counts as empty. Checks run in form
                // order, and the first empty one shows its toast and stops the post.
                String addr = addrEt.getText().toString().trim();
                if ("".equals(addr)) {
                    ToastUtil.showToast(getApplicationContext(), "请填写遗失或者捡到物品的地点");
                    return;
                }
                String time = timeEt.getText().toString().trim();
                if ("".equals(time)) {
                    ToastUtil.showToast(getApplicationContext(), "请填写遗失或者捡到物品的事件");
                    return;
                }
                String contact = contactEt.getText().toString().trim();
                if ("".equals(contact)) {
                    ToastUtil.showToast(getApplicationContext(), "请填写联系方式");
                    return;
                }
                String content = contentEt.getText().toString().trim();
                if ("".equals(content)) {
                    ToastUtil.showToast(getApplicationContext(), "请描述您丢失或捡到的物品");
                    return;
                }
                // Each value reaching submit is already trimmed and non-empty.
                submit(type, content, addr, time, contact);
            }
        });
        backIv = (ImageView) findViewById(R.id.title_left_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LostFoundAddActivity.this.finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 3 loads a photo. If the file is missing, addPhoto and hasPhoto keep
        // whatever they held before.
        if (resultCode == 3) {
            File file = new File(Environment.getExternalStorageDirectory() + "/campushouse", USER_ICON_FILE_NAME);
            if (file.exists()) {
                // decodeFile reads the image at full size with no scaling.
                addPhoto = BitmapFactory.decodeFile(file.getAbsolutePath());
                addIv.setImageBitmap(addPhoto);
                hasPhoto = true;
            }
        }
    }

    private void submit(String type, String itemDetail, String address, String time, String contact) {
        // All fields go in the URL built by LostFoundInfo, and the request body is null.
        JsonObjectRequest submit = new JsonObjectRequest(Request.Method.POST, LostFoundInfo.getUrlLostFoundAdd(type, itemDetail, address, time, contact), null,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        try {
                            // Only resultCode 1 counts as success; any other value keeps the form
                            // open so the user can submit again.
                            if (response.getInt("resultCode") == 1) {
                                ToastUtil.showToast(getApplicationContext(), "发布成功");
                                lostFoundId = response.getString("lostInfoId");
                                // The upload is queued and the screen finishes right after,
                                // without waiting for the upload's answer.
                                if (hasPhoto == true) {
                                    uploadLostFoundPhoto(lostFoundId);
                                }
                                hasPhoto = false;
                                // Result code 535 tells the calling screen that a new entry was
                                // posted.
                                setResult(535);
                                finish();
                            } else {
                                ToastUtil.showToast(getApplicationContext(), "提交失败，请重新提交");
                            }
                        } catch (JSONException e) {
                            // A reply missing resultCode or lostInfoId lands here: only a stack
                            // trace is printed, no toast is shown and the form stays open.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // On a network error nothing is shown and the form stays as filled in.
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        CommunicationOut.postForJSONObject(submit);
    }

    private void uploadLostFoundPhoto(String lostFoundId) {
        // The upload URL is built from the entry id, so this runs only after a successful post.
        MultipartRequest multipartRequest = new MultipartRequest(LostFoundInfo.addLostInfoPhoto(lostFoundId), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogUtil.e("lostfoundphoto", "success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        MultipartEntity multi = multipartRequest.getMultiPartEntity();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the bytes produced.
        addPhoto.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        // The photo goes in the part named "images", with USER_ICON_FILE_NAME as its file name.
        multi.addBinaryPart("images", byteArray, USER_ICON_FILE_NAME);
        // Added straight to the shared request queue; success is only logged.
        CommunicationOut.getRequestQueue().add(multipartRequest);
    }

}
