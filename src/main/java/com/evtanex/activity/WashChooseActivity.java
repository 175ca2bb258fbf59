/*
 * Lets the user fill a wash basket from three catalogues (bags, shoes, clothes), each shown in its
 * own fragment inside one FrameLayout and picked through three tabs. Three Volley POST requests
 * fill flat item lists. In each list, every group is preceded by a separator entry. The Handlers
 * installed in onResume receive plus and minus messages from WashAdapter and WashBagFragment. They
 * update each Cloth's num, the shared washList and the running count and price shown at the
 * bottom. The cart and booking buttons hand washList on to the next screen.
 */
package com.evtanex.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtanex.adapter.WashAdapter;
import com.evtanex.application.MyApplication;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.Cloth;
import com.evtanex.bean.Clothes;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.fragment.WashBagFragment;
import com.evtanex.fragment.WashClothesFragment;
import com.evtanex.fragment.WashShoesFragment;
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.ToastUtil;
import com.evtanex.widget.BorderTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*洗衣选择界面
 */
public class WashChooseActivity extends BaseActivity implements View.OnClickListener
{
	private TextView titleTv;
	private ImageView backIv;
	private WashBagFragment bfg;
	/**
	 * These three lists hold the flattened catalogue, with a TYPE_SEPARATOR entry before each
	 * group's items. The position in a handler message indexes straight into them, separators
	 * included.
	 */
	private List<Cloth> clothesData=new ArrayList<Cloth>();
	private List<Cloth> shoesData=new ArrayList<Cloth>();
	private List<Cloth> bagsData=new ArrayList<Cloth>();
	/**
	 * Set from the first group of the bags response and passed to every new WashBagFragment.
	 */
	private String remark="";//背包备注
	private LinearLayout bTabLl, cTabLl, sTabLl;//三个选项卡的整体LinearLayout
	private View bTabV, cTabV, sTabV;//三个选项卡下面的线
	private TextView bDaiTv, bXiTv, sXiTv, sXieTv, cJingTv, cXiTv;//六个选项卡的文字
	private FrameLayout fgFl;//展示Fragment的容器
	private ImageView shoppingCarIv;//购物车
	private TextView loadingTv;//加载提示
	private TextView totalPriceTv;//总价格
	private TextView totalNumTv;//总衣物件数
	private BorderTextView bookBtv;//预约按钮
	private FragmentManager fManager;
	private int bagNum=0;
	/**
	 * The basket holds each Cloth object at most once, while its num is above zero. The same
	 * objects live in the catalogue lists, so changing num in one place shows in both.
	 */
	private ArrayList<Cloth> washList=new ArrayList<Cloth>();
	/**
	 * The count and the price always move together in the handlers, by one item and that item's
	 * unit price. The price is re-rounded to two decimals after every change.
	 */
	private int totalNum=0;
	private float totalValue;
	private WashShoesFragment sfg;
	private WashClothesFragment cfg;
	/**
	 * The field starts at WASH_BAGS (0), so the bags response treats the bag tab as current until
	 * another tab is clicked.
	 */
	private int washType;
	/**
	 * These values tell the tab branches in onClick and the two request methods which list to fill
	 * or show.
	 */
	public static final int WASH_BAGS=0;
	public static final int WASH_SHOES=1;
	public static final int WASH_CLOTHES=2;
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wash_choose);
		fManager = getFragmentManager();
		initContent();
		// All three requests start together and their responses may arrive in any order. The shoes
		// response opens the bag tab, and the bags response opens it again if it came later.
		requestBagsData();//请求数据
		requestClothesData(Clothes.getUrlTypeCloth(),WASH_CLOTHES);
		requestClothesData(Clothes.getUrlTypeShoe(),WASH_SHOES);
	}	
	/**
	 * 实例化组件
	 */
	private void initContent()
	{
		titleTv=(TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.wash_title_all);
		backIv=(ImageView) findViewById(R.id.title_left_iv);
		bTabLl=(LinearLayout) findViewById(R.id.wash_choose_tab_bag_ll);
		cTabLl=(LinearLayout) findViewById(R.id.wash_choose_tab_clothes_ll);
		sTabLl=(LinearLayout) findViewById(R.id.wash_choose_tab_shoes_ll);
		bTabV=(View) findViewById(R.id.wash_choose_tab_bag_v);
		cTabV=(View) findViewById(R.id.wash_choose_tab_clothes_v);
		sTabV=(View) findViewById(R.id.wash_choose_tab_shoes_v);
		bDaiTv=(TextView) findViewById(R.id.wash_choose_tab_bag_dai_tv);
		bXiTv=(TextView) findViewById(R.id.wash_choose_tab_bag_xi_tv);
		cJingTv=(TextView) findViewById(R.id.wash_choose_tab_clothes_jing_tv);
		cXiTv=(TextView) findViewById(R.id.wash_choose_tab_clothes_xi_tv);
		sXiTv=(TextView) findViewById(R.id.wash_choose_tab_shoes_xi_tv);
		sXieTv=(TextView) findViewById(R.id.wash_choose_tab_shoes_xie_tv);
		fgFl=(FrameLayout) findViewById(R.id.wash_choose_fl);
		shoppingCarIv=(ImageView) findViewById(R.id.wash_choose_shopping_cart_iv);
		totalPriceTv=(TextView) findViewById(R.id.wash_choose_total_price_value_tv);
		totalNumTv=(TextView) findViewById(R.id.wash_choose_total_num_tv);
		bookBtv=(BorderTextView) findViewById(R.id.wash_choose_book_btv);
		loadingTv=(TextView) findViewById(R.id.wash_choose_loading_tv);
		// The loading label starts visible. hideAllFragment shows it again on every tab switch.
		loadingTv.setVisibility(View.VISIBLE);
		shoppingCarIv.setOnClickListener(this);
		bookBtv.setOnClickListener(this);
		backIv.setOnClickListener(this);
		bTabLl.setOnClickListener(this);
		cTabLl.setOnClickListener(this);
		sTabLl.setOnClickListener(this);
	}
	/**
	 * 初始化三个选项卡的颜色
	 */
	private void initTabColor()
	{
		// Every tab is reset to the unselected gray look, so each tab branch in onClick only has
		// to recolor the tab it selects.
		bTabLl.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.light_gray));
		sTabLl.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.light_gray));
		cTabLl.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.light_gray));
		bTabV.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.deep_gray));
		sTabV.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.deep_gray));
		cTabV.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.deep_gray));
		bDaiTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.deep_gray));
		bXiTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.deep_gray));
		sXiTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.deep_gray));
		sXieTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.deep_gray));
		cJingTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.deep_gray));
		cXiTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.deep_gray));
	}
	/**
	 * 隐藏所有的fragment
	 * @param fTransaction
	 */
	private void hideAllFragment(FragmentTransaction fTransaction)
	{
		loadingTv.setVisibility(View.VISIBLE);
		// Each fragment is null until its tab is first opened with data loaded, hence the null
		// checks.
		if(bfg!=null) fTransaction.hide(bfg);
		if(cfg!=null) fTransaction.hide(cfg);
		if(sfg!=null) fTransaction.hide(sfg);
	}
	@Override
	public void onClick(View v)
	{
		// A transaction is begun for every click. The early-return branches leave it uncommitted,
		// and every other path reaches the commit at the end.
		FragmentTransaction fTransaction = fManager.beginTransaction();
		switch (v.getId())
		{
		case R.id.wash_choose_shopping_cart_iv://跳转到购物车.
			if(washList.size()==0)
			{
				ToastUtil.showToast(getApplicationContext(), "洗衣篮中没有衣物");
				return;
			}
			Bundle carBundle=new Bundle();
			carBundle.putSerializable("washList",washList);
			Intent carIntent=new Intent(WashChooseActivity.this,WashBasketActivity.class);
			carIntent.putExtra("washBundle", carBundle);
			// The count and price travel as Strings, not numbers, so the receiving screen must
			// read them with getStringExtra.
			carIntent.putExtra("totalNum",""+totalNum);
			carIntent.putExtra("totalValue",""+totalValue);
			startActivity(carIntent);
			break;
		case R.id.wash_choose_book_btv://点击预约
			// A user who is not logged in goes to LoginActivity first, before the empty-basket
			// check.
			if(!MyApplication.getInstance().isLogin())
			{
				//没有登录
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}
			if(washList.size()==0)
			{
				ToastUtil.showToast(getApplicationContext(), "洗衣篮中没有任何物品，无法预约");
				return;
			}
			Bundle bundle=new Bundle();
			bundle.putSerializable("washList", washList);
			Intent intent=new Intent();
			// The booking screen is reached through an implicit action string, not an explicit
			// class. Its price extra is preformatted with a "¥ " prefix.
			intent.setAction("WashBookBags");
			intent.putExtra("washBundle", bundle);
			intent.putExtra("totalValue", "¥ "+totalValue);
			startActivity(intent);
			break;
		case R.id.title_left_iv:
			//转向返回键
			finish();
			break;
		case R.id.wash_choose_tab_bag_ll:
			washType=WASH_BAGS;
			initTabColor();
			hideAllFragment(fTransaction);
			bTabLl.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.white));
			bTabV.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.white));
			bDaiTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
			bXiTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
			// If this catalogue has not arrived yet, no fragment is added and the loading label
			// stays visible. The shoes and bags responses call performClick again once data
			// exists.
			if(bagsData.size()!=0){
			bfg = new WashBagFragment(bagsData,remark);

			fTransaction.add(R.id.wash_choose_fl, bfg);
			} 
			break;
		case R.id.wash_choose_tab_shoes_ll:
			washType=WASH_SHOES;
			initTabColor();
			hideAllFragment(fTransaction);
			sTabLl.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.white));
			sTabV.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.white));
			sXiTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
			sXieTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
			if(shoesData.size()!=0){
            sfg = new WashShoesFragment(shoesData);

			fTransaction.add(R.id.wash_choose_fl, sfg);
			}
			break;
		case R.id.wash_choose_tab_clothes_ll:
			washType=WASH_CLOTHES;
			initTabColor();
			hideAllFragment(fTransaction);
			cTabLl.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.white));
			cTabV.setBackgroundColor(getResources().getColor(com.zbar.lib.R.color.white));
			cJingTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
			cXiTv.setTextColor(getResources().getColor(com.zbar.lib.R.color.light_blue));
			if(clothesData.size()!=0){
			cfg = new WashClothesFragment(clothesData);
			fTransaction.add(R.id.wash_choose_fl, cfg);
			 }
			break;
		default:
			break;
		}
		// commitAllowingStateLoss lets the transaction run even after the activity's state has
		// been saved. This matters because performClick is also triggered from network callbacks
		// that can arrive at any time.
		fTransaction.commitAllowingStateLoss();
	}
	@Override
	protected void onResume() {
		super.onResume();
		/* 得到WashAdapter发送过来的消息*/
		WashAdapter.priceHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==110)
				{
					// Codes 110 and 109 add and remove one clothes item, and codes 100 and 99 do
					// the same for shoes. Each uses the list position sent in the message's
					// Bundle.
					int index=msg.getData().getInt("position");
					clothesData.get(index).setNum(clothesData.get(index).getNum()+1);
					// The contains check keeps a repeated plus on the same item from listing it
					// twice; only its num grows.
					if(!washList.contains(clothesData.get(index)))
						washList.add(clothesData.get(index));
					totalNum++;
					totalValue+=clothesData.get(index).getUnitPrice();
					//保留两位小数，四舍五入
					totalValue=new BigDecimal(totalValue).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
					totalPriceTv.setText(totalValue+"元");
				}
				else	if(msg.what==109)
				{
					int index=msg.getData().getInt("position");
					// A minus on an item whose num is already 0 returns before any totals change,
					// so count and price never go below what was added.
					if (clothesData.get(index).getNum() == 0)
						return;
					clothesData.get(index).setNum(clothesData.get(index).getNum()-1);
					// When num drops back to 0, the item leaves the basket. A later plus re-adds
					// it at the end of washList.
					if(clothesData.get(index).getNum()==0)
						washList.remove(clothesData.get(index));
					totalNum--;
					totalValue-=clothesData.get(index).getUnitPrice();
					//保留两位小数，四舍五入
					totalValue=new BigDecimal(totalValue).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
					totalPriceTv.setText(totalValue+"元");
				}
				else if(msg.what==100)
				{
					int index=msg.getData().getInt("position");
					shoesData.get(index).setNum(shoesData.get(index).getNum()+1);
					if(!washList.contains(shoesData.get(index)))
						washList.add(shoesData.get(index));
					totalNum++;
					totalValue+=shoesData.get(index).getUnitPrice();
					//保留两位小数，四舍五入
					totalValue=new BigDecimal(totalValue).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
					totalPriceTv.setText(totalValue+"元");
				}
				else if(msg.what==99)
				{
					int index=msg.getData().getInt("position");
					if (shoesData.get(index).getNum() == 0)
						return;
					shoesData.get(index).setNum(shoesData.get(index).getNum()-1);
					if(shoesData.get(index).getNum()==0)
						washList.remove(shoesData.get(index));
					totalNum--;
					totalValue-=shoesData.get(index).getUnitPrice();
					//保留两位小数，四舍五入
					totalValue=new BigDecimal(totalValue).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
					totalPriceTv.setText(totalValue+"元");

				}
				// The badge is hidden at zero and shows the count otherwise. It is refreshed after
				// every message, but not after the early-return guard above.
				if(totalNum==0)
				{
					totalNumTv.setVisibility(View.GONE);
					totalNumTv.setText("0");
				}
				else
				{
					totalNumTv.setVisibility(View.VISIBLE);
					totalNumTv.setText(""+totalNum);
				}
			}
		};
