/*
 * Shows a bag-washing count with add and reduce buttons, the unit price per bag, and a flickering
 * link to the care details screen. Each count change is posted to the static handler, with what
 * 120 for an increase and 119 for a decrease. Opening the details passes the stored remark and
 * stops the flicker.
 */
package com.evtanex.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanex.activity.WashBagDetailActivity;
import com.evtanex.bean.Cloth;
import com.evtanex.campushousekeeper.R;

import java.util.ArrayList;
import java.util.List;

public class WashBagFragment extends Fragment implements View.OnClickListener{
	private int num;
	/**
	 * Static and shared by all instances; the initial plain Handler ignores messages, since its
	 * handleMessage does nothing.
	 */
	public static Handler handler = new Handler();
	private float uniPrice; //单价
	private List<Cloth> bagsData = new ArrayList<Cloth>();
	private TextView numTv;
	private TextView priceTv;
	private ImageView reduceIv;
	private ImageView addIv;
	private TextView detailTv; //详细洗护信息显示
	private String remark;
	
	public WashBagFragment(){
		super();
	}
	/**
	 * Takes count and unit price from the second list element, so the list needs at least two
	 * items or get(1) throws IndexOutOfBoundsException. The no-arg constructor leaves count 0,
	 * price 0.0 and remark null.
	 */
	@SuppressLint({ "NewApi", "ValidFragment" })
	public WashBagFragment(List<Cloth> data,String remark){
		super();
		this.bagsData = data;
		num = data.get(1).getNum();
		uniPrice = data.get(1).getUnitPrice();
		this.remark = remark;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.act_wash_bag, container, false);
		addIv = (ImageView) mView.findViewById(R.id.act_wash_bag_add_iv);
		reduceIv = (ImageView) mView.findViewById(R.id.act_wash_bag_reduce_iv);
		numTv = (TextView) mView.findViewById(R.id.act_wash_bag_num_tv);
		numTv.setText(""+num);
		detailTv = (TextView) mView.findViewById(R.id.act_wash_bag_info_detail);
		priceTv = (TextView) mView.findViewById(R.id.act_wash_bag_uniprice_tv);
		// Float concatenation keeps a decimal: a price of 12 shows as 12.0元/袋.
		priceTv.setText(""+uniPrice+"元/袋");
		addIv.setOnClickListener(this);
		reduceIv.setOnClickListener(this);
		detailTv.setOnClickListener(this);
		startFlick(detailTv);
		return mView;
	}

	/**
	 * 开始闪烁
	 * 
	 */
	private void startFlick(View view) {
		if (null == view) {
			return;
		}
		// Fades opacity from 1 to 0.4 over 500 ms, then reverses, so one bright-dim-bright cycle
		// takes 1000 ms and repeats until cleared.
		Animation alphaAnimation = new AlphaAnimation(1, (float)0.4);
		alphaAnimation.setDuration(500);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(alphaAnimation);
	}

	/**
	 * 停止闪烁
	 * 
	 */
	private void stopFlick(View view) {
		if (null == view) {
			return;
		}
		view.clearAnimation();
	}

	@Override
	public void onClick(View v) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		switch(v.getId()){
		//数量加1
		case R.id.act_wash_bag_add_iv:
			//让numTV加1
			num=num+1;
			numTv.setText(""+num);
			//发送数量增加的消息
			msg.what = 120;
			handler.sendMessage(msg);
			break;
			//数量减1
		case R.id.act_wash_bag_reduce_iv:
			//让numTV减一
			if(num!=0){
				num=num-1;
				numTv.setText(""+num);
			//发送数量减少的消息
				msg.what = 119;
				handler.sendMessage(msg);
			}
			break;
			//显示详细洗涤信息
		case R.id.act_wash_bag_info_detail:
			Intent intent = new Intent(getActivity(),WashBagDetailActivity.class);
			intent.putExtra("remark",remark);
			startActivity(intent);
			stopFlick(detailTv);
			break;
		}
	}
}
