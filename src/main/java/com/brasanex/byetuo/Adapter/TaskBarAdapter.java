/*
 * Binds tasks into taskbar_item rows, each showing a name, a duration label and a bar of one to
 * five line segments. The double tasktime drives both the one-decimal hour label and the segment
 * count. The int tasktimeint, treated as seconds, decides whether the label reads in hours or in
 * minutes. Line and dot images cycle through five colors by position. Views are recycled through a
 * TaskBarListItem holder kept in the view tag.
 */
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

        TaskBarItem taskBarItem = getItem(position);
        // This fresh holder is kept only when a view is inflated; a recycled view's tag supplies
        // the real one.
        TaskBarListItem taskBarListItem = new TaskBarListItem();

        if (v == null) {


            v = LayoutInflater.from(context).inflate(R.layout.taskbar_item, null);

            taskBarListItem.task_item_name = (TextView) v.findViewById(R.id.task_item_name);

            taskBarListItem.task_item_time=(TextView)v.findViewById(R.id.task_item_time);

            taskBarListItem.line1=(ImageView)v.findViewById(R.id.taskbarline1);
            taskBarListItem.line2=(ImageView)v.findViewById(R.id.taskbarline2);
            taskBarListItem.line3=(ImageView)v.findViewById(R.id.taskbarline3);
            taskBarListItem.line4=(ImageView)v.findViewById(R.id.taskbarline4);
            taskBarListItem.line5=(ImageView)v.findViewById(R.id.taskbarline5);
            taskBarListItem.dot=(ImageView)v.findViewById(R.id.green_dot);

            v.setTag(taskBarListItem);
        } else {
            taskBarListItem = (TaskBarListItem) v.getTag();
        }

        taskBarListItem.task_item_name.setText(taskBarItem.getTaskname());

        double tasktime=taskBarItem.getTasktime();
        // Half-up at one decimal, so 1.25 hours shows as 1.3.
        float timefloat=new BigDecimal(tasktime).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
        int tasktimeint=taskBarItem.getTasktimeint();
        // At 3600 or more, the hour label is used: tasktime 1.5 with 5400 shows "1.5小时". Below
        // that, minutes are shown as tasktimeint/60+1, so 90 shows 2, 0 shows 1 and 120 shows 3.
        if (tasktimeint/3600>0){
            taskBarListItem.task_item_time.setText(String.valueOf(timefloat)+"小时");
        }
        else{
            taskBarListItem.task_item_time.setText(String.valueOf(tasktimeint/60+1)+"分钟");
        }





        // position%5 picks the color, so position 7 gets index 2, the pink line and the pink dot.
        // The same index into the two arrays keeps the line and dot colors matched.
        taskBarListItem.line1.setImageResource(color[position%5]);
        taskBarListItem.line2.setImageResource(color[position%5]);
        taskBarListItem.line3.setImageResource(color[position%5]);
        taskBarListItem.line4.setImageResource(color[position%5]);
        taskBarListItem.line5.setImageResource(color[position%5]);
        taskBarListItem.dot.setImageResource(color_dot[position % 5]);

        // The ranges do not overlap: up to 1 hour gives one segment, (1,2] gives two, and so on up
        // to more than 4, which gives all five. Each branch sets all five segments, so a recycled
        // row loses its old count. A negative or NaN tasktime matches no branch.
        if(0<=tasktime&&tasktime<=1){
            taskBarListItem.line1.setVisibility(v.VISIBLE);
            taskBarListItem.line2.setVisibility(v.GONE);
            taskBarListItem.line3.setVisibility(v.GONE);
            taskBarListItem.line4.setVisibility(v.GONE);
            taskBarListItem.line5.setVisibility(v.GONE);
        }
        if(1<tasktime&&tasktime<=2){
            taskBarListItem.line1.setVisibility(v.VISIBLE);
            taskBarListItem.line2.setVisibility(v.VISIBLE);
            taskBarListItem.line3.setVisibility(v.GONE);
            taskBarListItem.line4.setVisibility(v.GONE);
            taskBarListItem.line5.setVisibility(v.GONE);
        }
        if(2<tasktime&&tasktime<=3){
            taskBarListItem.line1.setVisibility(v.VISIBLE);
            taskBarListItem.line2.setVisibility(v.VISIBLE);
            taskBarListItem.line3.setVisibility(v.VISIBLE);
            taskBarListItem.line4.setVisibility(v.GONE);
            taskBarListItem.line5.setVisibility(v.GONE);
        }
        if(3<tasktime&&tasktime<=4){
            taskBarListItem.line1.setVisibility(v.VISIBLE);
            taskBarListItem.line2.setVisibility(v.VISIBLE);
            taskBarListItem.line3.setVisibility(v.VISIBLE);
            taskBarListItem.line4.setVisibility(v.VISIBLE);
            taskBarListItem.line5.setVisibility(v.GONE);
        }
        if(4<tasktime){
            taskBarListItem.line1.setVisibility(v.VISIBLE);
            taskBarListItem.line2.setVisibility(v.VISIBLE);
            taskBarListItem.line3.setVisibility(v.VISIBLE);
            taskBarListItem.line4.setVisibility(v.VISIBLE);
            taskBarListItem.line5.setVisibility(v.VISIBLE);
        }
        return v;
    }

    /**
     * Child views of one bar row, cached in the view tag.
     */
    public class TaskBarListItem {
        TextView task_item_name;
        TextView task_item_time;
        ImageView line1,line2,line3,line4,line5,dot;

    }
    /**
     * Five entries each, listed in the same color order as the line array, indexed by position%5
     * in the range 0 to 4.
     */
    private static int[] color_dot = { R.mipmap.green_dot,
            R.mipmap.yellow_dot, R.mipmap.pink_dot,
            R.mipmap.blue_dot, R.mipmap.purple_dot };
    private static int[] color = { R.mipmap.green_line,
            R.mipmap.yellow_line, R.mipmap.pink_line,
            R.mipmap.blue_line, R.mipmap.purple_line };
}
