/*
 * Shows the chosen wash items read from the intent, with totals passed in as ready-made strings,
 * so nothing is recalculated here. The list always uses the adapter in the bag mode, whatever the
 * items are, and the back button only closes the page.
 */
package com.evtanex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanex.adapter.WashBookAdapter;
import com.evtanex.base.BaseActivity;
import com.evtanex.bean.Cloth;
import com.evtanex.campushousekeeper.R;

import java.util.ArrayList;

/*洗衣篮界面：显示已选物品、件数和合计
 */
public class WashBasketActivity extends BaseActivity implements View.OnClickListener
{
	private TextView titleTv;
	private ImageView backIv;
	private ListView listView;//已选物品列表
	private TextView totalNumTv;//总件数
	private TextView totalPriceTv;//总价格
	private ArrayList<Cloth> washList;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wash_basket);
		initContent();
		// initContent has to run first, because the list view filled here is looked up there.
		washList=(ArrayList<Cloth>) getIntent().getBundleExtra("washBundle").getSerializable("washList");
		listView.setAdapter(new WashBookAdapter(washList,getApplicationContext(),WashChooseActivity.WASH_BAGS));
		// Totals arrive as string extras and get a unit appended; a missing extra prints as null
		// followed by the unit.
		totalNumTv.setText(getIntent().getStringExtra("totalNum")+"件");
		totalPriceTv.setText(getIntent().getStringExtra("totalValue")+"元");
	}
	/**
	 * 实例化组件
	 */
	private void initContent()
	{
		titleTv=(TextView) findViewById(R.id.title_center_tv);
		titleTv.setText(R.string.wash_shopping_cart);
		backIv=(ImageView) findViewById(R.id.title_left_iv);
		listView=(ListView) findViewById(R.id.wash_basket_lv);
		totalNumTv=(TextView) findViewById(R.id.wash_basket_total_num_tv);
		totalPriceTv=(TextView) findViewById(R.id.wash_basket_total_price_tv);
		backIv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_left_iv:
			//返回
			finish();
			break;
		default:
			break;
		}
	}
}
