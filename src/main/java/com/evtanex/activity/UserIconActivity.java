/*
 * Lets the user choose a picture from the gallery or the camera, crop it to a square through the
 * system crop screen, and then either upload it as the current user's icon or pass it to
 * UserIconUtil in lost-and-found mode. The launching intent's action decides which of the two
 * happens. Button clicks start the picker or the camera, onActivityResult then starts the crop on
 * a fixed file under the external-storage "campushouse" folder, and the crop result is decoded
 * from that same file into the photo field. The photo field is shared with back(), which reports
 * result code 3 when a cropped photo exists and 2 otherwise.
 */
package com.evtanex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtanex.application.MyApplication;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.User;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.communication.MultipartEntity;
import com.evtanex.communication.MultipartRequest;
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.ToastUtil;
import com.evtanex.utils.UserIconUtil;
import com.evtanex.widget.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

public class UserIconActivity extends BaseActivity {
	/**
	 * Mode values passed to UserIconUtil.setUserIcon with a bitmap: GALLERY right after a gallery
	 * pick, LOST_FOUND for a cropped photo outside the icon flow, and NORMAL once the server
	 * accepts an upload.
	 */
	private static final int GALLERY = 160;
	private static final int LOST_FOUND = 161;
	private static final int NORMAL = 162;

	// 用来标识请求照相功能的Activity
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	/**
	 * Request codes that onActivityResult switches on; the crop always comes back as
	 * CODE_RESULT_REQUEST, whichever picker started it.
	 */
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	private static final int CODE_RESULT_REQUEST = 0xa2;

	// 保存修改后的头像文件名
	private static String USER_ICON_FILE_NAME = "CampusManagerIcon.jpg";
	/**
	 * Shared by camera capture, crop input and crop output: the camera writes this file, the crop
	 * reads and overwrites it, and the crop result is read back from it.
	 */
	private static String USER_ICON_FILE_NAME_CAMERA = "CampusManagerIconCamera.jpg";
	// 传入本界面的Action所携带的Intent类型
	public final static String USER_ICON = "UserIcon";
	// 输出头像的宽和高
	private static int output_X = 960;
	private static int output_Y = 960;

