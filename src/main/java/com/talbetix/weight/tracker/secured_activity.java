/*
 * Runs behind a splash layout. It reads EMAIL, HASH and CONNECT from the launching intent, posts
 * them to AppConfig.URL_GET_INFO through the shared Volley queue, and acts on the JSON reply. A
 * failed reply opens the unauthorized screen with the server's reason. A successful one stores
 * account flags in the default preferences and ad and referral settings in AppConfig's static
 * fields, may replace the local entries, and then LoadNextActivity picks the next screen. Every
 * outcome finishes this activity, including network and JSON errors, which only show a toast
 * first.
 */
package com.talbetix.weight.tracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.AppController;
import com.talbetix.weight.tracker.app.LocaleHelper;
import com.talbetix.weight.tracker.database.AppUtilDAO;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authenticates the stored account (EMAIL, HASH) with the server and routes to the unauthorized,
 * advertisement or main screen. With CONNECT the server's entries replace the local ones.
 */
public class secured_activity extends AppCompatActivity {

    private static final String TAG = secured_activity.class.getSimpleName();
    /**
     * Kept as fields so that getParams, which Volley calls later when it builds the body, and
     * LoadAdvertisementActivity can both read them.
     */
    String email, hash;
    boolean connect;
    AppUtilDAO appDAO;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language is applied before any resources are loaded, so the splash layout and the
        // toasts use it.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        getSupportActionBar().hide();

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so this screen must be started
        // with them. A missing CONNECT reads as false.
        email = extras.getString("EMAIL");
        hash = extras.getString("HASH");
        connect = extras.getBoolean("CONNECT");

