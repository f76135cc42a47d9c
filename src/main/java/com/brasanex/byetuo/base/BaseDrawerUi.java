/*
 * Gives every screen that extends it the same side menu. setDrawerLayoutView looks the views up in
 * the current content view, so it must come after setContentView. It fills the list with one
 * DrawerItem per SCREENS entry, sends row clicks to selectItem, and makes the top bar's left image
 * open the drawer.
 */
package com.brasanex.byetuo.base;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brasanex.byetuo.Adapter.DrawerItem;
import com.brasanex.byetuo.Adapter.DrawerItemAdapter;
import com.brasanex.byetuo.R;
import com.brasanex.byetuo.ui.UiAbout;
import com.brasanex.byetuo.ui.UiData;
import com.brasanex.byetuo.ui.UiInfo;
import com.brasanex.byetuo.ui.UiRanks;
import com.brasanex.byetuo.ui.UiSetting;
import com.brasanex.byetuo.ui.UiTasks;

import java.util.ArrayList;

/**
 * A screen with the side menu. Its rows, in DrawerItemAdapter's order: 0 the profile header, 1
 * tasks, 2 statistics, 3 profile, 4 ranking, 5 settings, 6 about. The top bar's left image opens it.
 */
public class BaseDrawerUi extends BaseUi {

	/**
	 * Indexed by row position: entry i is the screen that row i opens, so this order must match
	 * the adapter's rows. Rows 0 and 3 both open UiInfo.
	 */
	private static final Class<?>[] SCREENS = { UiInfo.class, UiTasks.class, UiData.class,
			UiInfo.class, UiRanks.class, UiSetting.class, UiAbout.class };

	private DrawerLayout mDrawerLayout;

	private ListView mDrawerList;

	/**
	 * Both ids come from the subclass's own layout, so each screen passes the ids of its own
	 * drawer and list.
	 */
	public void setDrawerLayoutView(int drawerLayoutId, int drawerListId) {
		mDrawerLayout = (DrawerLayout) findViewById(drawerLayoutId);
		mDrawerList = (ListView) findViewById(drawerListId);
		ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
		for (Class<?> screen : SCREENS) {
			items.add(new DrawerItem(screen));
		}
		mDrawerList.setAdapter(new DrawerItemAdapter(this, R.layout.drawer_list_item_task, items));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		findViewById(R.id.topbar_cancel_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(mDrawerList);
			}
		});
	}

	/**
	 * Closes the drawer, then starts the screen held by that row's DrawerItem. The position must
	 * therefore be a row the adapter holds.
	 */
	public void selectItem(int position) {
		mDrawerLayout.closeDrawer(mDrawerList);
		forward(((DrawerItem) mDrawerList.getItemAtPosition(position)).getUi());
	}
}
