package com.brasanex.byetuo.Adapter;

/**
 * One row of the side menu: the screen that the row opens.
 */
public class DrawerItem {

    private Class<?> ui;

    public DrawerItem(Class<?> ui) {
        this.ui = ui;
    }

    public Class<?> getUi() {
        return ui;
    }
}
