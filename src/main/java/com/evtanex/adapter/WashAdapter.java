/*
 * Lists washable items as priced rows with add and reduce buttons, mixed with separator rows that
 * show a price group; each Cloth's type decides the row kind. The constructor's type picks a
 * per-pair or a per-piece variant, which differ in fallback icon, price unit and message codes. An
 * item's icon comes from a PNG named after the item in the campushouse folder of external storage,
 * but only when the item's picture value equals the one the application has stored. Otherwise the
 * new value is stored and passed to MainActivity.getItemIcon. Button taps post messages carrying
 * the row position to the two public static handlers.
 */
package com.evtanex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanex.activity.MainActivity;
import com.evtanex.application.MyApplication;
import com.evtanex.bean.Cloth;
import com.evtanex.campushousekeeper.R;

import java.io.File;
import java.util.List;

public class WashAdapter extends BaseAdapter {
    /**
     * View type ids returned by getItemViewType. ListView requires them to lie in 0 to
     * getViewTypeCount() minus 1, so a Cloth type must be 0 or 1.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
    /**
     * Both are public static, so other code can replace them or read their messages. Each tap
     * sends one message to each handler with the same what code. A no-argument Handler binds to
     * the looper of the thread that first initializes this class.
     */
    public static Handler handler = new Handler();
    public static Handler priceHandler = new Handler();
    private LayoutInflater inflater;
    private List<Cloth> data;
    /**
     * Scratch quantity shared by every row. getView loads it from the row's Cloth and the click
     * listeners change it.
     */
    private int num;
    /**
     * A value of 1 selects the per-pair variant; any other value selects the per-piece one.
     */
    private int type;

