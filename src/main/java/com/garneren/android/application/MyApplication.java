/*
 * Sets up process-wide services once when the application starts. onCreate stores the installed
 * version name in a static field and starts the JPush client with debug output off. It then builds
 * one global ImageLoader configuration whose default options every display call inherits. Last, it
 * turns WebView remote debugging on only for debuggable builds.
 */
package com.garneren.android.application;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.garneren.android.R;
import com.garneren.android.model.UserEntity;
import com.garneren.library.core.BaseApplication;
import com.garneren.library.utils.ApkUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class MyApplication extends BaseApplication {
    public static final String HOST_APP = "https://app.example";
    public static final String HOST_HTML = "https://app.example";
    public static final String HOST_REDENVELOP = "https://envelope.example";
    public static final String HOST_MALL = "http://mall.example";

    public static final String PHONE = "400-000-0000";
    public static final String EMAIL = "service@company.example";
    public static final String NET = "http://www.company.example";
    /**
     * Static so any class can read it once onCreate has run; it is null before then.
     */
    public static String curVerName;
    public UserEntity userEntity;
    @Override
    public void onCreate() {
        super.onCreate();
        curVerName = ApkUtil.findVersionNameByName(this, "com.garneren.android");
        //极光推送
        JPushInterface.init(this);     		// 初始化 JPush
        JPushInterface.setDebugMode(false);
        //加载图片异步
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.nb_bg)
                .showImageForEmptyUri(R.mipmap.nb_bg)
                .showImageOnFail(R.mipmap.nb_bg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The default options above show nb_bg while loading, for empty URIs and on failure, and
        // decode as RGB_565 at 2 bytes per pixel. Thread priority is NORM_PRIORITY - 2, that is 5
        // - 2 = 3. There are five download threads, MD5 hashes of image URIs as cache file names,
        // and 5 * 1000 ms connect and read timeouts. LIFO serves the most recently requested image
        // first, and memory keeps one decoded size per URI.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .threadPoolSize(5)
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 5 * 1000))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // ImageLoader display calls need this init first; MerChantFragment's pause and resume act
        // on this same singleton.
        ImageLoader.getInstance().init(configuration);

        // FLAG_DEBUGGABLE is set only in debuggable builds, so other builds keep WebView remote
        // debugging off.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
