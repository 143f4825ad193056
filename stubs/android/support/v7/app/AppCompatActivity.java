/* Stand-in for the Android support library's AppCompatActivity: a framework Activity with the support fragment manager. */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on each call, where the library returns one instance.
        return new FragmentManager(getFragmentManager());
    }
}