/*
得到WashBagFragment发送过来的消息
 */
		WashBagFragment.handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==120)
				{
					// With a bags response of one group holding two items, bagsData is [separator,
					// bag1, bag2], so only bag1 is counted here.
					bagsData.get(1).setNum(bagsData.get(1).getNum()+1);
					if(!washList.contains(bagsData.get(1)))
						washList.add(bagsData.get(1));
					totalNum++;
					totalValue+=bagsData.get(1).getUnitPrice();
					//保留两位小数，四舍五入
					totalValue=new BigDecimal(totalValue).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
					totalPriceTv.setText(totalValue+"元");

				}
				else if(msg.what==119)
				{
					if (bagsData.get(1).getNum() == 0)
						return;
					bagsData.get(1).setNum(bagsData.get(1).getNum()-1);
					if(bagsData.get(1).getNum()==0)
						washList.remove(bagsData.get(1));
					totalNum--;
					totalValue-=bagsData.get(1).getUnitPrice();
					//保留两位小数，四舍五入
					totalValue=new BigDecimal(totalValue).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
					totalPriceTv.setText(totalValue+"元");
				}
				if(totalNum==0)
				{
					totalNumTv.setVisibility(View.GONE);
					totalNumTv.setText("0");
				}
				else
				{
					totalNumTv.setVisibility(View.VISIBLE);
					totalNumTv.setText(""+totalNum);
				}
			}
		};
	}
	/**
	 * 请求洗衣服和洗鞋子的数据
	 */
	private void requestClothesData(String url, final int washType)
	{
		// The washType parameter shadows the field. It only decides whether the response fills
		// clothesData or shoesData.
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST,url,null,new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							// The response must carry a "rows" array. Clothes.getData turns it
							// into groups, each with its own values and item list.
							List<Clothes> list= Clothes.getData(response.getJSONArray("rows").toString());
							if(washType==WASH_CLOTHES){
								// Groups A (items a1, a2) and B (item b1) become [sepA, a1, a2,
								// sepB, b1]. The separator Cloth carries only the group's values
								// and TYPE_SEPARATOR.
								for (Clothes c:list) {
									Cloth cloth=new Cloth();
									cloth.setValue(c.getValues());
									cloth.setType(WashAdapter.TYPE_SEPARATOR);
									clothesData.add(cloth);
									clothesData.addAll(c.getClothes());
								}
							}
							else
							{
								// After shoesData is filled, the bag tab is clicked no matter
								// which tab is current. This opens the bag fragment if bagsData
								// has already arrived.
								for (Clothes c:list) {
									Cloth cloth=new Cloth();
									cloth.setValue(c.getValues());
									cloth.setType(WashAdapter.TYPE_SEPARATOR);
									shoesData.add(cloth);
									shoesData.addAll(c.getClothes());
								}
								/*
								鞋子数据加载完后进入洗背包界面
								 */
								bTabLl.performClick();
							}
						} catch (JSONException e) {
							// A missing "rows" key ends up here before anything is added, so the
							// list stays empty and its tab shows no fragment.
							e.printStackTrace();
						}

					}
				},
				new Response.ErrorListener() {
					// Network errors are ignored. The affected list stays empty, and its tab keeps
					// showing the loading label.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		CommunicationOut.postForJSONObject(jsonObjectRequest);
	}
	/**
	 * 请求背包数据
	 */
	private void requestBagsData()
	{
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST,Clothes.getUrlTypeBag(),null,new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							List<Clothes> list= Clothes.getData(response.getJSONArray("rows").toString());
							// The remark comes from the first group alone, so this line expects at
							// least one group in "rows".
							remark=list.get(0).getRemark();
							LogUtil.e("remark", ""+remark);
							for (Clothes c:list) {
								Cloth cloth=new Cloth();
								cloth.setValue(c.getValues());
								cloth.setType(WashAdapter.TYPE_SEPARATOR);
								bagsData.add(cloth);
								bagsData.addAll(c.getClothes());
								LogUtil.e("name", ""+bagsData.get(1).getName());
							}
							// The bag tab opens here only while it is still the current tab and
							// shoes have already loaded. If shoes come later, their response opens
							// it instead.
							if(washType==WASH_BAGS && shoesData.size()!=0){
								bTabLl.performClick();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		CommunicationOut.postForJSONObject(jsonObjectRequest);
	}

}
