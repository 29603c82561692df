package com.orange.essentials.appsplus.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.orange.essentials.appsplus.api.AppsPlusApi;
import com.orange.essentials.appsplus.handler.AppsPlusReceivedAppListHandler;
import com.orange.essentials.appsplus.model.AppsPlusApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton that fetches the Apps Plus list through AppsPlusApi and hands it, parsed, to an
 * AppsPlusReceivedAppListHandler. The base URL is the system property "appsplus.baseurl" when set,
 * else SERVICE_PRODUCTION_BASE_URL; it is read by init.
 */
public class AppsPlusManager {

    private static final String TAG = AppsPlusManager.class.getName();
    private static final String BASE_URL_PROPERTY = "appsplus.baseurl";
    private static AppsPlusManager instance = null;

    public static AppsPlusManager getInstance() {
        if (instance == null) {
            instance = new AppsPlusManager();
        }
        return instance;
    }

    Context mContext;
    String mApiKey;
    AppsPlusApi mApi;

    private AppsPlusManager() {
    }

    /**
     * Each call replaces the context, the key and the service client. Replies are delivered on the
     * main thread.
     */
    public void init(Context context, String apiKey) {
        mContext = context.getApplicationContext();
        mApiKey = apiKey;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mApi = new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, AppsPlusConstants.SERVICE_PRODUCTION_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(AppsPlusApi.class);
    }

    /**
     * Fetches the list in the device's language. Without an active connected network, or before
     * init, the handler's failure call comes at once.
     */
    public void refresh(final AppsPlusReceivedAppListHandler handler) {
        if (mApi == null) {
            handler.onAppListFailure("Apps Plus is not initialised");
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            handler.onAppListFailure("No active network");
            return;
        }
        mApi.getApplications(mApiKey, Locale.getDefault().getLanguage()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Error replies may come with any HTTP status; the JSON tells them apart.
                ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                try {
                    JSONObject root = new JSONObject(body == null ? "" : body.string());
                    if (!root.has(AppsPlusConstants.AP_WS_NODE_ITEMS)) {
                        handler.onAppListFailure(root.optString(AppsPlusConstants.AP_WS_ATTR_ERR_CODE) + ": "
                                + root.optString(AppsPlusConstants.AP_WS_ATTR_ERR_MESSAGE));
                        return;
                    }
                    handler.onAppListReceived(parseSections(root.getJSONArray(AppsPlusConstants.AP_WS_NODE_ITEMS)));
                } catch (JSONException | IOException e) {
                    Log.w(TAG, "Unreadable Apps Plus reply", e);
                    handler.onAppListFailure("Unreadable reply (HTTP " + response.code() + ")");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.w(TAG, "Apps Plus service unreachable", t);
                handler.onAppListFailure(String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Each section gives an entry of its own type and description, followed by its applications.
     * "published" is read as seconds since the epoch; when missing, the creation time stays.
     */
    private static List<AppsPlusApplication> parseSections(JSONArray sections) throws JSONException {
        List<AppsPlusApplication> result = new ArrayList<AppsPlusApplication>();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            AppsPlusApplication sectionEntry = new AppsPlusApplication();
            sectionEntry.type = section.getString(AppsPlusConstants.AP_WS_ATTR_SECTION_TYPE);
            sectionEntry.desc = section.optString(AppsPlusConstants.AP_WS_ATTR_SECTION_DESCRIPTION);
            result.add(sectionEntry);

            JSONArray children = section.optJSONArray(AppsPlusConstants.AP_WS_NODE_CHILDREN);
            for (int j = 0; children != null && j < children.length(); j++) {
                JSONObject child = children.getJSONObject(j);
                AppsPlusApplication app = new AppsPlusApplication();
                app.title = child.optString(AppsPlusConstants.AP_WS_ATTR_APP_TITLE);
                app.mid = child.optString(AppsPlusConstants.AP_WS_ATTR_APP_MID);
                app.iconUrl = child.optString(AppsPlusConstants.AP_WS_ATTR_APP_ICON_URL);
                app.link = child.optString(AppsPlusConstants.AP_WS_ATTR_APP_LINK);
                if (child.has(AppsPlusConstants.AP_WS_ATTR_APP_PUBLISHED)) {
                    app.published = new Date(child.getLong(AppsPlusConstants.AP_WS_ATTR_APP_PUBLISHED) * 1000L);
                }
                app.generateDescriptionFromHtml(child.optString(AppsPlusConstants.AP_WS_ATTR_APP_DESCRIPTION));
                result.add(app);
            }
        }
        return result;
    }
}
