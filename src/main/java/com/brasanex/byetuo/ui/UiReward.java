/*
 * Reward screen with no behaviour of its own beyond BaseUi.
 */
package com.brasanex.byetuo.ui;

import com.brasanex.byetuo.base.BaseUi;

public class UiReward extends BaseUi {

}
