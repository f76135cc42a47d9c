/*
 * Binds TaskListItem entries into task_list_item rows. Each row shows the task name, the tasktime
 * text, a fixed dot icon, a 1-based sequence number and zero to four stars taken from idegree.
 * Views are recycled through a TaskListViewItem holder stored in the view tag, so every field of
 * the row is set again on each bind. idegree goes through Integer.parseInt, so a non-numeric value
 * throws NumberFormatException.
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

import java.util.ArrayList;

public class TaskListAdapter extends ArrayAdapter<TaskListItem> {

    private int resId;
    private Context context;

    public TaskListAdapter(Context context, int textViewResourceId,
                           ArrayList<TaskListItem> object) {
        super(context, textViewResourceId, object);
        resId = textViewResourceId;
        this.context=context;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        TaskListItem taskListItem = getItem(position);
        // This fresh holder is kept only for newly inflated views; recycled views reuse the holder
        // from their tag.
        TaskListViewItem taskListViewItem = new TaskListViewItem();

        if (v == null) {


            v = LayoutInflater.from(context).inflate(R.layout.task_list_item, null);
            taskListViewItem.dot = (ImageView) v.findViewById(R.id.task_item_imge);

            taskListViewItem.taskname = (TextView) v.findViewById(R.id.task_list_item_name);

            taskListViewItem.tasktime = (TextView) v.findViewById(R.id.task_item_deadline);

            taskListViewItem.number=(TextView) v.findViewById(R.id.task_number);

            taskListViewItem.star1 = (ImageView) v.findViewById(R.id.task_list_item_star1);
            taskListViewItem.star2 = (ImageView) v.findViewById(R.id.task_list_item_star2);
            taskListViewItem.star3 = (ImageView) v.findViewById(R.id.task_list_item_star3);
            taskListViewItem.star4 = (ImageView) v.findViewById(R.id.task_list_item_star4);
            v.setTag(taskListViewItem);
        } else {
            taskListViewItem = (TaskListViewItem) v.getTag();
        }

        taskListViewItem.taskname.setText(taskListItem.getTaskname());
        // The tasktime string is shown exactly as stored, with no formatting.
        taskListViewItem.tasktime.setText(taskListItem.getTasktime());
        taskListViewItem.dot.setImageResource(R.mipmap.dot);
        // The number follows list order, not the task id: position 0 shows "1".
        taskListViewItem.number.setText(String.valueOf(position+1));
        // Each case 0 to 4 sets all four stars, so a recycled row never keeps stars from its
        // previous task. For example, 2 shows the first two stars. INVISIBLE rather than GONE
        // keeps the empty star slots in the layout, so rows stay aligned. A value outside 0 to 4
        // changes no star.
        switch (Integer.parseInt(taskListItem.getIdegree())){
            case 0:
                taskListViewItem.star1.setVisibility(v.INVISIBLE);
                taskListViewItem.star2.setVisibility(v.INVISIBLE);
                taskListViewItem.star3.setVisibility(v.INVISIBLE);
                taskListViewItem.star4.setVisibility(v.INVISIBLE);
                break;
            case 1:
                taskListViewItem.star1.setVisibility(v.VISIBLE);
                taskListViewItem.star2.setVisibility(v.INVISIBLE);
                taskListViewItem.star3.setVisibility(v.INVISIBLE);
                taskListViewItem.star4.setVisibility(v.INVISIBLE);
                break;
            case 2:
                taskListViewItem.star1.setVisibility(v.VISIBLE);
                taskListViewItem.star2.setVisibility(v.VISIBLE);
                taskListViewItem.star3.setVisibility(v.INVISIBLE);
                taskListViewItem.star4.setVisibility(v.INVISIBLE);
                break;
            case 3:
                taskListViewItem.star1.setVisibility(v.VISIBLE);
                taskListViewItem.star2.setVisibility(v.VISIBLE);
                taskListViewItem.star3.setVisibility(v.VISIBLE);
                taskListViewItem.star4.setVisibility(v.INVISIBLE);
                break;
            case 4:
                taskListViewItem.star1.setVisibility(v.VISIBLE);
                taskListViewItem.star2.setVisibility(v.VISIBLE);
                taskListViewItem.star3.setVisibility(v.VISIBLE);
                taskListViewItem.star4.setVisibility(v.VISIBLE);
                break;
            default:
                break;
        }



        return v;
    }

    /**
     * Child views of one task row, cached in the view tag.
     */
    public final class TaskListViewItem {
        public TextView taskname,tasktime,number;
        public ImageView dot;
        public ImageView star1,star2,star3,star4;
    }
}
