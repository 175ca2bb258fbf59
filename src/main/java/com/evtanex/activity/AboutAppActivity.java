/*
 * Shows the installed version and offers two entries: one opens the feature-list screen and one
 * runs an update check. The check posts for the latest version info and compares its code with the
 * installed versionCode. If the server's code is newer, it asks whether to update. Accepting
 * starts a thread that streams the file from the returned URL into app-private storage while
 * driving a progress dialog, then posts back to the main thread to open the package installer on
 * the saved file. Failures on that thread reach the user through saveErrorHandler, which onResume
 * creates, so a download relies on onResume having run.
 */
package com.evtanex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.UpdataInfo;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutAppActivity extends BaseActivity{
	/**
	 * Installed and server-reported version codes; an update is offered only when the server's is
	 * strictly greater and the local one was read (not -1).
	 */
	private int localVersionCode,newVersionCode;
	private TextView titleTv,versionName;
	private ImageView backIv;
	private RelativeLayout funcRl,helpRl;
	
	/**
	 * Parsed reply of the last version check; its file URL is what downApk fetches.
	 */
	private UpdataInfo updataInfo;
	private Dialog dialog;
	/**
	 * File name under getFilesDir() shared by the writer in downApk and the installer intent in
	 * update, so both must use the same value.
	 */
	private String apkName;
	private ProgressDialog updataProgressDlg;
	/**
	 * updataedHandler is created on the main thread in initUpdataContent and lets down run the
	 * install step there; saveErrorHandler turns the download thread's what codes 100 and 101 into
	 * toasts.
	 */
	private Handler updataedHandler,saveErrorHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_set_about_app);
		initContent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.e("getmsg", "true");
		// Bound to the main looper so toasts raised from the download thread show on the UI
		// thread; rebuilt on every resume.
		saveErrorHandler = new Handler(getApplicationContext().getMainLooper()){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				LogUtil.e("getmsg", "done");
				// 100 is sent when opening or writing the file fails, 101 when the HTTP request or
				// reading its response fails.
				if(msg.what == 100){
					ToastUtil.showToast(getApplicationContext(),"请前往设置开启存储权限");
				}else if(msg.what == 101){
					ToastUtil.showToast(getApplicationContext(),"网络连接失败");
				}
			};
		};
	}
	
	private void initContent(){
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.set_about_app);
		
		versionName = (TextView) findViewById(R.id.set_about_app_version_name);
		// For a versionName of 1.2 this shows "v1.2"; if the package lookup fails, getVerName
		// returns "" and the label is just "v".
		versionName.setText("v" + getVerName(getApplicationContext()));
		
		backIv = (ImageView) findViewById(R.id.title_left_iv);
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		funcRl = (RelativeLayout) findViewById(R.id.set_about_app_function_intro_rl);
		funcRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutAppActivity.this, AboutAppDetailActivity.class);
				startActivity(intent);
			}
		});
		
		helpRl = (RelativeLayout) findViewById(R.id.set_about_app_help_rl);
		helpRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap rebuilds the progress dialog and handler and sends a fresh version
				// request.
				initUpdataContent();
			}
		});
	}
	
	/**
	 * Posts for the latest version info through CommunicationOut; the reply is handled in the
	 * Volley callbacks below.
	 */
	private void isNeedUpdata(){	
		LogUtil.e("updata", "start");
		JsonObjectRequest requestVersionInfo = new JsonObjectRequest(Request.Method.POST, UpdataInfo.getUrlLastVersion(), null,
		      new Response.Listener<JSONObject>() {
		          @Override
		          public void onResponse(JSONObject response) {
		        	  try {
		        		  LogUtil.e("result", "update:\\n" + response);
						// Only a success reply is parsed; otherwise just its resultCode is logged
						// and the user sees nothing.
						if (response.getBoolean("success")) {
							updataInfo = UpdataInfo.getUpdataInfo(response.getJSONObject("value").toString());
							newVersionCode = updataInfo.getCode();
							localVersionCode = getVerCode(getApplicationContext());
							
							LogUtil.e("l m", newVersionCode + "   " + localVersionCode);
							// Example: local 5 and server 6 prompts for an update; local 6 and
							// server 6, or a failed local lookup (-1), shows the up-to-date toast.
							if(localVersionCode != -1 && newVersionCode > localVersionCode)
							{
								LogUtil.e("l m", newVersionCode + "   " + localVersionCode);
								doNewVersionUpdate();  //更新
							}
							else
							{
								ToastUtil.showToast(getApplicationContext(),"当前是最新版本，无需更新！");//不更新
							}						
						} else {
							LogUtil.e("resultcode", "" + response.getInt("resultCode"));
						}
					} catch (JSONException e) {
						// A missing field or wrongly typed value is only logged, with no message
						// to the user.
						LogUtil.e("resultcode", "updata error");
						e.printStackTrace();
					}
		          }
		      }, new Response.ErrorListener() {
		           @Override
		          public void onErrorResponse(VolleyError error) {
		        	   // Network and server errors are only logged; no toast is shown.
		        	   LogUtil.e("resultcode", "error");
		          }
		      });
			
		CommunicationOut.postForJSONObject(requestVersionInfo);
	}
	
	/**
	 * Must run before a reply can lead to downApk, since downApk and down use the dialog and
	 * handler created here; the non-indeterminate horizontal style lets setMax and setProgress
	 * show byte counts.
	 */
	private void initUpdataContent(){
		updataedHandler = new Handler();
		
		updataProgressDlg = new ProgressDialog(this);
		updataProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		updataProgressDlg.setIndeterminate(false);
		apkName = "洗e洗.apk";
		
		isNeedUpdata();
	}
		
	/**
	 * Returns -1 if the package can't be found, which isNeedUpdata treats as no update.
	 */
	private int getVerCode(Context context) {
	    int verCode = -1;
	    try {
	        verCode = context.getPackageManager().
	            getPackageInfo("com.evtanex.campushousekeeper", 0).versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	
	    }
	    return verCode;
	}
	
	/**
	 * Returns an empty string if the package can't be found.
	 */
	private String getVerName(Context context) {
	    String verName = "";
	    try {
	        verName = context.getPackageManager().
	            getPackageInfo("com.evtanex.campushousekeeper", 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	
	    }
	    return verName;
	}
	
	/**
	 * Asks before downloading; the positive button sets the progress text and starts downApk with
	 * the URL from updataInfo, and the negative one only closes the dialog.
	 */
	private void doNewVersionUpdate(){	
		String message = "发现新版本，是否更新？";
		
		dialog = new AlertDialog.Builder(this)
				.setTitle("软件更新").setMessage(message)
				// 设置内容
				.setPositiveButton("立即更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								updataProgressDlg.setTitle("正在下载");
								updataProgressDlg.setMessage("请稍候...");
								downApk(updataInfo.getFile());
							}
						})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// 点击"取消"按钮之后关闭对话框
								dialog.cancel();
							}
						}).create();
			dialog.show();
	}
	
	/**
	 * The request and file write run on a new thread so the main thread isn't blocked; the
	 * progress dialog is shown first, from the caller's thread.
	 */
	private void downApk(final String url){
		updataProgressDlg.show();
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				   try {
				      response = client.execute(get);
				      HttpEntity entity = response.getEntity();
				      
				      // Content length is -1 when the server sends none; per-chunk progress
				      // updates are then skipped below.
				      long length = entity.getContentLength();
				      updataProgressDlg.setMax((int)length);
				
				      InputStream is = entity.getContent();
				      FileOutputStream fileOutputStream = null;
				      if (is != null) {
				         // Saved in the app's private files dir, overwriting any earlier download
				         // of the same name.
				         File file = new File(getFilesDir(), apkName);
				         fileOutputStream = null;
				         try { 
				        	 fileOutputStream = new FileOutputStream(file);
					         
					         byte[] buf = new byte[1024];
					         int ch = -1,count = 0;
					         // Copies in 1 KB chunks; count is the running byte total, e.g. after
					         // reads of 1024 and 300 bytes the progress is 1324.
					         while ((ch = is.read(buf)) != -1) {
					        	 fileOutputStream.write(buf, 0, ch);
					        	 count += ch;
					        	 if(length > 0){
					        		 updataProgressDlg.setProgress(count);
					        	 }
					         }
					         fileOutputStream.flush();
					        
					         if (fileOutputStream !=null) {
					        	 fileOutputStream.close();
					         }
					         // Reached only after the whole body is written and the stream closed,
					         // so the installer gets a complete file.
					         down();
				         }
				         catch (Exception e) {
				        	 // Any failure while opening or writing the file dismisses the
				        	 // progress and sends 100 for the storage-permission toast.
				        	 LogUtil.e("save error", "true");
				        	 updataProgressDlg.dismiss();				        	
				        	 Message msg = new Message();
				        	 msg.what = 100;
				        	 saveErrorHandler.sendMessage(msg);
				        	 LogUtil.e("save error", "done");
				         }			       
				      }
				   } catch (ClientProtocolException e) {
				        // Failures of the request itself or of getting the response stream send
				        // 101 for the network-failure toast.
				        e.printStackTrace();
				        updataProgressDlg.dismiss();
				        saveErrorHandler.sendEmptyMessage(101);
				  } catch (IOException e) {
				       e.printStackTrace();
				       updataProgressDlg.dismiss();
				       saveErrorHandler.sendEmptyMessage(101);
				  }
			}
		}.start();
	}
	
	/**
	 * Called from the download thread; posting to updataedHandler moves closing the dialog and
	 * starting the installer onto the thread that created it.
	 */
	private void down() {
   	 updataedHandler.post(new Runnable(){
            public void run(){
           	 updataProgressDlg.cancel();
           	 update();
            }
       });
	}
	/**
	 * Opens the saved file with the package-archive MIME type so the system installer handles it.
	 */
	private void update() {  
	    Intent intent = new Intent(Intent.ACTION_VIEW);  
	    intent.setDataAndType(Uri.fromFile(new File(getFilesDir(), apkName)),  
	        "application/vnd.android.package-archive");  
	    startActivity(intent);  
	}  
}
