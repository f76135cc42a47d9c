/*
 * Shows the customer ranking list on a drawer screen. Each onStart requests task 1009.
 * onTaskComplete turns the returned customers into RankItem rows of points and id, appends the
 * signed-in customer if absent, and binds a RankItemAdapter. A TasksHandler installed in onCreate
 * handles message 5 by showing a cached image.
 */
package com.brasanex.byetuo.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.brasanex.byetuo.Adapter.RankItem;
import com.brasanex.byetuo.Adapter.RankItemAdapter;
import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseDrawerUi;
import com.brasanex.byetuo.base.BaseHandler;
import com.brasanex.byetuo.base.BaseMessage;
import com.brasanex.byetuo.base.BaseUi;
import com.brasanex.byetuo.model.Customer;
import com.brasanex.byetuo.util.AppCache;
import com.brasanex.byetuo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UiRanks extends BaseDrawerUi {
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private ImageView faceImage;
    /**
     * Static, so it is shared by all instances. It is set to 1 when the signed-in id is found
     * during a scan and reset to 0 after use.
     */
    private static int myself = 0;
    /**
     * Key used for the AppCache lookup in TasksHandler.
     */
    private String faceImageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_rank);

        setHandler(new TasksHandler(this));
        setTopBarTitle("排名");
        this.setDrawerLayoutView(R.id.drawer_layout_rank, R.id.left_drawer_rank);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen reloads the list.
        this.doTaskAsync(1009, "/customer/customerList");
    }


    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1009:
                try {
                    ArrayList<Customer> rankList = (ArrayList<Customer>) message.getResultList("Customer");
                    // dataToList pulls only these two fields from each Customer.
                    String[] from = {"id", "userpoint"};
                    Log.i("BT", AppUtil.dataToList(rankList, from).toString());
                    List<? extends Map<String, ?>> ranks = AppUtil.dataToList(rankList, from);
                    ArrayList<RankItem> rankItemArrayList = new ArrayList<RankItem>();

                    for (Map<String, ?> rankdata : ranks) {
                        RankItem rankItem = new RankItem(rankdata.get("userpoint").toString(), rankdata.get("id").toString());
                        rankItemArrayList.add(rankItem);
                        //设置了名次
                        if (rankdata.get("id").toString().equals(Customer.getInstance().getId())) {
                            myself = 1;
                        }
                    }
                    RankItem rankItem = new RankItem(Customer.getInstance().getUserpoint(), Customer.getInstance().getId());
                    // Example: the list holds ids 3 and 5 and the signed-in id is 7, so myself
                    // stays 0 and a row for 7 with its own points is appended last. If 5 were
                    // signed in, no row is added and the flag is reset.
                    if (myself == 0) {
                        rankItemArrayList.add(rankItem);
                    } else {
                        myself = 0;
                    }


                    RankItemAdapter adapter = new RankItemAdapter(this, R.layout.rank_list_item, rankItemArrayList);
                    // The ListView is looked up again each time a result arrives.
                    ListView mRankList = (ListView) findViewById(R.id.rank_list);
                    mRankList.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(e.getMessage());
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onNetworkError(int taskId) {
        super.onNetworkError(taskId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.exitBy2Click();
        }
        return false;
    }

    private class TasksHandler extends BaseHandler {
        public TasksHandler(BaseUi ui) {
            super(ui);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    // Message 5 shows the image cached under faceImageUrl in faceImage; any
                    // exception becomes a toast.
                    case 5:
                        Bitmap face = AppCache.getImage(faceImageUrl);
                        faceImage.setImageBitmap(face);
                }

            } catch (Exception e) {
                e.printStackTrace();
                ui.toast(e.getMessage());
            }
        }
    }
}
