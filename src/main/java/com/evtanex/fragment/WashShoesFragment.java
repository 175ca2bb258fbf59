/*
 * Lists shoe items through a WashAdapter set to type 1 and, on each resume, assigns the adapter's
 * static handler. Codes 100 and 99 show an item's stored count plus or minus one in its visible
 * row. Because the clothes fragment assigns the same static field, the fragment resumed most
 * recently holds it.
 */
package com.evtanex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanex.adapter.WashAdapter;
import com.evtanex.bean.Cloth;
import com.evtanex.campushousekeeper.R;

import java.util.ArrayList;
import java.util.List;

public class WashShoesFragment extends Fragment{
	private ListView listView;
	private WashAdapter washAdapter;
	private int washType;
	private List<Cloth> data = new ArrayList<Cloth>();
	private Activity activity;
	
	public WashShoesFragment(){
		super();
	}
	@SuppressLint({ "NewApi", "ValidFragment" })
	public WashShoesFragment(List<Cloth> data){
		super();
		this.data = data;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.act_wash_shoes,container,false);
		listView = (ListView) mView.findViewById(R.id.wash_shoes_item_lv);
		//设置数据源，第三个参数用于区分鞋和衣服，分别用1和2表示
		washType = 1;
		// The activity comes from onAttach, which is called before onCreateView.
		washAdapter = new WashAdapter(activity.getApplicationContext(), data,washType);
		listView.setAdapter(washAdapter);
		return mView;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		this.activity = getActivity();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Assigned on every resume, so this fragment replaces any handler set earlier.
		WashAdapter.handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				//100：数量加一，99：数量减一
				if(msg.what == 100){
					int position = msg.getData().getInt("position");
					int first = listView.getFirstVisiblePosition();
					// Adapter position minus first visible position gives the row's child index,
					// e.g. 4 − 2 = 2.
					View view = listView.getChildAt(position-first);
					TextView numTv = (TextView) view.findViewById(R.id.act_wash_lv_num_tv);
					int num = data.get(position).getNum()+1;
					numTv.setText(""+num);
				}else if(msg.what==99){
					//让numTV减一
					int position = msg.getData().getInt("position");
					int num = data.get(position).getNum();
					// A zero stored count skips the update, so the shown value never drops below
					// zero; the stored count itself is not changed.
					if(num!=0){
						int first = listView.getFirstVisiblePosition();
						View view = listView.getChildAt(position-first);
						TextView numTv = (TextView) view.findViewById(R.id.act_wash_lv_num_tv);
						num = data.get(position).getNum()-1;
						numTv.setText(""+num);
					}
				}
			}
		};
	}
}
