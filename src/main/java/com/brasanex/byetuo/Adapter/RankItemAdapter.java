/*
 * Binds leaderboard entries into rank_list_item rows and recycles views through a RankListItem
 * holder kept in the view tag. Row 0 is the leader: its points are cached in firstpoint, and rows
 * 1 to 6 scale their progress bars against that value. So the bars depend on row 0 having been
 * bound first in this adapter. Row 6 shows the current Customer rather than its own list item. Any
 * row whose user id equals the Customer's id gets the "me" icon. Every points string goes through
 * Integer.parseInt, so a non-numeric value throws NumberFormatException.
 */
package com.brasanex.byetuo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.model.Customer;
import com.brasanex.byetuo.util.PotoGetUtil;
import com.brasanex.byetuo.utils.RoundedImageView;

import java.util.ArrayList;

public class RankItemAdapter extends ArrayAdapter<RankItem> {

    private int resId;
    private Context context;

    public RankItemAdapter(Context context, int textViewResourceId,
                       ArrayList<RankItem> object) {
        super(context, textViewResourceId, object);
        resId = textViewResourceId;
        this.context=context;
    }
    /**
     * Static, so it is shared by every RankItemAdapter instance. It is set to 1 when a row 0 to 5
     * belongs to the customer and back to 0 when row 6 binds.
     */
    private static int myself=0;
    /**
     * Leader's points, written when row 0 binds and used as the divisor for every later bar; 0
     * until row 0 has been bound.
     */
    private int firstpoint;
    /**
     * Points of the last bound row; row 6 takes the customer's.
     */
    private int point;

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        RankItem rankItem = getItem(position);
        // This fresh holder is kept only when a new view is inflated; for a recycled view it is
        // replaced by the holder from the tag.
        RankListItem rankListItem = new RankListItem();

        if (v == null) {


        v = LayoutInflater.from(context).inflate(R.layout.rank_list_item, null);

        rankListItem.face = (RoundedImageView) v.findViewById(R.id.rank_photo);

        rankListItem.userpoint=(TextView)v.findViewById(R.id.rank_point_digit);

        rankListItem.rankIcon=(ImageView)v.findViewById(R.id.rank_number_icon);

            rankListItem.ranknumber=(TextView)v.findViewById(R.id.rank_number_text);
            rankListItem.rankProgressBar=(ProgressBar)v.findViewById(R.id.rank_progressBar);
            v.setTag(rankListItem);
        } else {
            rankListItem = (RankListItem) v.getTag();
        }
        switch (position){
            case 0:
                String userid=rankItem.getId();
                // userid.equals throws NullPointerException if the item's id is null.
                if (userid.equals(Customer.getInstance().getId())){
                    myself=1;
                    rankListItem.rankIcon.setImageResource(R.mipmap.rankiconme);
                }
                else{
                    rankListItem.rankIcon.setImageResource(R.mipmap.rankiconno1);
                }
                // The leader's value is cached here before any other row needs it, and its own bar
                // is pinned at 100.
                firstpoint=Integer.parseInt(rankItem.getUserpoint());

                rankListItem.userpoint.setText(rankItem.getUserpoint());
                // The rank icon already marks first place, so the number text is hidden.
                rankListItem.ranknumber.setVisibility(v.INVISIBLE);
                rankListItem.rankProgressBar.setProgress(100);
                PotoGetUtil.downloadImage(rankListItem.face,userid);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                String userid1=rankItem.getId();
                if (userid1.equals(Customer.getInstance().getId())){
                    myself=1;
                    rankListItem.rankIcon.setImageResource(R.mipmap.rankiconme);
                    // When the customer is in the top six, the "me" icon replaces the rank number.
                    rankListItem.ranknumber.setVisibility(v.INVISIBLE);
                }
                else{
                    // A recycled row may still hold the leader's or the customer's icon.
                    rankListItem.rankIcon.setImageDrawable(null);
                    rankListItem.ranknumber.setVisibility(v.VISIBLE);
                }
                point=Integer.parseInt(rankItem.getUserpoint());

                rankListItem.userpoint.setText(rankItem.getUserpoint());
                // The shown rank is 1-based: position 3 displays "4".
                rankListItem.ranknumber.setText(String.valueOf(position+1));
                // Bar as a percentage of the leader: 40 points against 80 gives 50. With
                // firstpoint 0 the double division gives Infinity, which casts to
                // Integer.MAX_VALUE, or NaN for 0/0, which casts to 0.
                rankListItem.rankProgressBar.setProgress((int)((point*1.0/firstpoint)*100));
                PotoGetUtil.downloadImage(rankListItem.face,userid1);
                break;
            case 6:
                // Resets the shared flag; the result is the same as assigning 0 outright.
                if (myself==1){
                    myself=0;
                }


                // Row 6 always shows the current customer, with points (text and bar) from Customer
                // rather than from the list item.
                rankListItem.userpoint.setText(Customer.getInstance().getUserpoint());
                rankListItem.rankIcon.setImageResource(R.mipmap.rankiconme);
                rankListItem.ranknumber.setVisibility(v.INVISIBLE);
                // The customer's own points feed the bar: 30 points against a leader's 120 gives
                // (30/120)*100 = 25.
                point=Integer.parseInt(Customer.getInstance().getUserpoint());
                rankListItem.rankProgressBar.setProgress((int)((point*1.0/firstpoint)*100));
                PotoGetUtil.downloadImage(rankListItem.face,Customer.getInstance().getId());
                break;
            default:
                break;
        }

        return v;
    }

    /**
     * Child views of one row, cached in the view tag so that recycled rows skip findViewById.
     */
    public final class RankListItem {
        public RoundedImageView face;
        public TextView name;
        public TextView userpoint;
        public TextView ranknumber;
        public ProgressBar rankProgressBar;
        public ImageView rankIcon;

    }
}
