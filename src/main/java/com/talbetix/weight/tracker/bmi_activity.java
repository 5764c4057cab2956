/*
 * Shows a back button and the BMI explanation, which is an HTML string resource rendered in a
 * WebView. The WebView stays invisible until its page finishes loading, keeps tapped links inside
 * itself and ignores long presses, and the back icon closes the screen.
 */
package com.talbetix.weight.tracker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.LocaleHelper;

public class bmi_activity extends AppCompatActivity implements View.OnClickListener {
    ImageView imgback, imgicon;
    TextView txtTitle;
    WebView webView;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bmi_layout);
        getSupportActionBar().hide();


        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.setting_bmi));

        imgicon = (ImageView) findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.icon_bmi);

        imgback = (ImageView) findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        // Hidden here and shown by onPageFinished, so the view appears only once the HTML has
        // loaded.
        webView.setVisibility(View.INVISIBLE);
        webView.setLongClickable(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading (WebView webView, String url){
                // Loading the URL in this same view and returning true keeps every link inside the
                // WebView instead of handing it to another app.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished (WebView view, String url){
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {

            }
        });


        // The HTML comes from the settings_bmi_description string and is loaded with no base URL
        // and UTF-8 encoding.
        webView.loadDataWithBaseURL(null, getResources().getString(R.string.settings_bmi_description), "text/html", "utf-8", null);

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, and together with
                // setLongClickable(false) this stops the WebView's own long-press handling from
                // running.
                return true;
            }
        });
        webView.setLongClickable(false);
    }

    @Override
    public void onClick(View v) {
        if(v == imgback)
            finish();
    }
}