        appDAO = new AppUtilDAO(this);
        Authenticate();
    }

    private void Authenticate() {

        StringRequest request = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d(TAG, "Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);

                    // If "success" is false, the server's integer reason is passed on as
                    // REASON_DB. If "reason" is missing, getInt throws and the catch below handles
                    // it.
                    if (!jObj.getBoolean("success")) {
                        Intent intent = new Intent(getBaseContext(), unauthorized_activity.class);
                        intent.putExtra("REASON_DB", jObj.getInt("reason"));
                        startActivity(intent);
                        finish();
                        return;
                    }

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putBoolean("PREMIUM", jObj.getBoolean("premium"));
                    editor.putBoolean("PURCHASED", jObj.getBoolean("purchased"));
                    editor.putBoolean("SYNC", jObj.getBoolean("sync"));
                    editor.putBoolean("ADMOB_FULL", jObj.getBoolean("admob_full"));
                    editor.putInt("TIMEOUT", jObj.getInt("timeout"));
                    // commit writes synchronously, so the following screens read these values.
                    editor.commit();

                    // A missing key throws JSONException. Fields not yet assigned then keep their
                    // previous values, the preferences committed above stay, and the catch ends
                    // with an error toast.
                    AppConfig.DISCOUNT = jObj.getInt("discount");
                    AppConfig.PURCHASE_IAP = jObj.getString("purchase_iap");
                    AppConfig.REFERRAL_PROGRAM = jObj.getBoolean("referral_program");
                    AppConfig.REFERRER_COUNT = jObj.getInt("referrer_count");
                    AppConfig.SHARE_LINK = jObj.getString("share_link");
                    AppConfig.MAIN_AD_IMAGE_URL = jObj.getString("main_ad_image_url");
                    AppConfig.MAIN_AD_NAV_URL = jObj.getString("main_ad_nav_url");
                    AppConfig.BOTTOM_AD_IMAGE_URL = jObj.getString("bottom_ad_image_url");
                    AppConfig.BOTTOM_AD_NAV_URL = jObj.getString("bottom_ad_nav_url");
                    AppConfig.MORE_AD_IMAGE_URL = jObj.getString("more_ad_image_url");
                    AppConfig.MORE_AD_NAV_URL = jObj.getString("more_ad_nav_url");

                    // A fresh registration takes the server's entries in place of the local ones.
                    if (connect) {
                        // The array is fetched before ClearContent, so a reply without "logs"
                        // leaves local entries untouched. A bad entry partway through the loop
                        // leaves only the entries inserted before it.
                        JSONArray logs = jObj.getJSONArray("logs");
                        appDAO.ClearContent();
                        for (int i = 0; i < logs.length(); i++) {
                            JSONObject log = logs.getJSONObject(i);
                            appDAO.InsertData(log.getInt("year"), log.getInt("month"), log.getInt("day"),
                                    log.getInt("cm"), log.getInt("inch"), log.getDouble("kg"), log.getDouble("lbs"));
                        }
                    }

                    // "purchased" is read again from the reply, the same value just stored under
                    // PURCHASED.
                    LoadNextActivity(jObj.getBoolean("purchased"));

                } catch (JSONException e) {

                    ShowToast(R.string.error_occured);
                    finish();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Timeouts after the retries, missing connectivity and HTTP error statuses all end
                // here.
                ShowToast(R.string.check_connection);
                finish();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "AUTHENTICATE");
                params.put("email", email);
                params.put("hash", hash);
                // connect goes as the text "true" or "false".
                params.put("connect", String.valueOf(connect));
                return params;
            }

        };

        // Each attempt waits 8000 ms at first. With Volley's default of one retry and a backoff
        // multiplier of 1, the timeout grows by 8000 × 1, so the retry waits 16000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(8000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets the queue cancel this request with cancelAll("authenticate").
        AppController.getInstance().addToRequestQueue(request, "authenticate");
    }

    /**
     * Purchased accounts see no ads. Otherwise the server's main ad comes first, then the stored
     * page-1 ad for the current language, and with neither the main screen opens.
     */
    private void LoadNextActivity(boolean purchased) {

        if (purchased) {
            LoadMainActivity();
        } else if (!AppConfig.MAIN_AD_IMAGE_URL.equals("NA")) {
            // Copied into a final local so the anonymous thread and the runnable can use it, and
            // both see the same URL.
            final String imageUrl = AppConfig.MAIN_AD_IMAGE_URL;
            // The download runs off the main thread, because Android throws
            // NetworkOnMainThreadException for network input on it.
            new Thread() {
                public void run() {
                    Bitmap bmp = null;
                    try {
                        bmp = BitmapFactory.decodeStream(new URL(imageUrl).openStream());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed download leaves no image, and the ad screen then opens main.
                    AppConfig.MAIN_AD_IMAGE = bmp;
                    // The next screen is started back on the UI thread once the bitmap is stored.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadAdvertisementActivity(imageUrl, AppConfig.MAIN_AD_NAV_URL);
                        }
                    });
                }
            }.start();
        } else if (!appDAO.GetImageUrl(AppConfig.LANGUAGE_CODE, 1).equals("NA")) {
            LoadAdvertisementActivity(appDAO.GetImageUrl(AppConfig.LANGUAGE_CODE, 1),
                    appDAO.GetNavUrl(AppConfig.LANGUAGE_CODE, 1));
        } else {
            LoadMainActivity();
        }
    }

    private void LoadAdvertisementActivity(String imageUrl, String navUrl) {
        // Here or in LoadMainActivity, every branch of LoadNextActivity ends with finish, so the
        // splash is not left on the back stack.
        Intent intent = new Intent(getBaseContext(), advertiesment_activity.class);
        intent.putExtra("IMAGE_URL", imageUrl);
        intent.putExtra("NAVI_URL", navUrl);
        intent.putExtra("EMAIL", email);
        intent.putExtra("HASH", hash);
        startActivity(intent);
        finish();
    }

    private void LoadMainActivity() {
        startActivity(new Intent(getBaseContext(), main_activity.class));
        finish();
    }

    private void ShowToast(int resId) {
        // getBaseContext is the context set up with the language in attachBaseContext.
        Toast.makeText(getBaseContext(), getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }
}
