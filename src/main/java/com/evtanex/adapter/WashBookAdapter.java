/*
 * Shows a booking summary of Cloth items: item rows with name, quantity and line total, and
 * separator rows with a group name, each Cloth's type deciding the kind. An item's icon comes from
 * a PNG named after the item in the campushouse folder of external storage. Without that file, the
 * icon is a drawable picked by the type the application stores for the item name. Row views are
 * reused per kind, with item rows keeping a ViewHolder in their tag.
 */
package com.evtanex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanex.application.MyApplication;
import com.evtanex.bean.Cloth;
import com.evtanex.campushousekeeper.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class WashBookAdapter extends BaseAdapter {
    /**
     * View type ids that double as Cloth types. ListView requires them to lie in 0 to
     * getViewTypeCount() minus 1.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
    private List<Cloth> data;
    private LayoutInflater inflater;
    private int type;

    public WashBookAdapter(List<Cloth> data, Context context, int type) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.type = type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // This local type is the row kind from the Cloth; the type field set in the constructor is
        // not read here.
        int type = getItemViewType(position);
        ViewHolder viewHolder;
        switch (type) {
            case TYPE_ITEM:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_lv_act_wash_book, null);
                    viewHolder = new ViewHolder();
                    viewHolder.name = (TextView) convertView.findViewById(R.id.act_wash_book_lv_tv);
                    viewHolder.num = (TextView) convertView.findViewById(R.id.act_wash_book_lv_num_tv);
                    viewHolder.price = (TextView) convertView.findViewById(R.id.act_wash_book_lv_price_tv);
                    viewHolder.icon = (ImageView) convertView.findViewById(R.id.act_wash_book_lv_iv);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.name.setText(data.get(position).getName());
                viewHolder.num.setText("x" + data.get(position).getNum());
                float unitPrice = data.get(position).getUnitPrice();
                // The line total is quantity times unit price, computed as a float and widened to
                // double. It is then rounded half-up to two decimals and shown after the prefix
                // character. For example, 3 times 2.5 gives 7.5, which shows as 7.5 because
                // floatValue drops trailing zeros.
                double price = data.get(position).getNum() * unitPrice;
                viewHolder.price.setText("\uffe5" + new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                String savePath = Environment.getExternalStorageDirectory() + "/campushouse";
                String fileName = data.get(position).getName() + ".png";
                File iconFile = new File(savePath, fileName);
                // A cached icon file for this name takes priority over the type lookup.
                if (iconFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                    viewHolder.icon.setImageBitmap(bitmap);
                } else {
                    // Types are stored per item name. The result must not be null, since equals is
                    // called on it below.
                    String thisType = MyApplication.getInstance().getWashItemType(data.get(position).getName());
                    // An empty or unlisted type shows the layout's icon, not the one a recycled row
                    // last showed.
                    viewHolder.icon.setImageResource(R.drawable.main_clothes);
                    if (!thisType.equals("")) {
                        // A type not listed here keeps the default clothes icon set just above.
                        switch (thisType) {
                            case "cloth":
                                viewHolder.icon.setImageResource(R.drawable.main_clothes);
                                break;
                            case "shoe":
                                viewHolder.icon.setImageResource(R.drawable.main_shoes);
                                break;
                            case "bag":
                                viewHolder.icon.setImageResource(R.drawable.wash_bag);
                                break;
                        }
                    }

                }
                break;
            case TYPE_SEPARATOR:
                // Separator rows have no holder; the label view is looked up on every bind and
                // shows the Cloth's name.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_lv_act_book_price_classify, null);
                }
                TextView classify = (TextView) convertView.findViewById(R.id.act_wash_lv_price_classify_tv);
                classify.setText(data.get(position).getName());
                break;
        }
        return convertView;
    }

    /**
     * Holds the four child views of one inflated item row.
     */
    class ViewHolder {
        TextView name;
        TextView num;
        TextView price;
        ImageView icon;
    }
}
