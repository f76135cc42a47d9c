/*
 * Builds navigation drawer rows from the list position alone, not from the item's contents.
 * Position 0 inflates a header that shows the current Customer's photo, loaded by customer id
 * through PotoGetUtil, and the customer's sign text. Positions 1 to 6 each inflate their own row
 * layout and give its label a fixed color. Any other position returns a generic row hidden with
 * GONE. Every call inflates a fresh view, so no row carries anything over from an earlier bind.
 */
package com.brasanex.byetuo.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.model.Customer;
import com.brasanex.byetuo.util.PotoGetUtil;

import java.util.ArrayList;

public class DrawerItemAdapter extends ArrayAdapter<DrawerItem> {

    /**
     * Keeps the layout id handed to the superclass.
     */
    private int resId;
    public DrawerItemAdapter(Context context, int textViewResourceId,
                             ArrayList<DrawerItem> object) {
        super(context, textViewResourceId, object);
        resId = textViewResourceId;
    }
    class ViewHolder
    {
        ImageView drawerImage;
        TextView drawerName;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view=null;
        DrawerItem item = getItem(position);

        // Inflated first so the default branch has a view to hide; cases 0 to 6 replace it with
        // their own layout.
        view = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item_task, null);
        ImageView drawerImage;
        TextView drawerName;
        // The case number picks both the layout and the label color, so the order of entries in
        // the drawer list has to match this order of cases.
        switch (position){
            case 0:
                view=LayoutInflater.from(getContext()).inflate(R.layout.facehead_drawer,null);
                ImageView head_drawer =(ImageView) view.findViewById(R.id.faceImageView_drawer);
                // Customer is read at bind time, so the header shows whichever customer is current
                // when the row is drawn.
                PotoGetUtil.downloadImage(head_drawer,Customer.getInstance().getId());
                TextView name_drawer=(TextView)view.findViewById(R.id.nameTextView_drawer);
                name_drawer.setText(Customer.getInstance().getSign());

                break;

            case 1:
                view = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item_task, null);
                drawerImage =(ImageView) view.findViewById(R.id.item_imge_task);
                drawerName=(TextView)view.findViewById(R.id.item_name_task);
                // Rows 1 to 6 differ only in layout resource and in the text color set here.
                drawerName.setTextColor(Color.parseColor("#1e80ba"));
                break;
            case 2:
                view = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item_data, null);
                drawerImage =(ImageView) view.findViewById(R.id.item_imge_data);
                drawerName=(TextView)view.findViewById(R.id.item_name_data);
                drawerName.setTextColor(Color.parseColor("#3686f7"));
                break;
            case 3:
                view = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item_im, null);
                drawerImage =(ImageView) view.findViewById(R.id.item_imge_im);
                drawerName=(TextView)view.findViewById(R.id.item_name_im);
                drawerName.setTextColor(Color.parseColor("#35a8f3"));
                break;
            case 4:
                view = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item_rank, null);
                drawerImage =(ImageView) view.findViewById(R.id.item_imge_rank);
                drawerName=(TextView)view.findViewById(R.id.item_name_rank);
                drawerName.setTextColor(Color.parseColor("#35a8f3"));
                break;
            case 5:
                view = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item_setting, null);
                drawerImage =(ImageView) view.findViewById(R.id.item_imge_setting);
                drawerName=(TextView)view.findViewById(R.id.item_name_setting);
                drawerName.setTextColor(Color.parseColor("#bd446a"));
                break;

            case 6:
                view = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item_about, null);
                drawerImage =(ImageView) view.findViewById(R.id.item_imge_about);
                drawerName=(TextView)view.findViewById(R.id.item_name_about);
                drawerName.setTextColor(Color.parseColor("#f14e50"));
                break;

            default:
                // Positions past 6 still return a view, but GONE stops it from taking up space in
                // the list.
                view.setVisibility(View.GONE);
                break;

        }
        return view;
    }
}
