package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;

import com.loopeer.android.apps.lreader.api.transforms.AppVersion;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

public class ServiceUtils {
    public static final String API_ENDPOINT = "http://dps.reader.example/api";

    private static Picasso sPicasso;

    /**
     * One Picasso shared by the whole app, so its memory cache is shared too.
     */
    public static Picasso getPicasso(Context context) {
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return sPicasso;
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
            mRestAdapter = new RestAdapter.Builder().setEndpoint(endpoint).build();
        }

        public UpdateService updateService() {
            return mRestAdapter.create(UpdateService.class);
        }

        public NewUpdateService newUpdateService() {
            return mRestAdapter.create(NewUpdateService.class);
        }
    }

    public interface UpdateService {
        @GET("/app/version")
        void getAppVersion(@Query("apptype") String appType, @Query("deviceid") String deviceId,
                           @Query("appname") String appName, Callback<AppVersion> callback);
    }

    public interface NewUpdateService {
        @GET("/app/version")
        void getAppVersion(@Query("token") String token, Callback<AppVersion> callback);
    }
}
