// Stand-in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation), served only as a
// pre-AndroidX build that clashes with AndroidX: reads a menu resource and fills a bottom bar with
// one tab per menu item.
package com.aurelhubert.ahbottomnavigation;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public class AHBottomNavigationAdapter {

    private final Menu menu;

    public AHBottomNavigationAdapter(Activity activity, int menuRes) {
        PopupMenu popupMenu = new PopupMenu(activity, new android.view.View(activity));
        menu = popupMenu.getMenu();
        activity.getMenuInflater().inflate(menuRes, menu);
    }

    public void setupWithBottomNavigation(AHBottomNavigation bottomNavigation) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            String title = item.getTitle() == null ? "" : item.getTitle().toString();
            bottomNavigation.addItem(new AHBottomNavigationItem(title, item.getIcon()));
        }
    }
}