    public WashAdapter(Context context, List<Cloth> data, int type) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.type = type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The Cloth type doubles as the view type, so ListView recycles views only among rows of
        // the same kind.
        return data.get(position).getType();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This local type is the row kind; this.type, tested below, is the adapter variant.
        int type = getItemViewType(position);
        ViewHolder viewHolder;
        switch (type) {
            case TYPE_ITEM:
                num = data.get(position).getNum();
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_lv_act_wash_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.icon = (ImageView) convertView.findViewById(R.id.act_wash_lv_icon_iv);
                    viewHolder.name = (TextView) convertView.findViewById(R.id.act_wash_lv_type_tv);
                    viewHolder.price = (TextView) convertView.findViewById(R.id.act_wash_lv_price_tv);
                    viewHolder.add = (ImageView) convertView.findViewById(R.id.act_wash_lv_add_iv);
                    viewHolder.reduce = (ImageView) convertView.findViewById(R.id.act_wash_lv_reduce_iv);
                    viewHolder.num = (TextView) convertView.findViewById(R.id.act_wash_lv_num_tv);
                    convertView.setTag(viewHolder);

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.name.setText(data.get(position).getName());
                if (this.type == 1) {
                    viewHolder.icon.setImageResource(R.drawable.main_wash_shoes);
                    // An empty picture value keeps the fallback icon. The picture must not be
                    // null, because equals is called on it.
                    if (!data.get(position).getPicture().equals("")) {
                        // The cached PNG is shown only when the value stored for this clothesId
                        // equals the current picture. If the values match but no file exists, the
                        // fallback icon set above stays.
                        if (data.get(position).getPicture().equals(MyApplication.getInstance().getWashItemInfo(data.get(position).getClothesId()))) {
                            File file = new File(Environment.getExternalStorageDirectory() + "/campushouse", data.get(position).getName() + ".png");
                            if (file.exists()) {
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                viewHolder.icon.setImageBitmap(bitmap);
                            }
                        } else {
                            // On a new or changed picture value, the value is stored first, so the
                            // next bind of this row takes the file branch. The picture and the
                            // item name, which is also the file name used above, are then passed
                            // to MainActivity.getItemIcon. This bind still shows the fallback
                            // icon.
                            MyApplication.getInstance().saveWashItemInfo(data.get(position).getClothesId(), data.get(position).getPicture());
                            if (data.get(position).getPicture() != null | !data.get(position).getPicture().equals("")) {
                                MainActivity.getItemIcon(data.get(position).getPicture(), data.get(position).getName(), false);
                            }
                        }

                    } else {
                        viewHolder.icon.setImageResource(R.drawable.main_wash_shoes);
                    }
                    // Per-pair price label: the unit price followed by the per-pair unit.
                    viewHolder.price.setText(data.get(position).getUnitPrice() + "元/双");
                    // A new listener is set on every bind, so it always captures the position this
                    // view currently shows. Add sends what 100 and reduce sends 99 to both
                    // handlers, with the position stored under "position".
                    viewHolder.add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            num++;
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            message.setData(bundle);
                            message.what = 100;
                            handler.sendMessage(message);

                            Message priceMessage = new Message();
                            Bundle priceBundle = new Bundle();
                            priceBundle.putInt("position", position);
                            priceMessage.setData(priceBundle);
                            priceMessage.what = 100;
                            priceHandler.sendMessage(priceMessage);
                        }
                    });
                    viewHolder.reduce.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            num--;
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            message.setData(bundle);
                            message.what = 99;
                            handler.sendMessage(message);

                            Message priceMessage = new Message();
                            Bundle priceBundle = new Bundle();
                            priceBundle.putInt("position", position);
                            priceMessage.setData(priceBundle);
                            priceMessage.what = 99;
                            priceHandler.sendMessage(priceMessage);
                        }
                    });
                } else {
                    // The per-piece variant follows the same flow as the per-pair branch but uses
                    // the clothes icon, a per-piece price and codes 110 and 109, so receivers can
                    // tell the two variants apart.
                    viewHolder.icon.setImageResource(R.drawable.main_clothes);
                    if (!data.get(position).getPicture().equals("")) {
                        if (data.get(position).getPicture().equals(MyApplication.getInstance().getWashItemInfo(data.get(position).getClothesId()))) {
                            File file = new File(Environment.getExternalStorageDirectory() + "/campushouse", data.get(position).getName() + ".png");
                            if (file.exists()) {
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                viewHolder.icon.setImageBitmap(bitmap);
                            }
                        } else {
                            MyApplication.getInstance().saveWashItemInfo(data.get(position).getClothesId(), data.get(position).getPicture());
                            if (data.get(position).getPicture() != null | !data.get(position).getPicture().equals("")) {
                                MainActivity.getItemIcon(data.get(position).getPicture(), data.get(position).getName(), false);
                            }
                        }
                    } else {
                        viewHolder.icon.setImageResource(R.drawable.main_clothes);
                    }
                    viewHolder.price.setText(data.get(position).getUnitPrice() + "元/件");
                    viewHolder.add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            num++;
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            message.setData(bundle);
                            message.what = 110;
                            handler.sendMessage(message);

                            Message priceMessage = new Message();
                            Bundle priceBundle = new Bundle();
                            priceBundle.putInt("position", position);
                            priceMessage.setData(priceBundle);
                            priceMessage.what = 110;
                            priceHandler.sendMessage(priceMessage);
                        }
                    });
                    viewHolder.reduce.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            num--;
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            message.setData(bundle);
                            message.what = 109;
                            handler.sendMessage(message);

                            Message priceMessage = new Message();
                            Bundle priceBundle = new Bundle();
                            priceBundle.putInt("position", position);
                            priceMessage.setData(priceBundle);
                            priceMessage.what = 109;
                            priceHandler.sendMessage(priceMessage);
                        }
                    });
                }
                // Writes back the num read at the start of this call, so the count shown comes
                // from the Cloth itself.
                data.get(position).setNum(num);
                viewHolder.num.setText(data.get(position).getNum() + "");
                break;
            // Separator rows have no holder, so their label view is looked up on every bind. The
            // label is the Cloth's value followed by the variant's unit.
            case TYPE_SEPARATOR:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_lv_act_book_price_classify, null);
                }
                TextView classify = (TextView) convertView.findViewById(R.id.act_wash_lv_price_classify_tv);
                if (this.type == 1) {
                    classify.setText(data.get(position).getValue() + "元/双");
                } else {
                    classify.setText(data.get(position).getValue() + "元/件");
                }
                break;
        }
        return convertView;
    }

    /**
     * Caches the child views of one inflated item row; separator rows do not use it.
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView price;
        TextView num;
        ImageView reduce;
        ImageView add;
    }
}
