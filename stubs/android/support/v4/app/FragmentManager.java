/* Stand-in for the Android support library's FragmentManager: wraps the framework's fragment manager. */
package android.support.v4.app;

import android.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the framework manager, so its transactions are the framework's FragmentTransaction, not
 * the support library's type.
 */
public class FragmentManager {
    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return manager.beginTransaction();
    }

    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (android.app.Fragment fragment : manager.getFragments()) {
            if (fragment instanceof Fragment) {
                fragments.add((Fragment) fragment);
            }
        }
        return fragments;
    }
}