	/**
	 * Null until a crop result has been decoded; it decides both whether an upload happens and
	 * which result code back() returns.
	 */
	private Bitmap photo;
	// 头像实体
	private CircleImageView headImage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_icon);

		headImage = (CircleImageView) findViewById(R.id.user_icon_user_icon_iv);
		TextView titleTv = (TextView) findViewById(R.id.title_center_tv);
		// The action picks the mode: USER_ICON shows the user's current icon and uploads later,
		// while any other action switches to choosing a lost-and-found photo with a placeholder
		// image.
		if (getIntent().getAction().equals(USER_ICON)) {
			UserIconUtil.setUserIcon(MyApplication.getInstance().getCurrentUser().getPicAddr(), headImage);
			titleTv.setText("设置头像");
		}else{
			titleTv.setText("选择图片");
			// The field is static, so the new name stays for later instances too; it is only the
			// file name sent with the uploaded part.
			USER_ICON_FILE_NAME = "LostFoundPhoto.jpg";
			headImage.setImageResource(R.drawable.app_photo_defult);
		}
		ImageView backIv = (ImageView) findViewById(R.id.title_left_iv);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		RelativeLayout galleryRl = (RelativeLayout) findViewById(R.id.user_icon_gallery_rl);
		galleryRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choseHeadImageFromGallery();
			}
		});
		RelativeLayout photographRl = (RelativeLayout) findViewById(R.id.user_icon_photograph_rl);
		photographRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.e("click", "true");
				choseHeadImageFromCameraCapture();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Result 3 tells the caller a cropped photo was produced, and 2 means none was; the result
	 * intent carries no extras.
	 */
	private void back() {
		LogUtil.e("IconBack", "done");
		Intent intent = new Intent();
		if (photo != null) {
			setResult(3, intent);
			LogUtil.e("cropPhoto", "done");
		} else {
			LogUtil.e("backWrong", "back");
			setResult(2);
		}
		finish();
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker, camera or crop leaves the photo and the icon as they were.
        if (resultCode != RESULT_CANCELED) {

            switch (requestCode) {
                case CODE_GALLERY_REQUEST:
                    LogUtil.e("CODE_GALLERY_REQUEST", "done");
                    try {
                        // Decodes the chosen content URI; a URI that cannot be opened only prints
                        // the stack trace, and the crop step below still runs.
                        Bitmap bitmap=BitmapFactory.decodeStream(getContentResolver().openInputStream(intent.getData()));
                        UserIconUtil.setUserIcon(bitmap, GALLERY);//设置头像
                    } catch (FileNotFoundException e) {
						e.printStackTrace();
					}
                    // The crop then runs on the shared camera file path, the same as in the camera
                    // branch.
                    if (hasSdcard()) {
                        File tempFile = new File(Environment.getExternalStorageDirectory() + "/campushouse", USER_ICON_FILE_NAME_CAMERA);
                        cropRawPhoto(Uri.fromFile(tempFile));//相片剪切
                    }else{
                        ToastUtil.showToast(getApplicationContext(), "请先前往设置开启存储权限!");
                    }
                    break;
                case CODE_CAMERA_REQUEST:
                    LogUtil.e("CODE_CAMERA_REQUEST", "done");
                    // The camera wrote its picture to the shared file only if storage was mounted
                    // when the capture started, and the crop reads it from that path.
                    if (hasSdcard()){
                        File tempFile =new File(Environment.getExternalStorageDirectory()+"/campushouse",USER_ICON_FILE_NAME_CAMERA);
                        cropRawPhoto(Uri.fromFile(tempFile));
                    }else{
                        ToastUtil.showToast(getApplicationContext(), "请先前往设置开启存储权限!");
                    }
                   break;
                case CODE_RESULT_REQUEST:
                    LogUtil.e("cropstart", "cropstart");

                    // 从裁剪输出的文件中读取图片
                    if (intent != null) {
                        // The crop wrote its output over its input file, so the result is read
                        // from the shared path rather than from the returned intent.
                        File cropFile = new File(Environment.getExternalStorageDirectory()+"/campushouse",USER_ICON_FILE_NAME_CAMERA);
                        try {
                            photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(cropFile)));
                            headImage.setImageBitmap(photo);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // A crop file that is missing or cannot be decoded leaves no photo to use.
                        if (photo == null) {
                            break;
                        }
                        // Only the icon flow uploads; any other action hands the photo to
                        // UserIconUtil in LOST_FOUND mode.
                        if (getIntent().getAction().equals(USER_ICON)) {
                            LogUtil.e("cropdone", "cropdone");
                            // 获取到头像后上传
                            uploadImage(getApplicationContext(), photo);
                        }else {
                            UserIconUtil.setUserIcon(photo,LOST_FOUND);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent("android.intent.action.GET_CONTENT");
		intentFromGallery.setType("image/*");
		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);

	}

    @SuppressLint("NewApi")
	private void choseHeadImageFromCameraCapture() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (hasSdcard()){
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/campushouse",USER_ICON_FILE_NAME_CAMERA)));
        }
        LogUtil.e("beforeStartCapture","true");

        try {// 打开并释放相机，以检测是否有相机权限
            // If the camera cannot be opened, for example because the permission is denied, the
            // exception skips startActivityForResult and only a toast is shown.
            Camera.open(0).release();
            startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);

        }catch (Exception e){
            ToastUtil.showToast(getApplicationContext(),"请前往设置开启相机权限");
        }

	}

	/**
	 * Asks for a 1:1 crop scaled to output_X by output_Y (960 by 960) and writes it back to the
	 * same URI it read. onActivityResult then decodes that file under CODE_RESULT_REQUEST.
	 */
	public void cropRawPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true有这句才能出来最后的裁剪页面.
		intent.putExtra("scale", true);
		intent.putExtra("crop", true);
		// aspectX , aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY 是裁剪图片宽高
		intent.putExtra("outputX", output_X);
		intent.putExtra("outputY", output_Y);
		intent.putExtra("output", uri);
		LogUtil.e("crop", "crop");
		startActivityForResult(intent, CODE_RESULT_REQUEST);

}

	/*判断sdcard是否被挂载*/
	public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
	}

	/**
	 * The local icon is only updated after the server accepts the upload. On a network error
	 * a message is shown and the old icon stays.
	 */
	public void uploadImage(Context context,final Bitmap bitmap) {
		// Any success response counts as accepted, because the response body is not inspected.
		MultipartRequest multipartRequest = new MultipartRequest(User.getUrlSetUserIcon(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ToastUtil.showToast(getApplicationContext(), "头像上传成功");
				UserIconUtil.setUserIcon(bitmap, NORMAL);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast(getApplicationContext(), "网络连接失败");
			}
		});
		MultipartEntity multi = multipartRequest.getMultiPartEntity();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The bitmap is sent as PNG bytes in a part named "images", with USER_ICON_FILE_NAME as
		// its file name.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		multi.addBinaryPart("images", byteArray, USER_ICON_FILE_NAME);

		// Sent through the shared Volley queue, so the callbacks run later, after this method has
		// returned.
		CommunicationOut.getRequestQueue().add(multipartRequest);
	}
}
