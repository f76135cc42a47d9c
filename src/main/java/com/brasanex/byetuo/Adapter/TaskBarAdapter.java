package com.brasanex.byetuo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanex.byetuo.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TaskBarAdapter extends ArrayAdapter<TaskBarItem> {

    private int resId;
    private Context context;

    public TaskBarAdapter(Context context, int textViewResourceId,
                           ArrayList<TaskBarItem> object) {
        super(context, textViewResourceId, object);
        resId = textViewResourceId;
        this.context=context;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        TaskBarItem rankItem = getItem(position);
        TaskBarListItem rankListItem = new TaskBarListItem();

        // Child lookups happen only when a row is inflated; after that they ride in the tag.
        if (v == null) {


            v = LayoutInflater.from(context).inflate(R.layout.taskbar_item, null);

            rankListItem.task_item_name = (TextView) v.findViewById(R.id.task_item_name);

            rankListItem.task_item_time=(TextView)v.findViewById(R.id.task_item_time);

            rankListItem.line1=(ImageView)v.findViewById(R.id.taskbarline1);
            rankListItem.line2=(ImageView)v.findViewById(R.id.taskbarline2);
            rankListItem.line3=(ImageView)v.findViewById(R.id.taskbarline3);
            rankListItem.line4=(ImageView)v.findViewById(R.id.taskbarline4);
            rankListItem.line5=(ImageView)v.findViewById(R.id.taskbarline5);
            rankListItem.dot=(ImageView)v.findViewById(R.id.green_dot);

            v.setTag(rankListItem);
        } else {
            rankListItem = (TaskBarListItem) v.getTag();
        }

        rankListItem.task_item_name.setText(rankItem.getTaskname());

        double tasktime=rankItem.getTasktime();
        // Half-up at one decimal, so 1.25 hours shows as 1.3.
        float timefloat=new BigDecimal(tasktime).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
        int tasktimeint=rankItem.getTasktimeint();
        // tasktimeint is treated as seconds. From 3600 up the rounded hours are shown; below that,
        // whole minutes plus one. So 150 shows 3 and 0 shows 1, never 0.
        if (tasktimeint/3600>0){
            rankListItem.task_item_time.setText(String.valueOf(timefloat)+"小时");
        }
        else{
            rankListItem.task_item_time.setText(String.valueOf(tasktimeint/60+1)+"分钟");
        }





        // Colours cycle every five rows, so position 7 uses index 2, pink. Both arrays must hold
        // five entries to match the modulus.
        rankListItem.line1.setImageResource(color[position%5]);
        rankListItem.line2.setImageResource(color[position%5]);
        rankListItem.line3.setImageResource(color[position%5]);
        rankListItem.line4.setImageResource(color[position%5]);
        rankListItem.line5.setImageResource(color[position%5]);
        rankListItem.dot.setImageResource(color_dot[position % 5]);

        // Bar count grows with tasktime, capped at five: 0 to 1 shows one, 3.5 shows four, above 4
        // shows five. Every branch sets all five bars because the row may be recycled. A negative
        // or NaN time matches no branch and leaves the old bars showing.
        if(0<=tasktime&&tasktime<=1){
            rankListItem.line1.setVisibility(v.VISIBLE);
            rankListItem.line2.setVisibility(v.GONE);
            rankListItem.line3.setVisibility(v.GONE);
            rankListItem.line4.setVisibility(v.GONE);
            rankListItem.line5.setVisibility(v.GONE);
        }
        if(1<tasktime&&tasktime<=2){
            rankListItem.line1.setVisibility(v.VISIBLE);
            rankListItem.line2.setVisibility(v.VISIBLE);
            rankListItem.line3.setVisibility(v.GONE);
            rankListItem.line4.setVisibility(v.GONE);
            rankListItem.line5.setVisibility(v.GONE);
        }
        if(2<tasktime&&tasktime<=3){
            rankListItem.line1.setVisibility(v.VISIBLE);
            rankListItem.line2.setVisibility(v.VISIBLE);
            rankListItem.line3.setVisibility(v.VISIBLE);
            rankListItem.line4.setVisibility(v.GONE);
            rankListItem.line5.setVisibility(v.GONE);
        }
        if(3<tasktime&&tasktime<=4){
            rankListItem.line1.setVisibility(v.VISIBLE);
            rankListItem.line2.setVisibility(v.VISIBLE);
            rankListItem.line3.setVisibility(v.VISIBLE);
            rankListItem.line4.setVisibility(v.VISIBLE);
            rankListItem.line5.setVisibility(v.GONE);
        }
        if(4<tasktime){
            rankListItem.line1.setVisibility(v.VISIBLE);
            rankListItem.line2.setVisibility(v.VISIBLE);
            rankListItem.line3.setVisibility(v.VISIBLE);
            rankListItem.line4.setVisibility(v.VISIBLE);
            rankListItem.line5.setVisibility(v.VISIBLE);
        }
        return v;
    }

    public class TaskBarListItem {
        TextView task_item_name;
        TextView task_item_time;
        ImageView line1,line2,line3,line4,line5,dot;

    }
    private static int[] color_dot = { R.mipmap.green_dot,
            R.mipmap.yellow_dot, R.mipmap.pink_dot,
            R.mipmap.blue_dot, R.mipmap.purple_dot };
    private static int[] color = { R.mipmap.green_line,
            R.mipmap.yellow_line, R.mipmap.pink_line,
            R.mipmap.blue_line, R.mipmap.purple_line };
}
