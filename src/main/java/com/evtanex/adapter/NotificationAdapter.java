/*
 * Binds Notification beans to list rows, reusing rows through a ViewHolder kept in the view tag.
 * Each row shows a label for the order status code, the creation time, the content, and an icon
 * chosen by the notification's type string.
 */
package com.evtanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanex.bean.ConsumptionInfo;
import com.evtanex.bean.Notification;
import com.evtanex.campushousekeeper.R;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Notification> data;

    public NotificationAdapter(Context context, List<Notification> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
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
        // Lookups run only for freshly inflated rows; a recycled row reuses the holder stored in
        // its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_act_notification, null);
            viewHolder = new ViewHolder();
            viewHolder.state = (TextView) convertView.findViewById(R.id.act_notification_lv_state_tv);
            viewHolder.date = (TextView) convertView.findViewById(R.id.act_notification_lv_date_tv);
            viewHolder.content = (TextView) convertView.findViewById(R.id.act_notification_lv_thing_tv);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.act_notification_lv_icon_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The numeric order status is turned into a label by getOrderState below rather than shown
        // as a number.
        viewHolder.state.setText(getOrderState(data.get(position).getOrderStatus()));
        viewHolder.date.setText(data.get(position).getCreateTime());
        viewHolder.content.setText(data.get(position).getContent());
        // A Java switch on a String throws NullPointerException if getType returns null. A type
        // other than the three listed leaves the icon untouched, so a recycled row keeps the icon
        // it last showed.
        switch (data.get(position).getType()) {
            case "washer":
                viewHolder.icon.setImageResource(R.drawable.washer_list_item);
                break;
            case "clothes":
                viewHolder.icon.setImageResource(R.drawable.main_clothes);
                break;
            case "refund":
                viewHolder.icon.setImageResource(R.drawable.notification_refund);
                break;
        }
        return convertView;
    }

    /**
     * Maps order status codes 0 to 5 to their labels. Any other code, negative ones included, gets
     * the fallback label.
     */
    private String getOrderState(int state) {
        String result;
        switch (state) {
            case ConsumptionInfo.ORDER_STATE_APPOINT:
                result = "预约";
                break;
            case ConsumptionInfo.ORDER_STATE_UNPAID:
                result = "待付款";
                break;
            case ConsumptionInfo.ORDER_STATE_CANCEL:
                result = "取消";
                break;
            case ConsumptionInfo.ORDER_STATE_RUNNING:
                result = "已付款";
                break;
            case ConsumptionInfo.ORDER_STATE_CONPLETE:
                result = "已完成";
                break;
            case ConsumptionInfo.ORDER_STATE_RECEIVED:
                result = "已接单";
                break;
            default:
                result = "无法获取";
                break;
        }
        return result;
    }

    /**
     * Holds the four child views of one inflated notification row.
     */
    class ViewHolder {
        TextView state;
        TextView date;
        TextView content;
        ImageView icon;
    }
}
