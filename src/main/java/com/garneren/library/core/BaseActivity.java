/*
 * Base activity that fixes a start-up order: onCreate calls initData, then initView, then
 * loadData. It lets subclasses get activity results and permission results through per-request
 * listener objects instead of overriding the callbacks. Each request gets an incrementing code and
 * its listener is stored in a map under that code; the matching result callback removes the
 * listener and invokes it, so each one runs at most once. It also sets up a toolbar with a
 * separate title TextView, chosen by a mode constant.
 */
package com.garneren.library.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garneren.library.R;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Modes for initToolbar: MODE_BACK adds a back icon wired to onBackOnclick and MODE_NONE skips
     * toolbar setup entirely. MODE_NONE_ICON clears the navigation icon, and MODE_NORMAL leaves
     * the icon as the layout defines it.
     */
    public static final int MODE_BACK = 0;
    public static final int MODE_NONE = 1;
    public static final int MODE_NORMAL = 2;
    public static final int MODE_NONE_ICON = 3;


    /**
     * 标题栏
     */
    protected Toolbar toolbar;
    protected TextView toolbarTitle;
    private Map<Integer, OnPermissionRequestListener> mOnPermissionListeners;//权限请求监听集合
    private Map<Integer, OnActivityRequestListener> mOnActivityRequestListeners;//活动请求结果监听集合
    /**
     * Incremented before each use, so codes handed out by requestPermissions start at 1.
     */
    private int permissionRequestCode = 0;//当前积累请求的权限值
    /**
     * Kept within 1..0xFFFF by requestActivityResult.
     */
    private int activityRequestCode = 0;//当前积累请求的结果值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The maps exist before initData runs, so subclasses may issue requests from initData.
        mOnPermissionListeners = new HashMap<>();
        mOnActivityRequestListeners = new HashMap<>();
        initData(savedInstanceState);
        initView();
        loadData();
    }

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 加载数据
     */
    protected abstract void loadData();

    /**
     * @param mode 0 标示返回，1标示无，3标示无导航图标
     */
    protected void initToolbar(int title, int menuId, int mode) {
        // Resolves the string resource and delegates to the String overload.
        initToolbar(getResources().getString(title), menuId, mode);
    }

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Called by the MODE_BACK navigation icon; overriding it changes what the back icon does.
     */
    public void onBackOnclick() {
        finish();
    }
    protected void initToolbar(String title, int menuId, int mode) {

        // Returning here leaves toolbar null, which makes later setMenu calls do nothing.
        if (mode == MODE_NONE) {
            return;
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The Toolbar's own title is blanked because the title is shown in the separate
        // toolbar_title TextView.
        toolbar.setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        if (mode == MODE_BACK) {
            toolbar.setNavigationIcon(R.mipmap.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackOnclick();
                }
            });
        }

        if (mode == MODE_NONE_ICON) {
            toolbar.setNavigationIcon(null);
        }
        setUpTitle(title);
        setMenu(menuId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes above 0xFFFF were not issued by requestActivityResult, which stays within 16 bits.
        // They go to the superclass, since the support library uses the upper bits for fragment
        // requests.
        if (requestCode > 0xFFFF) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // remove rather than get, so a listener is dropped once its result arrives; a result
            // with no stored listener is ignored.
            OnActivityRequestListener onActivityRequestListener = mOnActivityRequestListeners.remove(requestCode);
            if (onActivityRequestListener != null) {
                // Any result code other than RESULT_OK, custom codes included, is treated as
                // cancel and passed along with the data.
                if (resultCode == RESULT_OK) {
                    onActivityRequestListener.onResultOk(data);
                } else {
                    onActivityRequestListener.onResultCancel(data);
                }
            }
        }
    }

    /**
     * 监听活动请求结果
     */
    public final void requestActivityResult(Intent intent, OnActivityRequestListener onActivityRequestListener) {
        // Example: at 0xFFFF the counter resets to 0 and then becomes 1, so codes cycle through
        // 1..0xFFFF and match the range onActivityResult handles itself.
        if (activityRequestCode < 0xFFFF) {
            activityRequestCode++;
        } else {
            activityRequestCode = 0;
            activityRequestCode++;
        }
        // A null listener still starts the activity; its result is then ignored.
        if (onActivityRequestListener != null) {
            mOnActivityRequestListeners.put(activityRequestCode, onActivityRequestListener);
        }
        startActivityForResult(intent, activityRequestCode);

    }

    /**
     * 权限请求结果
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Removed before the loop, so the listener is either called once below or handed to the
        // retry callback on the settings path.
        final OnPermissionRequestListener listener = mOnPermissionListeners.remove(requestCode);
        for (int i = 0; i < grantResults.length; i++) {
            // Once the user has chosen not to be asked again, the app settings page opens and the
            // request repeats when the user returns from it.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                if (!showRationale && requestCode == 0) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    // The settings page is started for a result. Any return that is not RESULT_OK
                    // reaches onResultCancel through ActivityRequestAdapter and repeats the
                    // request with the same listener and permissions under a new code.
                    requestActivityResult(intent, new ActivityRequestAdapter() {
                        @Override
                        public void onResultCancel() {
                            requestPermissions(listener, permissions);
                        }
                    });
                    return;
                }
            }

        }
        // If no listener is stored for this code, the result is dropped.
        if (listener != null) {
            listener.onResult(permissions, grantResults);
        }
    }

    /**
     * 请求权限
     *
     * @param onPermissionListener 请求结果监听
     * @param permissions          请求权限（可多个）
     */
    public final void requestPermissions(OnPermissionRequestListener onPermissionListener, String... permissions) {
        // The listener is stored under the new code before the system dialog is shown, so the
        // answer can find it.
        permissionRequestCode++;
        mOnPermissionListeners.put(permissionRequestCode, onPermissionListener);
        requestPermission(permissions, permissionRequestCode);
    }

    /**
     * 请求权限
     *
     * @param permissions 权限字符
     */
    private void requestPermission(String[] permissions, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
    }

    /**
     * 设置右边按钮
     *
     * @param menu 对应资源
     */
    protected void setMenu(int menu) {
        // If initToolbar never found a toolbar, there is nothing to change.
        if (toolbar == null) return;
        // Clearing first keeps repeated calls from stacking menus; a menu id of 0 or less leaves
        // the menu empty.
        toolbar.getMenu().clear();
        if (menu <= 0) {
            return;
        }
        toolbar.inflateMenu(menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns false for every item, so this listener consumes no clicks.
                return false;
            }
        });
    }

    /**
     * 修改标题
     */
    protected void setUpTitle(String title) {
        // Looked up lazily, so the title can be set even when initToolbar never ran or returned
        // early for MODE_NONE.
        if (null == toolbarTitle) {
            toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        }
        toolbarTitle.setText(title);
    }

    /**
     * 设置状态的透明度
     */
    protected void setTranslucentStatus() {
        Window window = getWindow();
        // The mask equals the flag, so only FLAG_TRANSLUCENT_STATUS is turned on and no other
        // window flag changes.
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
