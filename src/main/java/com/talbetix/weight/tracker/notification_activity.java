/*
 * Shows a notification image passed in through the launching intent's extras. Tapping the image
 * opens the attached URL in a viewer app and closes the screen, and tapping the background or the
 * close label just closes it. Views are looked up and wired only when extras are present.
 */
package com.talbetix.weight.tracker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.LocaleHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class notification_activity extends AppCompatActivity implements View.OnClickListener {

    String notiNavigateURL, notiImageURL;
    ImageView imgmain;
    LinearLayout linearLayout;
    TextView txtClose;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);
        getSupportActionBar().hide();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Both values may be null if the sender left them out. onClick and LoadImage each
            // check for that before using them.
            notiNavigateURL = extras.getString("NOTI_URL");
            notiImageURL = extras.getString("NOTI_IMAGEURL");
            imgmain = (ImageView) findViewById(R.id.imageview_main);
            linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
            txtClose = (TextView) findViewById(R.id.txtClose);
            // The image is requested here. Glide loads it asynchronously into imgmain, which must
            // already be looked up.
            LoadImage(notiImageURL);

            imgmain.setOnClickListener(this);
            linearLayout.setOnClickListener(this);
            txtClose.setOnClickListener(this);

        }
    }

    @Override
    public void onClick(View view) {

        if (view == imgmain) {
            // An image tap with no URL or an empty URL does nothing and leaves the screen open.
            if (notiNavigateURL != null && notiNavigateURL.length() > 0) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notiNavigateURL));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException anfe) {

                }
                finish();
            }
        } else if (view == linearLayout || view == txtClose) {
            finish();
        }

    }

    /**
     * Loads the image only when the string is longer than five characters. Both the disk and the
     * memory caches are skipped, so the image is fetched again on each display, with noti_loading
     * shown until it arrives.
     */
    private void LoadImage(String noti_image) {
        try {

            if (noti_image != null && noti_image.length() > 5) {
                Glide.with(getApplicationContext())
                        .load(noti_image)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.noti_loading)
                        .into(imgmain);
            }
        } catch (Exception ex) {
            // Any failure while setting up the load is logged under the "error" tag and leaves the
            // placeholder-less empty ImageView.
            Log.e("error", ex.getMessage());
        }
    }

}
