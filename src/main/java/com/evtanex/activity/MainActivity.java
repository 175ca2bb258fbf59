/*
 * Drives the app's home screen: a title bar, a left drawer menu, an advert carousel and a
 * pull-to-refresh list of washers for the logged-in user's building. onCreate wires the views,
 * starts the advert, version-check and three wash-item requests through the shared Volley queue,
 * and re-logs in a remembered user. onStart then fills the menu's user details and decides whether
 * the washer list or a prompt is shown. Advert and wash-item images are cached as PNG files in a
 * campushouse folder on external storage, and the static mHandler rebuilt in onResume lets the
 * static download helpers report each finished advert image, so the carousel is built once the
 * advertsLeft count reaches zero. When the server reports a higher version code, the user can
 * download an APK on a worker thread, which is installed only if its package name and signatures
 * match the installed app.
 */
package com.evtanex.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.adapter.MainWasherAdapter;
import com.evtanex.application.AppManager;
import com.evtanex.application.MyApplication;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.Advertisement;
import com.evtanex.bean.Cloth;
import com.evtanex.bean.Clothes;
import com.evtanex.bean.UpdataInfo;
import com.evtanex.bean.User;
import com.evtanex.bean.Washer;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.NetworkCheckUtil;
import com.evtanex.utils.TelephoneInfoUtil;
import com.evtanex.utils.ToastUtil;
import com.evtanex.utils.UserIconUtil;
import com.evtanex.widget.CircleImageView;
import com.evtanex.widget.XListView;
import com.evtanex.widget.cycleviewpager.CycleViewPager;
import com.evtanex.widget.cycleviewpager.ViewFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the title bar, the drawer menu entries and the no-network
 * layout, and as the item listener for the washer list, so onClick and onItemClick dispatch on the
 * view id or the list position.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private TextView titleTv; //标题
    private RelativeLayout noListRl, dryCleanRl, washerFoundRl; // 无网络情况布局，有网络布局，干洗服务,未登录查询设备
    private LinearLayout haveListLl;
    private ImageView userLogoIv, scanIv, backGroundIv, washClothesIv, washShoesIv;
    private CircleImageView userIconCiv;
    private TextView userNameTv, userPhoneTv, washerFoundTv;
    private CycleViewPager cycleViewPager;
    private FrameLayout advertFl;
    private ImageView advertLoadIv;
    private DrawerLayout menuDrawerLayout;// 侧滑列表
    private TableLayout washClothesTl, washShoesTl;
    private LinearLayout homePageTr, expenseCalendarTr, repairTr, setTr, rechargeTr, adviceTr, addrManagerTr; // 菜单布局
    private XListView washerLv;// 滚动洗衣机

    /**
     * Assigned near the end of onCreate, after the startup requests are queued, and never cleared
     * here, so it refers to the most recently created instance.
     */
    public static MainActivity instance;// 实例化当前activity
    public static final String USER_ICON_FILE_NAME = "CampusManagerIcon.jpg";// 用户头像文件名
    private String tag = "MainActivity;"; // log调试标志
    private int userIconFlag = 0;// 更换头像标志

    /**
     * Starts at 0, so the first back press always falls outside the two-second window and only
     * shows the exit hint.
     */
    long exitTime = 0;// 记录第一次点击的时间

    /**
     * Static so that the static getItemIcon and saveItemIcon can post results to it; it is
     * replaced on every onResume, so messages go to the handler of the most recently resumed page.
     */
    private static Handler mHandler;

    /**
     * The same list object is handed to MainWasherAdapter, and requestWashers refills it in place,
     * so onItemClick indexes exactly what the adapter shows.
     */
    private List<Washer> washers = new ArrayList<>();
    private MainWasherAdapter washerAdapter;
    private List<Advertisement> adverts;
    /**
     * Set to the advert count when the advert list arrives, decremented once per advert that is
     * already cached and once per 101 message from a download; the carousel is built when it
     * reaches zero.
     */
    private int advertsLeft; // 尚未下载完的广告图张数
    /**
     * Holds the carousel pages, which are two more than the adverts because the last and first
     * adverts are repeated at the ends.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    // 下载

    private Handler updataedHandler;
    /**
     * Shared by downApk, which shows it and updates its progress, and by down and downFailed,
     * which close it.
     */
    private ProgressDialog updataProgressDlg;
    /**
     * The APK is written to and read back from the app's private files directory under this name,
     * so downApk and update must agree on it.
     */
    private String apkName;
    private UpdataInfo updataInfo;
    /**
     * Compared with newVersionCode in isNeedUpdata; -1 here means the installed package info could
     * not be read, and then no update is offered.
     */
    private int localVersionCode;
    private int newVersionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initContent, since every findViewById call there depends
        // on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        // initContent also sends the advert request, so the carousel can start loading before the
        // other requests are queued.
        initContent();
        initUpdataContent();
        isNeedUpdata();
        // The shoe, cloth and bag item lists are fetched independently; loadWashItem tells them
        // apart by comparing the URL it captured.
        loadWashItem(Clothes.getUrlTypeShoe());
        loadWashItem(Clothes.getUrlTypeCloth());
        loadWashItem(Clothes.getUrlTypeBag());
        instance = this;
        // A remembered login is refreshed with the server so the user object and the
        // laundry-access flag are current; a failure only shows a toast.
        if (MyApplication.getInstance().isLogin()) {
            loginAuto();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The icon is touched only for a logged-in user whose picture address is set; otherwise
        // the menu keeps the default icon from the layout.
        if (MyApplication.getInstance().isLogin()
                && MyApplication.getInstance().getCurrentUser().getPicAddr() != null) {
            // An intent extra "login" equal to 1 means the user has just logged in, so the icon is
            // fetched from the picture address; any other value, including a missing extra, passes
            // null to setUserIcon instead.
            if (getIntent().getIntExtra("login", 0) == 1) {
                //登陆转到首页，获取头像
                UserIconUtil.loadAndSetUserIcon(MyApplication.getInstance().getCurrentUser()
                        .getPicAddr(), userIconCiv);
            } else {
                //非登陆转跳直接设置头像
                UserIconUtil.setUserIcon(null, userIconCiv);
            }
        }

        //设置菜单栏的用户信息
        if (MyApplication.getInstance().isLogin()){
            userNameTv.setText(MyApplication.getInstance().getCurrentUser().getName());
            userPhoneTv.setText(MyApplication.getInstance().getCurrentUser().getUsername());
            // The washer list needs a filled-in address; a null or empty address shows the prompt
            // that sends the user to UserInfoActivity.
            if (MyApplication.getInstance().getCurrentUser().getAddress() != null
                    && !MyApplication.getInstance().getCurrentUser().getAddress().equals("")){
                //已填地址
                washerFoundRl.setVisibility(View.GONE);
                washerLv.setVisibility(View.VISIBLE);
                requestWashers();
            } else {
                //未填地址
                washerLv.setVisibility(View.GONE);
                washerFoundRl.setVisibility(View.VISIBLE);
                // The prompt's click listener is set again on every onStart, so it always matches
                // the current login and address state.
                washerFoundTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showToast(getApplicationContext(),"请先填写个人信息并保存");
                        Intent loginIntent = new Intent(MainActivity.this, UserInfoActivity.class);
                        startActivity(loginIntent);
                    }
                });
            }
        } else {
            //未登陆
            washerLv.setVisibility(View.GONE);
            washerFoundRl.setVisibility(View.VISIBLE);
            washerFoundTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Built on the main looper, so the advert counter and the carousel are changed only on the
        // UI thread even when messages come from other threads.
        mHandler = new Handler(getApplicationContext().getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 100 is sent by downApk when writing the downloaded APK fails.
                if (msg.what == 100){
                    ToastUtil.showToast(getApplicationContext(),"请前往设置开启存储权限");
                } else if (msg.what == 101 && adverts != null && --advertsLeft <= 0){
                    // 每张广告图下载完（成功或失败）发来一次 101，全部到达后刷新轮播；
                    // 重建前的首页未下载完的广告图也会发来 101，本页广告列表未返回时不处理
                    initCycleViewPager();
                }
            }
        };
    }

    // 初始化更新
    private void initUpdataContent() {
        // 更新相关
        updataedHandler = new Handler();
        // The plain Handler created just above is bound to the main thread's looper because this
        // runs from onCreate, so down and downFailed can post UI work to it from the download
        // thread.
        updataProgressDlg = new ProgressDialog(this);
        updataProgressDlg
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        updataProgressDlg.setIndeterminate(false);
        // Fixed file name, so each new download overwrites the previous APK.
        apkName = "洗e洗.apk";
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initContent() {

        //广告图组件
        advertFl = (FrameLayout) findViewById(R.id.act_main_advert_list);
        // The loading image stays visible until initCycleViewPager hides it, and clicking it calls
        // requestAdvert again.
        advertLoadIv = (ImageView) findViewById(R.id.act_main_loading_adver_iv);

        //主体主体布局
        noListRl = (RelativeLayout) findViewById(R.id.main_no_list_rl);
        haveListLl = (LinearLayout) findViewById(R.id.act_main_have_list);

        //标题栏组件
        userLogoIv = (ImageView) findViewById(R.id.title_left_iv);
        userLogoIv.setImageResource(R.drawable.title_menu);
        scanIv = (ImageView) findViewById(R.id.title_right_iv);
        scanIv.setImageResource(R.drawable.title_scan);
        scanIv.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.title_center_tv);
        titleTv.setText(R.string.main_title);

        //设备查询布局
        washerFoundRl = (RelativeLayout) findViewById(R.id.main_unlogin_washer_rl);
        washerFoundTv = (TextView) findViewById(R.id.main_found_washer_found_tv);

        //洗衣机列表控件
        washerLv = (XListView) findViewById(R.id.main_washer_lv);
        // Only pull-to-refresh is used; the list is loaded in one request, so load-more is turned
        // off and its callback does nothing.
        washerLv.setPullLoadEnable(false);
        washerLv.setPullRefreshEnable(true);
        washerLv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh while logged out stops the refresh animation straight away, since the
                // washer request needs a logged-in user.
                if (MyApplication.getInstance().isLogin()){
                    requestWashers();
                } else {
                    ToastUtil.showToast(getApplicationContext(),"请先登录");
                    stopWasherLv();
                }
            }

            @Override
            public void onLoadMore() {

            }
        });

        //干洗服务入口
        dryCleanRl = (RelativeLayout) findViewById(R.id.act_main_door_to_door_service_rl);
        //广告图控件
        cycleViewPager = (CycleViewPager) getFragmentManager()
                .findFragmentById(R.id.act_main_fragment_cycle_viewpager);
        // The carousel fragment is kept hidden from the user until initCycleViewPager has given it
        // pages and turned this back on.
        cycleViewPager.setUserVisibleHint(false);

        //菜单栏布局：包途布局
        menuDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                Gravity.START);
        menuDrawerLayout
                .setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                    }
                });
        //菜单栏布局：菜单面板组件初始化
        backGroundIv = (ImageView) findViewById(R.id.menu_main_background_iv);
        // Alpha runs from 0 to 255, so 200 leaves the menu background slightly see-through.
        backGroundIv.getBackground().setAlpha(200);
        userIconCiv = (CircleImageView) findViewById(R.id.menu_main_user_logo_civ);
        userNameTv = (TextView) findViewById(R.id.menu_main_user_name_tv);
        userPhoneTv = (TextView) findViewById(R.id.menu_main_user_phone_tv);
        homePageTr = (LinearLayout) findViewById(R.id.menu_main_home_page_tr);
        repairTr = (LinearLayout) findViewById(R.id.menu_main_repairs_tr);
        setTr = (LinearLayout) findViewById(R.id.menu_main_set_tr);
        expenseCalendarTr = (LinearLayout) findViewById(R.id.menu_main_expense_calendar_tr);
        adviceTr = (LinearLayout) findViewById(R.id.menu_main_advise_tr);

        //菜单栏布局：菜单面板组件点击事件
        userLogoIv.setOnClickListener(this);
        scanIv.setOnClickListener(this);
        washerLv.setOnItemClickListener(this);
        dryCleanRl.setOnClickListener(this);

        userIconCiv.setOnClickListener(this);
        userNameTv.setOnClickListener(this);
        userPhoneTv.setOnClickListener(this);
        homePageTr.setOnClickListener(this);
        repairTr.setOnClickListener(this);
        setTr.setOnClickListener(this);
        expenseCalendarTr.setOnClickListener(this);
        adviceTr.setOnClickListener(this);
        noListRl.setOnClickListener(this);

        //广告图加载图片点击事件，并刷新广告图
        advertLoadIv.setOnClickListener(this);

        //初始化时判断网络是否链接，显示不同畏主题布局
        NetworkCheckUtil netWorkConnect = new NetworkCheckUtil(this);
        // Chooses the no-network layout or the main layout once at start; clicking the no-network
        // layout runs the same check again.
        if (!netWorkConnect.isNetWorkConnected()) {
            noListRl.setVisibility(View.VISIBLE);
            haveListLl.setVisibility(View.GONE);
        } else {
            noListRl.setVisibility(View.GONE);
            haveListLl.setVisibility(View.VISIBLE);
        }
        // Sent whether or not the network check passed; a failed request is ignored and the
        // loading image stays.
        requestAdvert();
    }

    @SuppressLint("NewApi")
    private void initCycleViewPager() {
        // 读取本地广告图，并设置显示
        ViewFactory.init(getApplicationContext());
        imageViews.clear();// 101 可能不止一次到达，每次重建图片列表
        // Pads the pages for looping: with 3 adverts the pages are advert 2, 0, 1, 2 and 0, five
        // in all.
        imageViews.add(getImageView(adverts.size() - 1));
        for (int i = 0; i < adverts.size(); i++) {
            imageViews.add(getImageView(i));
        }
        imageViews.add(getImageView(0));
        // Looping must be switched on before setData, as the comment below notes, so the padded
        // pages are read as a cycle.
        cycleViewPager.setCycle(true);
        // 在加载数据前设置是否循环
        if (imageViews.size() != 0) {
            cycleViewPager.setData(imageViews, adverts, mAdCycleViewListener);
        }
        cycleViewPager.setWheel(true);// 设置是否允许轮播
        // Pages change every 4000 ms.
        cycleViewPager.setTime(4000);// 设置轮播时间

        cycleViewPager.setScrollable(true);// 滚动是否开放
        cycleViewPager.setUserVisibleHint(true);
        // The loading image is hidden only after the carousel has its data.
        advertLoadIv.setVisibility(View.GONE);
    }

    // 获取当前得ImageView
    private ImageView getImageView(int position) {
        ImageView iv = (ImageView) LayoutInflater.from(this).inflate(R.layout.view_cycle_viewpager_banner, null);// 获取Imageview布局
        // Reads the file written by saveItemIcon for this advert, named "advert" plus the picture
        // id plus ".png"; if the file is missing the page keeps the layout's default image.
        File file = new File(Environment.getExternalStorageDirectory() + "/campushouse", "advert" + adverts.get(position).getPicId() + ".png");
        if (file.exists()) {
            Bitmap itemIcon = BitmapFactory.decodeFile(file.getAbsolutePath());
            iv.setImageBitmap(itemIcon);
        }
        return iv;
    }

    /**
     * 监听返回键,双击退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean returnVal;

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two presses within 2000 ms exit: a press at 10000 ms stores that time, and a second
            // press at 11500 ms gives 1500, which is not above 2000, so all activities are
            // finished.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtil
                        .showToast(getApplicationContext(), "再次点击返回退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                AppManager.getAppManager().finishAllActivity();
            }

            // Back presses are always consumed here, so the activity is never finished by the
            // default back handling.
            returnVal = true;
        } else {
            returnVal = super.onKeyDown(keyCode, event);
        }
        return returnVal;
    }

    @Override
    public void onClick(View v) {
        Intent loginIntent;
        switch (v.getId()) {
            // Tapping the no-network layout repeats the network check, but does not resend the
            // advert or washer requests.
            case R.id.main_no_list_rl: {
                //网络连接失败时点击，重新检查网络
                NetworkCheckUtil netWorkConnect = new NetworkCheckUtil(this);
                if (!netWorkConnect.isNetWorkConnected()) {
                    noListRl.setVisibility(View.VISIBLE);
                    haveListLl.setVisibility(View.GONE);
                } else {
                    noListRl.setVisibility(View.GONE);
                    haveListLl.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Lets the user retry the advert request when the first one failed or returned
            // nothing.
            case R.id.act_main_loading_adver_iv:{
                requestAdvert();
                break;
            }
            case R.id.act_main_door_to_door_service_rl: {
                //洗衣服务入口
                if (MyApplication.getInstance().isLogin()) {
                    // The flag comes from the "isClothes" field of the auto-login response; until
                    // that arrives it holds whatever the application object already had.
                    if (MyApplication.getInstance().getOpenLaundry()) {
                        Intent washChooseIntent = new Intent(this, WashChooseActivity.class);
                        startActivity(washChooseIntent);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "人工服务暂未开通，敬请期待！");
                    }

                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }

                break;
            }
            case R.id.menu_main_user_logo_civ:
            case R.id.menu_main_user_phone_tv:
            case R.id.menu_main_user_name_tv: {//用户信息
                //进入个人信息
                if (MyApplication.getInstance().isLogin()) {
                    Intent userInfoIntent = new Intent(this, UserInfoActivity.class);
                    startActivity(userInfoIntent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            }
            case R.id.menu_main_home_page_tr: {//首页
                menuDrawerLayout.closeDrawer(Gravity.LEFT);
                break;
            }

            case R.id.menu_main_expense_calendar_tr:{
                //消费记录
                if (MyApplication.getInstance().isLogin()) {
                    // Starts the consumption screen through an implicit intent with the action
                    // "Consumption" rather than a class reference.
                    Intent consumptionIntent = new Intent();
                    consumptionIntent.setAction("Consumption");
                    startActivity(consumptionIntent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            }
            case R.id.menu_main_advise_tr: {
                //投诉建议
                if (MyApplication.getInstance().isLogin()) {
                    Intent adviceIntent = new Intent(this, AdviceActivity.class);
                    startActivity(adviceIntent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            }
            case R.id.menu_main_repairs_tr:{
                //故障申报
                if (MyApplication.getInstance().isLogin()) {
                    Intent repairIntent = new Intent(this, RepairActivity.class);
                    startActivity(repairIntent);
                }else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            }
            case R.id.menu_main_set_tr:{
                //设置
                if (MyApplication.getInstance().isLogin()) {
                    Intent setIntent = new Intent(this, SetActivity.class);
                    startActivity(setIntent);
                }else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            }
            // The drawer opens only for a logged-in user; every other menu entry is reached
            // through it, but they still check login themselves.
            case R.id.title_left_iv:// 打开菜单
                //若未登陆，跳转登陆界面
                if (MyApplication.getInstance().isLogin()) {
                    menuDrawerLayout.openDrawer(Gravity.LEFT);
                } else {
                    loginIntent = new Intent(this, LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.title_right_iv: //扫一扫
                if (MyApplication.getInstance().isLogin()) {
                    // The extras tell MyCaptureActivity it was started from this screen with no
                    // device number chosen yet.
                    Intent intent = new Intent(this, MyCaptureActivity.class);
                    intent.putExtra("type", "mainActivity");
                    intent.putExtra("deviceNum", "");
                    startActivity(intent);
                } else {
                    loginIntent = new Intent(this, LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
        }
    }

    /**
     * 点击列表进入扫描二维码界面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

        //列表头或越界位置不处理
        if (position == 0 || position > washers.size()) {

        }
        //根据洗衣机状态判断是否可用并提示
        else if (washers.get(position-1).getStatus() != 1) {
            // Position 0 is the list header, so item positions are shifted by one: position 3 maps
            // to washers.get(2). Positions above the washer count, and the header, are ignored,
            // and only a washer with status 1 may be used.
            ToastUtil.showToast(getApplicationContext(), "洗衣机不在空闲状态，无法使用");
        }
        //各个条件满足，跳转扫一扫并返回结果
        else {
            // A usable washer opens the same scanner as the title bar's scan button, with no
            // device number passed.
            Intent intent = new Intent(this, MyCaptureActivity.class);
            intent.putExtra("type", "mainActivity");
            intent.putExtra("deviceNum", "");
            startActivity(intent);
        }
    }

    // 广告轮播监听
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        // Runs only while the carousel is looping; the position is shifted down by one before
        // reading adverts, and an advert with a null or empty page address does nothing when
        // tapped.
        @Override
        public void onImageClick(Advertisement info, int position, View imageView) {
            //获取引导页轮播图点击事件
            if (cycleViewPager.isCycle()) {

                //通过传递网站连接，调用系统浏览器打开
                String htmlPath = adverts.get(position - 1).getHtmlPath();
                if (htmlPath != null && !htmlPath.equals("")) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(htmlPath));
                    startActivity(intent);
                }
            }
        }
    };

    // 停止洗衣机列表刷新
    private void stopWasherLv(){
        // Ends both the refresh and load-more animations and sets the shown refresh time to the
        // text "刚刚".
        washerLv.stopRefresh();
        washerLv.stopLoadMore();
        washerLv.setRefreshTime("刚刚");
    }

    // 获取当前位置洗衣机列表
    private void requestWashers(){
        // On resultCode 1 the list is replaced with the "rows" array; any other result code leaves
        // the old list and only stops the refresh.
        JsonObjectRequest requestWasherList = new JsonObjectRequest( //请求获取JSONObject对象的类
                Request.Method.POST,                                //请求方式 POST
                Washer.getUrlWasherList(0),                         //请求连接  addrid 写死 0
                null,                                               // 由于请求方式为post，故请求参数置null
                new Response.Listener<JSONObject>() {               // 响应成功的监听器
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // 对请求结果进行判断，并获取洗衣机列表
                            if (response.getInt("resultCode") == 1) { // 请求成功
                                // Cleared and refilled in place rather than replaced, so an
                                // existing adapter keeps pointing at the current data.
                                washers.clear();
                                washers.addAll(Washer.getData(response.getJSONArray("rows").toString()));
                                // An empty list turns the prompt into a retry button whose click
                                // sends this request again.
                                if (washers.size() == 0){
                                    //未配置洗衣机

                                    ToastUtil.showToast(getApplicationContext(),"您所在的楼栋暂未配置洗衣机");
                                    washerLv.setVisibility(View.GONE);
                                    washerFoundRl.setVisibility(View.VISIBLE);
                                    washerFoundTv.setText("点此刷新");
                                    washerFoundTv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            requestWashers();
                                        }
                                    });
                                } else {
                                    washerLv.setVisibility(View.VISIBLE);
                                    washerFoundRl.setVisibility(View.GONE);
                                    //初始化适配器并关联展示
                                    washerAdapter = new MainWasherAdapter(getApplicationContext(), washers, response.getString("value"));
                                    washerLv.setAdapter(washerAdapter);
                                }
                            }
                            // Stops the refresh animation after any parsed response, whatever its
                            // result code; a JSON error skips this and leaves the animation
                            // running.
                            stopWasherLv();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {                   // 响应失败的监听器
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the refresh animation is stopped, and the
                        // current list stays on screen.
                        washerLv.stopRefresh();
                        ToastUtil.showToast(getApplicationContext(), "网络连接失败");
                    }
                }
                );
        // Sent through the shared CommunicationOut queue, so the response listeners run later on
        // Volley's delivery thread, not within this call.
        CommunicationOut.postForJSONObject(requestWasherList);
    }

    // 获取广告图
    private void requestAdvert(){

        // 获取广告图json 资源
        JsonObjectRequest requestAdvert = new JsonObjectRequest( //请求获取JSONObject对象的类
                Request.Method.POST,                                //请求方式 POST
                Advertisement.getUrl(),                     //请求连接
                null,                                               // 由于请求方式为post，故请求参数置null
                new Response.Listener<JSONObject>() {               // 响应成功的监听器
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // 对请求结果进行判断，并获取广告信息
                            if (response.getInt("resultCode") == 1) { // 请求成功
                                // Replaces the advert list on every successful response, including
                                // retries from the loading image.
                                adverts = Advertisement.getData(response.getJSONArray("rows").toString());
                                // 每张广告图都已缓存或下载完（成功或失败）后才刷新轮播
                                advertsLeft = adverts.size();
                                // An advert's image is downloaded when this is the first install,
                                // when no picture address was saved for it, when the saved address
                                // differs from the new cover picture, or when its cached file is
                                // missing; each download saves the new address first.
                                for (final Advertisement advert : adverts) {

                                    if (MyApplication.getInstance().isFirstInstall()) {
                                        MyApplication.getInstance().saveAdvertPicpath(advert.getPicId(), advert.getCoverPic());
                                        getItemIcon(advert.getCoverPic(), "advert" + advert.getPicId(), true);
                                    } else if (MyApplication.getInstance().getAdvertPicpath(advert.getPicId()) == null || MyApplication.getInstance().getAdvertPicpath(advert.getPicId()).equals("")) {
                                        MyApplication.getInstance().saveAdvertPicpath(advert.getPicId(), advert.getCoverPic());
                                        getItemIcon(advert.getCoverPic(), "advert" + advert.getPicId(), true);
                                    } else if (!MyApplication.getInstance().getAdvertPicpath(advert.getPicId()).equals(advert.getCoverPic())) {
                                        MyApplication.getInstance().saveAdvertPicpath(advert.getPicId(), advert.getCoverPic());
                                        getItemIcon(advert.getCoverPic(), "advert" + advert.getPicId(), true);
                                    } else if (!new File(Environment.getExternalStorageDirectory() + "/campushouse", "advert" + advert.getPicId() + ".png").exists()) {
                                        MyApplication.getInstance().saveAdvertPicpath(advert.getPicId(), advert.getCoverPic());
                                        getItemIcon(advert.getCoverPic(), "advert" + advert.getPicId(), true);
                                    } else {
                                        // An advert already cached counts as done at once; if
                                        // every advert is cached the carousel is built here
                                        // without any 101 message, and an empty list never builds
                                        // it.
                                        if (--advertsLeft == 0) initCycleViewPager();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {                   // 响应失败的监听器
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }
        );
        // Errors are ignored, so the loading image stays and can be clicked to retry.
        CommunicationOut.postForJSONObject(requestAdvert);
    }

    // 获取洗衣物品列表并缓存图片
    private void loadWashItem(final String url) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Each group's items are read the same way for all three URLs; only
                            // the type tag stored by name differs.
                            List<Clothes> list = Clothes.getData(response.getJSONArray("rows").toString());
                            for (Clothes c : list) {
                                for (Cloth item : c.getClothes()) {
                                    // The captured URL is compared with each type URL, so an item
                                    // is tagged "cloth", "shoe" or "bag" by the request it came
                                    // from; any other URL stores no type.
                                    if (url.equals(Clothes.getUrlTypeCloth())) {
                                        MyApplication.getInstance().saveWashItemType(item.getName(), "cloth");
                                    } else if (url.equals(Clothes.getUrlTypeShoe())) {
                                        MyApplication.getInstance().saveWashItemType(item.getName(), "shoe");
                                    } else if (url.equals(Clothes.getUrlTypeBag())) {
                                        MyApplication.getInstance().saveWashItemType(item.getName(), "bag");
                                    }

                                    // On first install every item's picture address is saved, and
                                    // the image is fetched if the address is not empty.
                                    if (MyApplication.getInstance().isFirstInstall()) {
                                        MyApplication.getInstance().saveWashItemInfo(item.getClothesId(), item.getPicture());
                                        if (item.getPicture() != null && !item.getPicture().equals("")) {
                                            getItemIcon(item.getPicture(), item.getName(), false);
                                        }
                                    }
                                    // Whatever the install state, a missing cached file, named by
                                    // item name plus ".png", causes the picture address to be
                                    // saved and the image fetched.
                                    if (!new File(Environment.getExternalStorageDirectory() + "/campushouse", item.getName() + ".png").exists()) {
                                        MyApplication.getInstance().saveWashItemInfo(item.getClothesId(), item.getPicture());
                                        if (item.getPicture() != null && !item.getPicture().equals("")) {
                                            getItemIcon(item.getPicture(), item.getName(), false);
                                        }
                                    } else {
                                        // With the file present, a new non-empty picture address
                                        // that differs from the saved one replaces it and the
                                        // image is fetched again; a null or empty address keeps
                                        // the old file.
                                        if (item.getPicture() != null && !item.getPicture().equals(MyApplication.getInstance().getWashItemInfo(item.getClothesId()))) {
                                            if (!item.getPicture().equals("")) {
                                                MyApplication.getInstance().saveWashItemInfo(item.getClothesId(), item.getPicture());
                                                getItemIcon(item.getPicture(), item.getName(), false);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        CommunicationOut.postForJSONObject(jsonObjectRequest);
    }

    // 获取图片
    public synchronized static void getItemIcon(String url, final String name, final boolean isDownload) {

        // The name is used unchanged as the file name, so two items with the same name share one
        // cached file.
        final String fileName = name + ".png";

        // Widths and heights of 0 ask Volley not to scale the bitmap, and ARGB_8888 keeps full
        // colour depth.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {

                try {
                    saveItemIcon(response, fileName, isDownload);
                } catch (IOException e) {
                    e.printStackTrace();
                    // When saving fails for an advert image, 101 is still sent, so the carousel
                    // counter does not wait forever.
                    if (isDownload) mHandler.sendEmptyMessage(101);
                }
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 下载失败也算下载完，轮播不再等它
                if (isDownload) mHandler.sendEmptyMessage(101);
            }
        });

        // Only wash-item and advert images use this; with isDownload false no message is sent, so
        // wash-item images never touch the advert counter.
        CommunicationOut.getRequestQueue().add(imageRequest);
    }

    // 保存图片
    public synchronized static void saveItemIcon(Bitmap bitmap, final String fileName, boolean isDownLoad) throws IOException {

        // All cached images live in one campushouse folder in the root of external storage.
        final File file = new File(Environment.getExternalStorageDirectory() + "/campushouse", fileName);
        // Calling mkdirs on the file path also creates the missing parent folder; the next line
        // then removes the empty directory at the file path, or an older copy of the image, so the
        // stream below can create a plain file.
        if (!file.exists()) {file.mkdirs();}
        if (file.exists()) {file.delete();}
        // Opening the stream throws when the folder cannot be written, which getItemIcon turns
        // into a 101 message for adverts.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        // PNG is lossless, so the quality value of 90 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
        bos.flush();
        bos.close();
        // Sends 101 only after the file is closed, so initCycleViewPager can read a complete file.
        if (isDownLoad) {
            Message message = new Message();
            message.what = 101;
            mHandler.sendMessage(message);
        }
    }

    // 判断是否需要更新
    private void isNeedUpdata() {
        // The response must have a "success" flag of true and a "value" object holding the latest
        // version; errors are ignored and no dialog is shown.
        JsonObjectRequest requestVersionInfo = new JsonObjectRequest(Request.Method.POST, UpdataInfo.getUrlLastVersion(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LogUtil.e("result", "update:\\n" + response);
                            // 对版本信息结果进行判断
                            if (response.getBoolean("success")) { // 请求成功
                                // The parsed info is kept in a field because the dialog's confirm
                                // button later reads its file address.
                                updataInfo = UpdataInfo.getUpdataInfo(response.getJSONObject("value").toString());
                                newVersionCode = updataInfo.getCode();
                                localVersionCode = getVerCode(getApplicationContext());
                                // An update is offered only if the local code was read and the
                                // server's code is larger: local 12 and server 13 show the dialog,
                                // while 13 and 13 do not.
                                if (localVersionCode != -1 && newVersionCode > localVersionCode) {
                                    doNewVersionUpdate();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        CommunicationOut.postForJSONObject(requestVersionInfo);
    }

    /**
     * 获取当前客户端版本信息
     */
    private int getVerCode(Context context) {
            // Returns -1 when the package name is not found, which isNeedUpdata treats as "do not
            // offer an update".
            int verCode = -1;
            try {
                verCode = context.getPackageManager().getPackageInfo(
                        "com.evtanex.campushousekeeper", 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        return verCode;
    }

    private String getVerName(Context context) {
        // Returns an empty string when the package name is not found.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    "com.evtanex.campushousekeeper", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;
    }

    private void doNewVersionUpdate() {
        String message ="发现新版本，是否更新？";

        // The user chooses here; "暂不更新" only closes the dialog, and the next check happens on the
        // next onCreate.
        Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新")
                .setMessage(message)
                .setPositiveButton("立即更新",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                updataProgressDlg.setTitle("正在下载");
                                updataProgressDlg.setMessage("请稍候...");
                                // Uses the file address from the latest version info fetched in
                                // isNeedUpdata.
                                downApk(updataInfo.getFile());
                            }
                        })
                .setNegativeButton("暂不更新",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // 点击"暂不更新"按钮之后关闭对话框
                                dialog.cancel();
                            }
                        }).create();// 创建
        // 显示对话框
        dialog.show();

    }

    /**
     * 下载安装包
     */
    private void downApk(final String url) {

        // The progress dialog is shown on the UI thread before the worker thread starts.
        updataProgressDlg.show();
        new Thread() {
            @Override
            public void run() {
                // The download runs on its own thread because a blocking HTTP call is not allowed
                // on the main thread.
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);

                    HttpEntity entity = response.getEntity();

                    // getContentLength returns -1 when the server sends no length; progress is
                    // then never updated and the bar stays at its start.
                    long length = entity.getContentLength();
                    // The length is cast to int for the progress bar, so the maximum is counted in
                    // bytes.
                    updataProgressDlg.setMax((int) length);
                    InputStream is = entity.getContent();
                    if (is != null) {
                        // Saved in the app's private files directory, the same place update reads
                        // from.
                        File file = new File(getFilesDir(), apkName);
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int count = 0;
                            int ch;
                            // Copies in chunks of up to 1024 bytes and adds each read count: reads
                            // of 1024, 1024 and 500 give progress 1024, 2048 and 2548.
                            while ((ch = is.read(buf)) != -1) {
                                fileOutputStream.write(buf, 0, ch);
                                count+=ch;
                                if (length > 0) {
                                    updataProgressDlg.setProgress(count);
                                }
                            }
                            fileOutputStream.flush();
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                            // Only a complete copy reaches down, which moves the dialog close and
                            // the install onto the main thread.
                            down();
                        } catch (Exception e) {
                            // 写入失败时提示开启存储权限
                            updataProgressDlg.dismiss();
                            // Any failure while writing dismisses the dialog and asks the page's
                            // handler to suggest turning on storage permission.
                            Message message = new Message();
                            message.what = 100;
                            mHandler.sendMessage(message);
                        } finally {
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                            // Both streams are closed whether the copy worked or not; an
                            // IOException from these closes reaches the outer catch and calls
                            // downFailed.
                            is.close();
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    // Protocol or connection failures close the dialog and show a network error on
                    // the main thread.
                    downFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    downFailed();
                }
            }
        }.start();

    }

    private void down() {
        // Posted because the dialog and the install start must happen on the main thread, while
        // this is called from the download thread.
        updataedHandler.post(new Runnable() {
            @Override
            public void run() {
                updataProgressDlg.cancel();
                update();
            }
        });
    }

    // 下载请求失败：关闭进度框并提示
    private void downFailed() {
        // Posted for the same reason as in down, since it is called from the download thread.
        updataedHandler.post(new Runnable() {
            @Override
            public void run() {
                updataProgressDlg.dismiss();
                ToastUtil.showToast(getApplicationContext(), "网络连接失败");
            }
        });
    }

    private void update() {
        File apkFile = new File(getFilesDir(), apkName);
        // A file whose package name or signatures differ from the installed app is deleted and
        // never passed to the installer.
        if (!isSignedLikeInstalledApp(apkFile)) {
            apkFile.delete();
            ToastUtil.showToast(getApplicationContext(), "安装包校验失败");
            return;
        }
        // Hands the checked APK file to the system installer through a view intent with the
        // package-archive MIME type.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    // 校验安装包的包名与签名是否与当前应用一致
    private boolean isSignedLikeInstalledApp(File apkFile) {
        // Reads the package name and signatures straight from the APK file; a file that cannot be
        // parsed gives null and fails the check.
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !"com.evtanex.campushousekeeper".equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            Signature[] installed = pm.getPackageInfo("com.evtanex.campushousekeeper",
                    PackageManager.GET_SIGNATURES).signatures;
            // Requires at least one installed signature and the same signatures in the same order,
            // since Arrays.equals compares elements pairwise.
            return installed != null && installed.length > 0
                    && Arrays.equals(installed, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 自动登陆
    private void loginAuto() {

        // 登陆 json 资源
        JsonObjectRequest login = new JsonObjectRequest(Request.Method.POST,   //请求方式 POST
                User.getUrlLogin(
                        MyApplication.getInstance().getCurrentUser().getUsername(),
                        TelephoneInfoUtil.getImei(getApplicationContext())),  //请求连接
                null,                                                        // 由于请求方式为post，故请求参数置null
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // On resultCode 1 the laundry flag, the user object and the online
                            // state are updated, in that order; any other result code changes
                            // nothing.
                            if (response.getInt("resultCode") == 1) {
                                // 该用户是否有设备权限
                                MyApplication.getInstance().setOpenLaundry(response.getBoolean("isClothes"));
                                // 用户对象
                                MyApplication.getInstance().setUser(User.getUser(response.getJSONObject("userInfo").toString()));
                                // 登陆状态启动
                                MyApplication.getInstance().online();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(getApplicationContext(), "自动登陆失败，请重新登陆");
            }
        }
        );

        // The response arrives after onCreate returns, so onStart may fill the menu from the saved
        // user before the refreshed one is stored.
        CommunicationOut.postForJSONObject(login);
    }

}
