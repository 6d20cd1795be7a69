package navigation;

import android.app.Activity;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;

/** Fills a bottom navigation with one tab per item of a menu resource. */
public class BottomMenuInflater {

    private final Activity activity;
    private final int menuRes;

    public BottomMenuInflater(Activity activity, int menuRes) {
        this.activity = activity;
        this.menuRes = menuRes;
    }

    public void inflate(AHBottomNavigation bottomNavigation) {
        new AHBottomNavigationAdapter(activity, menuRes).setupWithBottomNavigation(bottomNavigation);
    }
}
