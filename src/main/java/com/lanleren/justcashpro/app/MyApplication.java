/*
 * Creates the process-wide helpers once in onCreate and hands them out through getInstance(): the
 * session store, the local database, and a Universal Image Loader set up with shared display
 * options. Every screen sends its network calls through addToRequestQueue, which tags each request
 * and adds it to one Volley queue. That queue is built on first use, and its HTTP stack can send
 * every URL to another server. handleVolleyError turns a failed request into a long toast.
 * getInstance() returns null until onCreate has run, so callers depend on the Application being
 * created first.
 */
package com.lanleren.justcashpro.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.lanleren.justcashpro.R;
import com.lanleren.justcashpro.helper.SQLiteDb;
import com.lanleren.justcashpro.helper.SessionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Holds the app-wide objects: the session, the local database, the image loader and the Volley
 * queue. When the system property justcashpro.server holds a base address (e.g.
 * http://127.0.0.1:8123), every request's scheme, host and port are replaced by it; path and
 * query stay as written.
 */
public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();
    public static final String SERVER_PROPERTY = "justcashpro.server";

    private static MyApplication mInstance;

    private RequestQueue mRequestQueue;
    private SessionManager sessionManager;
    private SQLiteDb sqLiteDb;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on getInstance() returns this object; before this assignment it returns null.
        mInstance = this;
        sessionManager = new SessionManager(this);
        sqLiteDb = new SQLiteDb(this);

        // These options also become the loader's defaults. A display call without its own options
        // therefore shows the logo for an empty URI or a failure, fades in over 300 ms and decodes
        // to RGB_565, which uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.logo)
                .showImageOnFail(R.drawable.logo)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();
        // The loader is a library-wide singleton, and init must run before any image is displayed
        // through it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public SQLiteDb getSqLiteDb() {
        return sqLiteDb;
    }

    public ImageLoader getLoader() {
        return imageLoader;
    }

    public DisplayImageOptions getOptions() {
        return options;
    }

    private RequestQueue getRequestQueue() {
        // The queue is built on first use, not in onCreate, and the same queue is reused for every
        // later request.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    String server = System.getProperty(SERVER_PROPERTY);
                    if (TextUtils.isEmpty(server)) {
                        return originalUrl;
                    }
                    Uri base = Uri.parse(server);
                    return Uri.parse(originalUrl).buildUpon()
                            .scheme(base.getScheme())
                            .encodedAuthority(base.getEncodedAuthority())
                            .build().toString();
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries some tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    public void handleVolleyError(VolleyError error) {
        // Timeouts and missing connections share the TimeOutError string. Every other failure,
        // including error responses from the server, gets the fixed generic text.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(), getString(R.string.TimeOutError), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
        }
    }
}
