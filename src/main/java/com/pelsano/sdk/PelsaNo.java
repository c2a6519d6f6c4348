/*
 * Reports app launches and deep-link conversions to a remote endpoint. setup stores a context and
 * an app key in static fields that every other call reads. launch and sendConversion do nothing
 * until setup has received a non-null context and a non-empty key. launch opens a web URL for the
 * key once, guarded by a stored flag. For conversions, sendConversion takes a session from a VIEW
 * intent, AdvertiseID fetches the advertising ID off the UI thread, and AsyncPost posts the
 * session, the ID and the key as form data on a separate thread.
 */
package com.pelsano.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PelsaNo {

    /**
     * Gate checked by launch and sendConversion; only setup sets it.
     */
    private static boolean mIsSetup = false;
    private static final boolean debug = true;

    private static Context mContext = null;
    private static String mAppKey = "";

    private static final String PREFERENCE_KEY = "pelsano";
    private static final String PREFERENCE_LAUNCHED_KEY = "launched";

    private static final String RECEIVE_SESSION_KEY = "pelsano";
    private static final String IDFA = "idfa";
    private static final String APP_KEY = "app_key";
    private static final String SEND_SESSION_KEY = "k";

    private static final String StrUrlToApp = "https://conversion.example/toapp/";
    private static final String StrUrlConv = "https://conversion.example/conv.php";


    public static void setup(Context context, String appKey) {
        mContext = context;
        mAppKey = appKey;

        // 設定状態
        mIsSetup = (context != null && !appKey.isEmpty());
    }

    public static void launch() {
        if(!mIsSetup) return;

        SharedPreferences pref = mContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        if (pref == null) return;

        // launched flag
        boolean launched = pref.getBoolean(PREFERENCE_LAUNCHED_KEY, false);
        if (!launched) {
            // The flag is written before the URL is opened, so while the preference is kept the
            // URL is tried only once, even if no activity can handle it.
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(PREFERENCE_LAUNCHED_KEY, true);
            editor.apply();

            jumpToURL(StrUrlToApp + mAppKey);
        }
    }

    public static void sendConversion(Intent intent) {
        if(!mIsSetup) return;

        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {

            Uri data = intent.getData();
            if (data != null) {
                // The session comes from the "pelsano" query parameter of the VIEW intent's data
                // URI. Without it, nothing is sent.
                String session = data.getQueryParameter(RECEIVE_SESSION_KEY);
                if (session != null && !session.isEmpty())
                    new AdvertiseID(session).execute();
            }
        }
    }

    private static void jumpToURL(String strUrl) {
        Uri uri = Uri.parse(strUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // Starts the VIEW intent only if some activity resolves it; any exception during the
            // lookup or the start is printed and ignored.
            List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, 0);
            if (!list.isEmpty()) {
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats params as alternating keys and values and joins them into key=value pairs separated
     * by '&', without encoding. For example, getQuery("k","s1","idfa","x") gives "k=s1&idfa=x",
     * and an unpaired last element is dropped.
     */
    private static String getQuery(String... params) {
        String ret = "";
        for (int i = 0, imax = params.length / 2; i < imax ; i++) {
            if (i > 0) ret += "&";
            ret += params[i * 2 + 0] + "="  +  params[i * 2 + 1];
        }
        return ret;
    }

    private static class AsyncPost implements Runnable {

        private String strUrl;
        private String param;

        public AsyncPost(String strUrl, String param) {
            this.strUrl = strUrl;
            this.param = param;
        }

        @Override
        public void run () {
            doInBackground();
        }

        private void doInBackground() {
            post();
        }

        private void post() {
            HttpURLConnection connection = null;
            URL url = null;

            // An invalid URL ends the post silently.
            try{
                url = new URL(strUrl);
            }catch(MalformedURLException e){
                return;
            }

            try {

                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                connection.setDoOutput(true);

                OutputStreamWriter writer;
                // Getting the output stream opens the connection, so connect() afterwards has no
                // further effect; getResponseCode then waits for the server's reply. Failures are
                // swallowed, and the connection is closed in finally whenever one was opened.
                writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(param);
                writer.flush();
                writer.close();

                connection.connect();

                connection.getResponseCode();
            } catch (Exception e) {

            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private static class AdvertiseID extends AsyncTask<Void, Void, String> {

        private String session;

        public AdvertiseID(String str) {
            session = str;
        }

        @Override
        protected String doInBackground(Void... params) {
            String idfa = "";

            try {
                // Runs on the AsyncTask background thread because the advertising ID lookup
                // blocks. When limit ad tracking is on, or the lookup throws, the ID sent is the
                // empty string.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                idfa = adInfo.isLimitAdTrackingEnabled() ? "" : adInfo.getId();
            } catch (Exception e) {

            }

            return idfa;

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. result is null only when getId returned null, and in that
            // case nothing is sent.
            if (result != null){
                // Each conversion creates its own single-thread executor, whose thread ends once the
                // post has been sent.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(
                        new AsyncPost(StrUrlConv, getQuery(SEND_SESSION_KEY, session, IDFA, result, APP_KEY, mAppKey)));
                executor.shutdown();
            }
        }
    }
}
