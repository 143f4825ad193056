/* Stand-in for the Android support library's FragmentPagerAdapter: gives ViewPager (stand-in) one fragment a page. */
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    public static final int POSITION_NONE = -2;
    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public int getItemPosition(Object object) {
        return -1;
    }

    /**
     * Adds the page's fragment to the container; its view becomes the container's next child.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        // Always calls getItem; the library first reuses a fragment found by tag.
        Fragment fragment = getItem(position);
        manager.beginTransaction().add(container.getId(), fragment, "android:switcher:" + container.getId() + ":" + position).commitAllowingStateLoss();
        return fragment;
    }
}
