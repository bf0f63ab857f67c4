/*
 * Keeps the app-wide network objects. There is one lazily built Picasso, and the Retrofit adapters
 * share two executors: a cached thread pool for calls and a main-thread executor for callbacks.
 * AppService builds a RestAdapter for an endpoint and hands out the two version-check interfaces.
 * shutdown stops Picasso and the pool, and it marks the callback executor stopped so queued
 * answers are skipped. A later call builds everything anew.
 */
package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopeer.android.apps.lreader.api.transforms.AppVersion;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceUtils {
    /**
     * getAppService() without an endpoint uses this address.
     */
    public static final String API_ENDPOINT = "http://dps.reader.example/api";

    private static Picasso sPicasso;
    private static ExecutorService sHttpExecutor;
    private static MainThreadExecutor sCallbackExecutor;

    /**
     * One Picasso shared by the whole app, so its memory cache is shared too.
     */
    public static Picasso getPicasso(Context context) {
        if (sPicasso == null) {
            // The application context is used so the cached instance outlives any activity that
            // requested it.
            sPicasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return sPicasso;
    }

    /**
     * The process ends: the shared Picasso and the update calls' threads stop, and answers still on
     * their way are dropped; the next process builds its own.
     */
    public static synchronized void shutdown() {
        if (sPicasso != null) {
            sPicasso.shutdown();
            sPicasso = null;
        }
        if (sHttpExecutor != null) {
            // shutdownNow interrupts running calls. Setting mStopped makes callbacks already
            // posted to the main thread do nothing when they run.
            sHttpExecutor.shutdownNow();
            sCallbackExecutor.mStopped = true;
            sHttpExecutor = null;
            sCallbackExecutor = null;
        }
    }

    /** Calls run on the app's own threads; their answers come back on the main thread. */
    private static synchronized RestAdapter.Builder restAdapter() {
        // The executors are created on first use and again after a shutdown. All adapters built in
        // between share the same pair.
        if (sHttpExecutor == null) {
            sHttpExecutor = Executors.newCachedThreadPool();
            sCallbackExecutor = new MainThreadExecutor();
        }
        // Each call returns a fresh builder, so every AppService gets its own endpoint while
        // sharing the executors.
        return new RestAdapter.Builder().setExecutors(sHttpExecutor, sCallbackExecutor);
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * This flag is volatile because shutdown may set it on another thread while the main
         * thread reads it.
         */
        private volatile boolean mStopped;

        @Override
        public void execute(final Runnable command) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mStopped) {
                        command.run();
                    }
                }
            });
        }
    }

    public static AppService getAppService() {
        return new AppService(API_ENDPOINT);
    }

    public static AppService getAppService(Context context, String endpoint) {
        return new AppService(endpoint);
    }

    public static class AppService {
        private final RestAdapter mRestAdapter;

        AppService(String endpoint) {
            // The adapter is built once per AppService; each service method creates a new proxy
            // from it.
            mRestAdapter = restAdapter().setEndpoint(endpoint).build();
        }

        public UpdateService updateService() {
            return mRestAdapter.create(UpdateService.class);
        }

        public NewUpdateService newUpdateService() {
            return mRestAdapter.create(NewUpdateService.class);
        }
    }

    /**
     * Callback-style method: Retrofit runs the request on the pool and delivers the AppVersion or
     * an error on the main thread.
     */
    public interface UpdateService {
        @GET("/app/version")
        void getAppVersion(@Query("apptype") String appType, @Query("deviceid") String deviceId,
                           @Query("appname") String appName, Callback<AppVersion> callback);
    }

    /**
     * Same path as UpdateService, but it sends a single token query parameter in place of app
     * type, device id and app name.
     */
    public interface NewUpdateService {
        @GET("/app/version")
        void getAppVersion(@Query("token") String token, Callback<AppVersion> callback);
    }
}
