/*
 * Fills a list of washer rows from Washer beans, reusing recycled row views through a ViewHolder
 * kept in each view's tag. Each row shows the device number, the address, an optional last-clean
 * line and a status line. The status line's color is picked by status code from three fixed ARGB
 * values. For busy washers the status text is computed from whole minutes between the current time
 * given at construction and the washer's use or completion time, all parsed with one date pattern.
 * Other states take their text from Washer.getStringState.
 */
package com.evtanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanex.bean.Washer;
import com.evtanex.campushousekeeper.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainWasherAdapter extends BaseAdapter {
    private List<Washer> data;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Opaque ARGB text colors: free is used for DEVICE_FREE, busy for the busy, waiting and
     * not-closed codes, and offline for every other code.
     */
    private int free = 0xff33cc00;
    private int busy = 0xfff36161;
    private int offline = 0xff656d78;
    private String currentTime;


    /**
     * currentTime is the current time as "yyyy-MM-dd HH:mm:ss". Running rows measure their minutes
     * against it, so text in any other format leaves their status line empty.
     */
    public MainWasherAdapter(Context context, List<Washer> data, String currentTime) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.currentTime = currentTime;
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
        // Child views are looked up only when a row is freshly inflated; recycled rows take the
        // holder from the tag. For that reason every field below must be set on every call, or a
        // row would keep the previous item's data.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_act_main, null);
            viewHolder = new ViewHolder();
            viewHolder.washerNum = (TextView) convertView.findViewById(R.id.act_main_lv_number_tv);
            viewHolder.washerState = (TextView) convertView.findViewById(R.id.act_main_lv_state_tv);
            viewHolder.washerLastClean = (TextView) convertView.findViewById(R.id.act_main_lv_disinfect_tv);
            viewHolder.washerAddr = (TextView) convertView.findViewById(R.id.act_main_lv_addr_tv);
            convertView.setTag(viewHolder);
            viewHolder.waherLastCleanLl = (LinearLayout) convertView.findViewById(R.id.act_main_lv_disinfect_ll);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int stateValue = data.get(position).getStatus();
        viewHolder.washerNum.setText(data.get(position).getDeviceNum());
        //消毒
        if (data.get(position).getLastCleanTime() != null) {
            viewHolder.waherLastCleanLl.setVisibility(View.VISIBLE);
            viewHolder.washerLastClean.setText(data.get(position).getLastCleanTime());
        } else {
            viewHolder.waherLastCleanLl.setVisibility(View.GONE);
        }
        //洗衣机位置
        viewHolder.washerAddr.setText(data.get(position).getAddress());
        //洗衣机状态
        String stateText;
        //运行中
        if (data.get(position).getStatus() == Washer.DEVICE_BUSY) {
            // A new formatter is built on every busy row; its pattern must match both currentTime
            // and the washer's time strings, or parsing fails.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
            Date nowTime = null;
            Date useTime = null;
            Date leftTime = null;
            long minute = 0;
            long lastTime;
            // Any ParseException from the three parses lands in the catch, which leaves the status
            // line empty for this row.
            try {
                //当前时间
                nowTime = df.parse(currentTime);
                //洗衣机使用时间
                useTime = df.parse(data.get(position).getLastUsedTime());
                //如果没有结束时间 显示已运行的分钟数
                if (data.get(position).getCompleteTime() == null) {
                    lastTime = nowTime.getTime() - useTime.getTime();
                    minute = lastTime / (60 * 1000);
                    if (minute < 1) {
                        stateText = "洗衣机正忙，开始运行";
                    } else {
                        stateText = "洗衣机正忙，已经运行" + minute + "分钟";
                    }
                } else {
                    //有结束时间
                    leftTime = df.parse(data.get(position).getCompleteTime());
                    //剩余多少分钟
                    lastTime = leftTime.getTime() - nowTime.getTime();
                    minute = lastTime / (60 * 1000);
                    if (minute < 1) {
                        stateText = "洗衣机正忙，即将结束";
                    } else {
                        stateText = "洗衣机正忙，预计剩余" + minute + "分钟";
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
                stateText = "";
            }
            viewHolder.washerState.setText(stateText);
        } else {
            //其他状态
            viewHolder.washerState.setText(Washer.getStringState(stateValue));
        }
        // The color is chosen from stateValue independently of the text. The busy color covers
        // DEVICE_BUSY and the eight waiting or not-closed codes, and any unlisted code gets the
        // offline color.
        switch (stateValue) {
            case Washer.DEVICE_FREE:
                //空闲
                viewHolder.washerState.setTextColor(free);
                break;
            case Washer.DEVICE_BUSY:
            case Washer.DEVICE_WAIT_PAY:
            case Washer.DEVICE_WAIT_STANDARD_WASH:
            case Washer.DEVICE_WAIT_BIG_WASH:
            case Washer.DEVICE_WAIT_QUICK_WASH:
            case Washer.DEVICE_WAIT_SPIN_DRY:
            case Washer.DEVICE_WAIT_QUERY_STATE:
            case Washer.DEVICE_WAIT_SELF_CLEANING:
            case Washer.DEVICE_NOT_CLOSE:
                //忙
                viewHolder.washerState.setTextColor(busy);
                break;
            default:
                //离线等其他状态
                viewHolder.washerState.setTextColor(offline);
                break;
        }
        return convertView;
    }

    /**
     * Caches the child views of one inflated row, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView washerNum;
        TextView washerLastClean;
        TextView washerAddr;
        TextView washerState;
        TextView washerPrice;
        LinearLayout waherLastCleanLl;
    }
}
