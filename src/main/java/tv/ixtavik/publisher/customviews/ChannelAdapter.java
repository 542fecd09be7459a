/*
 * Shows a list of channel maps, one row per map, with the channel's "name" and a live label. The
 * label is visible only when "live_status" parses to 1.
 */
package tv.ixtavik.publisher.customviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import tv.ixtavik.publisher.R;
import tv.ixtavik.publisher.tools.Tools;

public class ChannelAdapter extends BaseAdapter{
    /**
     * The layout resource inflated for every row.
     */
    private int resouceId = 0;
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<Map<String,Object>> arrayList;


    public ChannelAdapter(Context context,int resource,ArrayList<Map<String,Object>> arrayList) {
        this.resouceId = resource;
        this.context = context;
        this.arrayList = arrayList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Nullable
    @Override
    public Map<String,Object> getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the position, so it changes when the list changes.
        return position;
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row.
        View customConvertView = this.layoutInflater.inflate(resouceId,null);
        ConstraintLayout convertViewConstraint = customConvertView.findViewById(R.id.pushscreamlistviewitem_constraint);
        // Setting the same min and max height fixes the row at 40dp.
        convertViewConstraint.setMaxHeight(Tools.Dp2Px(this.context,40));
        convertViewConstraint.setMinHeight(Tools.Dp2Px(this.context,40));
        TextView nameTextView = customConvertView.findViewById(R.id.pushscream_listviewitemtextview);
        // A missing "name" key throws a NullPointerException here.
        nameTextView.setText(arrayList.get(position).get("name").toString());
        TextView liveTextView = customConvertView.findViewById(R.id.textView9);
        liveTextView.setText("正在直播");
        String livestatusString = arrayList.get(position).get("live_status").toString();
        // The value is parsed as a double and then truncated, so "1" and "1.0" both give 1, and
        // 1.9 also gives 1. Non-numeric text throws a NumberFormatException.
        int livestatusNum =(int) Double.parseDouble(livestatusString);
        if (livestatusNum ==1){
            liveTextView.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the label's space, so the row layout does not shift.
            liveTextView.setVisibility(View.INVISIBLE);
        }
        return customConvertView;
    }
}
