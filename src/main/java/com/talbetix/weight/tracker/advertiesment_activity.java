/*
 * Shows a full-screen ad image for a set time and then moves on to main_activity. onCreate picks
 * the bitmap and link from the intent extras, posts an impression record and starts a timer
 * thread. The timer, a tap on the close views, and coming back from a tapped link each lead to
 * main_activity. The adClosed and adClicked flags are written by onClick and read by the timer and
 * onResume, so the timer does not open main_activity a second time. When there is no bitmap, the
 * screen is skipped at once and nothing is logged.
 */
package com.talbetix.weight.tracker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.AppController;
import com.talbetix.weight.tracker.app.LocaleHelper;
import com.talbetix.weight.tracker.database.AppUtilDAO;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class advertiesment_activity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = advertiesment_activity.class.getSimpleName();
    ImageView imgmain;
    LinearLayout linearLayout;
    TextView txtClose;
    /**
     * Holds the link that an image tap opens; it stays empty when no ad was set up, and onClick
     * ignores both the empty value and NA.
     */
    String navurl = "";
    /**
     * Both flags are written and read only on the UI thread (onClick, onResume and the timer's
     * runOnUiThread block), so the timer sees any tap made before it fires.
     */
    boolean adClosed = false;
    boolean adClicked = false;
    AppUtilDAO appDAO = null;
    String IMAGE_URL, NAVI_URL;
    String email, hash;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through LocaleHelper.setLocale with AppConfig.LANGUAGE_CODE, so
        // every resource this screen loads comes from the returned context.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertiesment_layout);
        getSupportActionBar().hide();

        imgmain = (ImageView) findViewById(R.id.imageview_main);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        txtClose = (TextView) findViewById(R.id.txtClose);

        appDAO = new AppUtilDAO(this);

        imgmain.setOnClickListener(this);
        linearLayout.setOnClickListener(this);
        txtClose.setOnClickListener(this);


        // Waits the configured timeout in milliseconds on this worker thread. It then opens the
        // main screen on the UI thread, where the taps set the flags, unless the user has already
        // closed the ad or opened its link.
        final Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // sleeping for timeout value
                    int timeout = GetTimeout();
                    sleep(timeout);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!adClosed && !adClicked) {
                                Intent mainIntent = new Intent(getBaseContext(), main_activity.class);

                                advertiesment_activity.this.startActivity(mainIntent);
                                finish();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        Bundle extras = getIntent().getExtras();
        // Without extras the method stops here: the timer never starts, and the screen stays until
        // the user taps the close views.
        if (extras == null) {
            return;
        }
        IMAGE_URL = extras.getString("IMAGE_URL");
        NAVI_URL = extras.getString("NAVI_URL");

        email = extras.getString("EMAIL");
        hash = extras.getString("HASH");


        Bitmap bmp;
        // When IMAGE_URL equals AppConfig.MAIN_AD_IMAGE_URL, the bitmap and link come from
        // AppConfig; otherwise the bitmap comes from appDAO.GetBitmap with the language code and
        // 1, and the link comes from the NAVI_URL extra.
        if (IMAGE_URL.equals(AppConfig.MAIN_AD_IMAGE_URL)) {
            // getBytes returns null only for a null bitmap, so this and the matching check in the
            // other branch are null tests; with no bitmap, main_activity opens at once.
            if (getBytes(AppConfig.MAIN_AD_IMAGE) != null) {
                bmp = AppConfig.MAIN_AD_IMAGE;
                imgmain.setImageBitmap(bmp);
                navurl = AppConfig.MAIN_AD_NAV_URL;
                //Log Results

                LogAdvertisement("I", IMAGE_URL, navurl);
                t.start();
            } else {
                startActivity(new Intent(getBaseContext(), main_activity.class));
                finish();
            }
        } else {
            bmp = appDAO.GetBitmap(AppConfig.LANGUAGE_CODE, 1);

            if (getBytes(bmp) != null) {
                imgmain.setImageBitmap(bmp);
                navurl = NAVI_URL;

                //Log Results

                LogAdvertisement("I", IMAGE_URL, navurl);

                t.start();
            } else {
                startActivity(new Intent(getBaseContext(), main_activity.class));
                finish();
            }
        }


    }

    /**
     * Encodes the bitmap as PNG into memory and returns the bytes, or returns null for a null
     * bitmap; onCreate uses the result only to test for null.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if(bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return stream.toByteArray();
        }
        else
            return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a tapped link has opened another app, the timer's check fails, so returning to this
        // screen is what moves on to main_activity.
        if (adClicked) {
            LoadMainActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private int GetTimeout() {
        // Reads the display time in milliseconds under TIMEOUT in the default shared preferences,
        // and falls back to 5000, which is five seconds.
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("TIMEOUT", 5000);
    }

    @Override
    public void onClick(View v) {
        if (v == imgmain) {

            // Only a non-empty link other than NA counts as a click; adClicked is set before
            // startActivity, so a timer firing meanwhile does not also launch main_activity.
            if (!navurl.equals("NA") && navurl.length() > 0) {
                adClicked = true;
                LogAdvertisement("C", IMAGE_URL, navurl);
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navurl));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    // Nothing opened the link, so the timer goes on to the main screen.
                    adClicked = false;
                }
            }
        } else if (v == linearLayout || v == txtClose) {
            // Setting adClosed stops the pending timer from starting main_activity again after
            // this call has already done so.
            adClosed = true;
            LoadMainActivity();
        }
    }

    private void LoadMainActivity() {
        startActivity(new Intent(getBaseContext(), main_activity.class));
        finish();
    }

    private void LogAdvertisement(final String action, final String imageURL, final String navURL) {
        // Posts one record per impression or click to AppConfig.URL_GET_INFO and ignores both the
        // response and any error, so logging never changes what the screen does.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("email", email);
                params.put("hash", hash);

                if (action.equals("I"))
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                else
                    params.put("tag", "ADVERTISEMENT_CLICK");


                params.put("ad_unit", String.valueOf(1));

                // A null or empty URL is sent as NA, so every request carries both keys.
                if (imageURL != null && imageURL.length() > 0)
                    params.put("imageURL", imageURL);
                else
                    params.put("imageURL", "NA");

                if (navURL != null && navURL.length() > 0)
                    params.put("navURL", navURL);
                else
                    params.put("navURL", "NA");

                return params;
            }

        };


        int socketTimeout = 8000;//8 seconds
        // Allows one retry; with a backoff multiplier of 1, Volley doubles the 8000 ms timeout to
        // 16000 ms for that retry.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        strReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "advertisement");

    }


}
