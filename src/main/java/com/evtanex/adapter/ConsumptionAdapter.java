/*
 * Drives a ListView in one of two modes fixed by the constructor: consumption orders from
 * ConsumptionInfo, or lost-and-found posts from LostFoundInfo. Both modes draw into the same
 * four-label row layout. In lost-and-found mode the row icon is loaded with Volley's ImageLoader
 * and the four name labels are set to the lost_and_found_lv strings. In consumption mode the order
 * type picks the icon and the number shown, and the order, refund and device state codes together
 * decide the status text and its color through the private helpers. getOrderState is public and
 * static and needs no adapter instance.
 */
package com.evtanex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.evtanex.bean.ConsumptionInfo;
import com.evtanex.bean.LostFoundInfo;
import com.evtanex.campushousekeeper.R;
import com.evtanex.communication.CommunicationOut;
import com.evtanex.utils.UserIconUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConsumptionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ConsumptionInfo> data;
    private List<LostFoundInfo> lostFoundData;
    private List<Bitmap> lostFoundImageCache = new ArrayList<>();
    private Bitmap defaultImage;
    /**
     * Decides which list getCount, getItem and getView read. The other list is null, so reading it
     * would throw.
     */
    private boolean lostAndFound = false;


    /**
     * Status colors as opaque ARGB values; several states share one value, for example waitpay,
     * refunding and broken are equal, as are order and agreeRefund.
     */
    private int order = 0xff2ece14;   //预约成功颜色
    private int received = 0xff0000ff;// 商家已接单
    private int waitpay = 0xffa9232e;  //待支付颜色.
    private int washing = 0xfff1c705; //洗衣中颜色
    private int washed = 0xFF000000;   //订单完成颜色
    private int refunding = 0xffa9232e;   //退款中颜色
    private int agreeRefund = 0xff2ece14;  //同意退款
    private int refuseRefund = 0xff999999; //拒绝退款
    private int broken = 0xffa9232e; //洗衣故障颜色
    private int light_blue = 0xff2190b4; //申请退款后，退款状态的颜色

    /**
     * Consumption mode: only data is set and lostFoundData stays null.
     */
    public ConsumptionAdapter(Context context, List<ConsumptionInfo> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Lost-and-found mode: only lostFoundData is set, lostAndFound becomes true and data stays null.
     */
    public ConsumptionAdapter(Context context, List<LostFoundInfo> lostFoundData, boolean lost) {
        defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photo_defult);
        inflater = LayoutInflater.from(context);
        this.lostFoundData = lostFoundData;
        // The lost argument is never read; choosing this constructor alone turns the mode on.
        this.lostAndFound = true;
    }

    @Override
    public int getCount() {
        // Reads the size of the active list; an empty list gives zero rows.
        return lostAndFound ? lostFoundData.size() : data.size();
    }

    @Override
    public Object getItem(int position) {
        return lostAndFound ? lostFoundData.get(position) : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return lostAndFound ? position : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Both modes inflate the same layout, so a recycled row keeps its previous icon,
            // colors and texts until the steps below overwrite them.
            convertView = inflater.inflate(R.layout.item_lv_act_consumption, null);

            viewHolder = new ViewHolder();
            viewHolder.orderIcon = (ImageView) convertView.findViewById(R.id.frag_consuming_order_icon_iv);
            viewHolder.orderNumName = (TextView) convertView.findViewById(R.id.frag_consuming_order_num_name_tv);
            viewHolder.orderStateName = (TextView) convertView.findViewById(R.id.frag_consuming_order_state_name_tv);
            viewHolder.orderDateName = (TextView) convertView.findViewById(R.id.frag_consuming_order_date_name_tv);
            viewHolder.orderAddrName = (TextView) convertView.findViewById(R.id.frag_consuming_order_address_name_tv);
            viewHolder.orderNumValue = (TextView) convertView.findViewById(R.id.frag_consuming_order_num_value_tv);
            viewHolder.orderStateValue = (TextView) convertView.findViewById(R.id.frag_consuming_order_state_value_tv);
            viewHolder.orderDateValue = (TextView) convertView.findViewById(R.id.frag_consuming_order_date_value_tv);
            viewHolder.orderAddrValue = (TextView) convertView.findViewById(R.id.frag_consuming_order_address_value_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (lostAndFound) {
            // A recycled row drops the picture request of the item it showed before.
            if (viewHolder.imageContainer != null) {
                viewHolder.imageContainer.cancelRequest();
            }
            // getType must not be null, or equals throws. Both branches run the same loading steps
            // on getPath.
            if(lostFoundData.get(position).getType().equals("lost")){
                if (lostFoundData.get(position).getPath() != null && !lostFoundData.get(position).getPath().equals("")) {
                    // A new ImageLoader with its own BitmapCache is made on every bind, while
                    // requests share the queue from CommunicationOut.
                    ImageLoader imageLoader = new ImageLoader(CommunicationOut.getRequestQueue(),
                            new UserIconUtil.BitmapCache());

                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.orderIcon, R.drawable.add_photo_defult,
                            R.drawable.add_photo_defult);

                    // The container is stored so that a later reuse of this row can cancel the
                    // request.
                    viewHolder.imageContainer = imageLoader.get(lostFoundData.get(position).getPath(),
                            listener);
                    // getBitmap holds an image here only when the cache already had this path.
                    viewHolder.orderIcon.setImageBitmap(viewHolder.imageContainer.getBitmap());
                } else {
                    viewHolder.orderIcon.setImageResource(R.drawable.add_photo_defult);
                }
            }else{
                if (lostFoundData.get(position).getPath() != null && !lostFoundData.get(position).getPath().equals("")) {
                    ImageLoader imageLoader = new ImageLoader(CommunicationOut.getRequestQueue(),
                            new UserIconUtil.BitmapCache());

                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.orderIcon, R.drawable.add_photo_defult,
                            R.drawable.add_photo_defult);

                    viewHolder.imageContainer = imageLoader.get(lostFoundData.get(position).getPath(),
                            listener);
                    viewHolder.orderIcon.setImageBitmap(viewHolder.imageContainer.getBitmap());
                } else {
                    viewHolder.orderIcon.setImageResource(R.drawable.add_photo_defult);
                }

            }
            // The name slots are relabelled: the number slot shows the time, the state slot the
            // address, the date slot the contact and the address slot the item detail.
            viewHolder.orderNumName.setText(R.string.lost_and_found_lv_date);
            viewHolder.orderStateName.setText(R.string.lost_and_found_lv_addr);
            viewHolder.orderDateName.setText(R.string.lost_and_found_lv_phone);
            viewHolder.orderAddrName.setText(R.string.lost_and_found_lv_content);
            viewHolder.orderNumValue.setText(lostFoundData.get(position).getTime());
            viewHolder.orderStateValue.setText(lostFoundData.get(position).getAddress());
            viewHolder.orderDateValue.setText(lostFoundData.get(position).getContact());
            viewHolder.orderAddrValue.setText(lostFoundData.get(position).getItemDetail());
        } else {
            // Three codes drive the status: the order state, the refund state and, for washers,
            // the device state.
            int stateValue = data.get(position).getConsume_statu();
            int refundState = data.get(position).getRefundStatus();
            int deviceState = data.get(position).getDevice_status();

            data.get(position).getConsume_minute();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            //根据不同的订单类型名称显示不同的图标和状态
            String orderType = data.get(position).getOrderType();

            // A switch on a String throws on null. A type not listed here gets no icon, number or
            // status set in this pass.
            switch(orderType){
                // Washers show the device number under its own label. The color comes from the
                // order state until the order is complete; after that it comes from the refund
                // state if a refund exists, otherwise from the device state.
                case "washer":
                    viewHolder.orderIcon.setImageResource(R.drawable.main_washer);
                    viewHolder.orderNumName.setText(R.string.consumption_record_lv_device_num);
                    viewHolder.orderNumValue.setText(data.get(position).getDeviceNum());
                    if (stateValue != ConsumptionInfo.ORDER_STATE_CONPLETE) {
                        setOrderStateColor(stateValue, viewHolder.orderStateValue);
                    } else {
                        if (refundState != ConsumptionInfo.REFUND_STATE_NONE) {
                            setRefundColor(refundState, viewHolder.orderStateValue);
                        } else {
                            setDeviceColor(deviceState, viewHolder.orderStateValue);
                        }
                    }
                    // The text follows its own rule: any refund shows getOrderState's text,
                    // otherwise getWasherState builds it. For example, a complete order with
                    // refund NONE and device state 0 gives getDeviceState's text for 0, drawn in
                    // the order color.
                    if (refundState != ConsumptionInfo.REFUND_STATE_NONE) {
                        viewHolder.orderStateValue.setText(getOrderState(stateValue, refundState));
                    } else {
                        viewHolder.orderStateValue.setText(getWasherState(stateValue, deviceState, data.get(position)));
                    }
                    break;
                // Dry-clean rows keep the layout's number label and show the order number.
                // getOrderState gives the text, and any refund replaces the state color with
                // light_blue.
                case "dry_clean":
                    viewHolder.orderIcon.setImageResource(R.drawable.main_clothes);
                    viewHolder.orderNumValue.setText(data.get(position).getOrderNum());
                    viewHolder.orderStateValue.setText(getOrderState(stateValue, refundState));
                    if (refundState != ConsumptionInfo.REFUND_STATE_NONE) {
                        setRefundColor(refundState, viewHolder.orderStateValue);
                    } else {
                        setOrderStateColor(stateValue, viewHolder.orderStateValue);
                    }
                    break;
                // Same steps as dry_clean, with the wash_bag icon.
                case "shoe_clean":
                    viewHolder.orderIcon.setImageResource(R.drawable.wash_bag);
                    viewHolder.orderNumValue.setText(data.get(position).getOrderNum());
                    viewHolder.orderStateValue.setText(getOrderState(stateValue, refundState));
                    if (refundState != ConsumptionInfo.REFUND_STATE_NONE) {
                        setRefundColor(refundState, viewHolder.orderStateValue);
                    } else {
                        setOrderStateColor(stateValue, viewHolder.orderStateValue);
                    }
                    break;
                // Same steps and the same icon as dry_clean.
                case "doorTodoor":
                    viewHolder.orderIcon.setImageResource(R.drawable.main_clothes);
                    viewHolder.orderNumValue.setText(data.get(position).getOrderNum());
                    viewHolder.orderStateValue.setText(getOrderState(stateValue, refundState));
                    if (refundState != ConsumptionInfo.REFUND_STATE_NONE) {
                        setRefundColor(refundState, viewHolder.orderStateValue);
                    } else {
                        setOrderStateColor(stateValue, viewHolder.orderStateValue);
                    }
                    break;
            }


            // Date and address are bound for every consumption row, whatever its order type.
            viewHolder.orderDateValue.setText(data.get(position).getConsume_date());
            viewHolder.orderAddrValue.setText(data.get(position).getConsume_addr());
        }

        return convertView;
    }

    /**
     * Maps an order state to a text color. CANCEL and unknown codes fall to the default, which
     * uses the same color as a complete order.
     */
    private void setOrderStateColor(int orderState, TextView tv) {
        switch (orderState) {
            case ConsumptionInfo.ORDER_STATE_APPOINT:
                tv.setTextColor(order);
                break;
            case ConsumptionInfo.ORDER_STATE_UNPAID:
                tv.setTextColor(waitpay);
                break;
            case ConsumptionInfo.ORDER_STATE_RUNNING:
                tv.setTextColor(washing);
                break;
            case ConsumptionInfo.ORDER_STATE_CONPLETE:
                tv.setTextColor(washed);
                break;
            case ConsumptionInfo.ORDER_STATE_RECEIVED:
                tv.setTextColor(received);
                break;
            default:
                tv.setTextColor(washed);
                break;
        }
    }

    /**
     * Every refund state gets light_blue; refundState is not consulted.
     */
    private void setRefundColor(int refundState, TextView tv) {
        tv.setTextColor(light_blue);
    }

    /**
     * Device state 0 is drawn in the order color and any other value in the broken color, matching
     * the two texts of getDeviceState.
     */
    private void setDeviceColor(int deviceState, TextView tv) {
        switch (deviceState) {
            case 0:
                tv.setTextColor(order);
                break;
            default:
                tv.setTextColor(broken);
                break;
        }
    }

    /**
     * Builds the washer status. A complete order defers to getDeviceState, a running order gets a
     * minute count, and any other state gets the fixed unknown text.
     */
    private String getWasherState(int state, int deviceState, ConsumptionInfo data) {
        String result;
        switch (state) {
            case ConsumptionInfo.ORDER_STATE_CONPLETE:
                result = getDeviceState(deviceState);
                break;
            case ConsumptionInfo.ORDER_STATE_RUNNING: {
                // Without a server time, the stored consume_minute is shown as is, with no
                // calculation.
                if (data.getNowTime() == null) {
                    result = "预计剩余" + data.getConsume_minute() + "分钟";
                } else {
                    // The now, consume and completion times must all match this pattern. A parse
                    // failure of any of them falls back to the ending-soon text.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date current = df.parse(data.getNowTime());
                        Date create = df.parse(data.getConsume_date());
                        if (data.getCompleteTime() == null) {
                            //无完成时间时显示已运行的分钟数
                            long min = (current.getTime() - create.getTime()) / (60 * 1000);
                            // Integer division truncates. For example, created 10:00:00 and now
                            // 10:02:30 gives 150000 / 60000 = 2 minutes, while a gap under 60
                            // seconds gives 0 and the just-started text.
                            if (min < 1) {
                                result = "洗衣机正忙，开始运行";
                            } else {
                                result = "已经运行" + min + "分钟";
                            }
                        } else {
                            Date complete = df.parse(data.getCompleteTime());
                            // Minutes left until completion, truncated. For example, completion
                            // 10:45:00 and now 10:30:30 gives 14. A completion time already passed
                            // gives zero or less, and so the ending-soon text.
                            long min = (complete.getTime() - current.getTime()) / (60 * 1000);
                            if (min < 1) {
                                result = "即将结束";
                            } else {
                                result = "预计剩余" + min + "分钟";
                            }
                        }
                    } catch (ParseException e) {
                        result = "即将结束";
                        e.printStackTrace();
                    }
                }
            }
            break;
            default:
                result = "无法获取";
                break;
        }
        return result;
    }

    /**
     * Code 0 yields the completed text and every other code yields the fault text.
     */
    private String getDeviceState(int deviceState) {
        String result;

        switch (deviceState) {
            case 0:
                result = "洗衣完成";
                break;
            default:
                result = "洗衣故障";
                break;
        }
        return result;
    }

    /**
     * Maps an order state to text. Only the complete state consults the refund code, through
     * getOrderRefundState; every unknown state yields the unknown text.
     */
    public static String getOrderState(int state, int refundState) {
        String result;
        switch (state) {
            case ConsumptionInfo.ORDER_STATE_APPOINT:
                result = "预约成功";
                break;
            case ConsumptionInfo.ORDER_STATE_UNPAID:
                result = "待付款";
                break;
            case ConsumptionInfo.ORDER_STATE_CANCEL:
                result = "取消";
                break;
            case ConsumptionInfo.ORDER_STATE_RUNNING:
                result = "已付款，订单正在进行中";
                break;
            case ConsumptionInfo.ORDER_STATE_CONPLETE:
                result = getOrderRefundState(refundState);
                break;
            case ConsumptionInfo.ORDER_STATE_RECEIVED:
                result = "商家已接单";
                break;
            default:
                result = "无法获取";
                break;
        }
        return result;
    }

    /**
     * Refund state 0 means finished with no refund; 1 to 4 follow the refund steps, and 5 is a timed-out refund.
     */
    private static String getOrderRefundState(int refundState) {
        String refundResult;

        // Codes outside the six constants yield the unknown text rather than throwing.
        switch (refundState) {
            case ConsumptionInfo.REFUND_STATE_APPLY:
                refundResult = "申请退款中";
                break;
            case ConsumptionInfo.REFUND_STATE_AGREE:
                refundResult = "同意退款";
                break;
            case ConsumptionInfo.REFUND_STATE_REFUSE:
                refundResult = "拒绝退款";
                break;
            case ConsumptionInfo.REFUND_STATE_COMPLETE:
                refundResult = "退款完成";
                break;
            case ConsumptionInfo.REFUND_STATE_TIME_OUT:
                refundResult = "退款超时";
                break;
            case ConsumptionInfo.REFUND_STATE_NONE:
                refundResult = "已完成";
                break;
            default:
                refundResult = "无法获取";
                break;
        }

        return refundResult;
    }

    /**
     * One nine-view holder serves both modes. imageContainer is set and cancelled only in
     * lost-and-found mode.
     */
    class ViewHolder {
        ImageView orderIcon;
        TextView orderNumName;
        TextView orderStateName;
        TextView orderDateName;
        TextView orderAddrName;
        TextView orderNumValue;
        TextView orderStateValue;
        TextView orderDateValue;
        TextView orderAddrValue;
        ImageLoader.ImageContainer imageContainer;
    }

}
