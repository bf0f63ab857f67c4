// Stand-in for the reading-statistics library: keeps the readings the reader reports on the device and answers the reading stats from them.
package com.root;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

public class StatisticalUtil {
    public static final int DS_ReadOfflineBook = 1;
    public static final int DS_ReadOfflineMagazine = 2;

    private static final String PREFS = "statistical";
    private static final String KEY_READINGS = "readings";

    public interface ReadDataListener {
        void getReadData(String json);
    }

    /** Records one reading: from bean.nowPageTime until now, and whether the end of the text was reached. */
    public static void onReadEnd(Context context, StatisticalBean bean, boolean finished) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray readings = new JSONArray(prefs.getString(KEY_READINGS, "[]"));
            readings.put(new JSONObject()
                    .put("guid", bean.resourceGuid != null ? bean.resourceGuid : bean.resourceName)
                    .put("event", bean.event)
                    .put("start", bean.nowPageTime)
                    .put("end", System.currentTimeMillis())
                    .put("finished", finished));
            prefs.edit().putString(KEY_READINGS, readings.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers {"code":200,"data":{"today","total","read","complete"}} on the main thread: minutes read
     * today, hours read in all, books read and books read to the end.
     */
    public static <T extends Context & ReadDataListener> void getReadData(final T listener, String username) {
        SharedPreferences prefs = listener.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long todayMs = 0, totalMs = 0;
        HashSet<String> read = new HashSet<String>(), complete = new HashSet<String>();
        String json;
        try {
            JSONArray readings = new JSONArray(prefs.getString(KEY_READINGS, "[]"));
            for (int i = 0; i < readings.length(); i++) {
                JSONObject reading = readings.getJSONObject(i);
                long start = reading.getLong("start"), end = reading.getLong("end");
                totalMs += end - start;
                todayMs += Math.max(0, end - Math.max(start, midnight.getTimeInMillis()));
                read.add(reading.getString("guid"));
                if (reading.getBoolean("finished")) {
                    complete.add(reading.getString("guid"));
                }
            }
            json = new JSONObject().put("code", 200).put("data", new JSONObject()
                    .put("today", todayMs / 60000 + "分钟")
                    .put("total", String.format(Locale.US, "%.1f小时", totalMs / 3600000f))
                    .put("read", read.size() + "本")
                    .put("complete", complete.size() + "本")).toString();
        } catch (JSONException e) {
            json = null;
        }
        final String response = json;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.getReadData(response);
            }
        });
    }
}
