/*
 * Feeds a ListView with AppInfo rows, each showing a title, a content text and a picture fetched
 * through Volley's ImageLoader on the request queue from CommunicationOut. A row's child views are
 * looked up once when it is inflated and kept in a ViewHolder stored as the view's tag, so a
 * reused row only rebinds its texts and picture. The list given to the constructor is held by
 * reference and read on every call.
 */
package com.evtanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.evtanex.bean.AppInfo;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.LogUtil;
import com.evtanex.utils.UserIconUtil;

import java.util.List;

public class AboutAppDetailAdapter extends BaseAdapter {
	
	private List<AppInfo> data;
	
	private LayoutInflater inflater;
	
	/**
	 * The inflater comes from the given context; data must not be null, since getCount calls size
	 * on it.
	 */
	public AboutAppDetailAdapter(Context context , List<AppInfo> data ) {
		inflater = LayoutInflater.from(context);
		this.data = data ;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if ( convertView == null ) {
			
			// With a null parent, the root layout parameters of the item layout are not resolved
			// against the ListView.
			convertView = inflater.inflate(R.layout.item_act_about_app_rl, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.image = (ImageView) convertView.findViewById(R.id.about_app_list_item_image);
			viewHolder.title = (TextView) convertView.findViewById(R.id.about_app_list_item_title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.about_app_list_item_content);
			
			// Tagging the row with its holder lets the else branch skip the findViewById lookups
			// when the ListView hands back a recycled row.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Logs each bound title at error level on every getView call.
		LogUtil.e("title", data.get(position).getTitle());
		viewHolder.title.setText(data.get(position).getTitle());
		viewHolder.content.setText(data.get(position).getContent());
		// A recycled row drops the picture request of the item it showed before.
		if (viewHolder.imageContainer != null) {
			viewHolder.imageContainer.cancelRequest();
		}
		// A null or empty picture URL skips the network load entirely and shows the placeholder.
		if ( data.get(position).getPicture() != null && ! data.get(position).getPicture().equals("") ) {						
			// A new ImageLoader and BitmapCache are created on every bind, while the request
			// itself goes onto the request queue from CommunicationOut.
			ImageLoader imageLoader = new ImageLoader(CommunicationOut.getRequestQueue(), 
					new UserIconUtil.BitmapCache() );
			
			// The same placeholder drawable is used while the picture loads and when loading
			// fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.image, R.drawable.add_photo_defult,
					R.drawable.add_photo_defult);
			
			// The container is kept in the holder so that the next reuse of this row can cancel
			// the request.
			viewHolder.imageContainer = imageLoader.get(data.get(position).getPicture(), listener );
			
			// getBitmap returns a bitmap here only when the cache already held this URL.
			viewHolder.image.setImageBitmap( viewHolder.imageContainer.getBitmap());
		} else {
			viewHolder.image.setImageResource(R.drawable.add_photo_defult);
		}
		return convertView;
	}	
	
	/**
	 * Holds one row's child views together with the last picture request that row started.
	 */
	class ViewHolder{		
		private ImageView image;		
		private TextView title;		
		private TextView content;
		private ImageLoader.ImageContainer imageContainer;
	}

}
