/*
 * Routes a launch either to a notification target or to the splash screen, based on the "NOTI_URL"
 * and "NOTI_IMAGEURL" extras read in onCreate. A link with no image opens in an external viewer,
 * and a link with an image goes to notification_activity. Every other case goes to
 * LoadSplashActivity, which reloads the saved language, refreshes the messaging topic
 * subscriptions and starts a dynamic-link lookup that may store a referrer in AppConfig.REFERRER.
 * Each path ends with finish(), so this activity never stays on screen.
 */
package com.talbetix.weight.tracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.LocaleHelper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;

public class dummy_activity extends AppCompatActivity
{

    private static final String TAG = dummy_activity.class.getSimpleName();

    /**
     * Both stay null when the intent has no extras, and the checks in onCreate treat null the same
     * as an empty string.
     */
    String notiNavigateURL;
    String notiImageURL;


    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Reads the static language code at attach time, before onCreate reloads it from
        // preferences, so this activity uses the value already held, and activities started
        // afterward get the reloaded one.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dummy_layout);

        //Get the bundle
        Bundle bundle = getIntent().getExtras();

        if(bundle != null)
        {
            notiNavigateURL = bundle.getString("NOTI_URL");
            notiImageURL = bundle.getString("NOTI_IMAGEURL");
        }

        if((notiNavigateURL == null || notiNavigateURL.length() == 0) && (notiImageURL == null || notiImageURL.length() == 0)) //No notification data, so go to the splash screen
        {
            // Copied into the shared static before LoadSplashActivity, which subscribes to this
            // code as a topic.
            AppConfig.LANGUAGE_CODE = GetDefaultLanguage();
            LoadSplashActivity();
        }


        else if((notiNavigateURL != null && notiNavigateURL.length() > 0) && (notiImageURL == null || notiImageURL.length() == 0)) //There is url but no image so launch a web page
        {
            // Hands the link to whatever installed app handles ACTION_VIEW for it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notiNavigateURL)));
            finish();

        }

        else if((notiNavigateURL != null && notiNavigateURL.length() > 0) && (notiImageURL != null ||  notiImageURL.length() > 0)) //There is url and image, so open the notification activity
        {
            Intent intent = new Intent(getBaseContext(), notification_activity.class);
            intent.putExtra("NOTI_URL", notiNavigateURL);
            intent.putExtra("NOTI_IMAGEURL", notiImageURL);
            startActivity(intent);
            finish();
        }

        else // Anything else just go to splash
        {
            // Reached when the link is empty but an image is present, since the first branch needs
            // both empty and the next two need a non-empty link.
            AppConfig.LANGUAGE_CODE = GetDefaultLanguage();
            LoadSplashActivity();
        }


    }


    public void LoadSplashActivity()
    {
        FirebaseMessaging.getInstance().subscribeToTopic("global"); //To make sure that some topic id is always subscribed

        //Resubscribe to the language topic
        FirebaseMessaging.getInstance().unsubscribeFromTopic("en");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("de");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("es");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("fr");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("hi");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("in");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("it");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("ja");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("pt");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("ru");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("zh");
        // Issued after the unsubscribes so the current code is requested last, even when it is one
        // of the codes just dropped.
        FirebaseMessaging.getInstance().subscribeToTopic(AppConfig.LANGUAGE_CODE);

        // The lookup runs in the background, and the splash activity is started right after this
        // call without waiting, so AppConfig.REFERRER may be set only after the splash screen is
        // up.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {


                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // The data is null when the launch intent holds no dynamic link, and then
                        // nothing is stored.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();

                            Log.e(TAG," my referlink "+deepLink.toString());

                            //The referrer is the value after the last '='
                            String originalString = deepLink.toString();

                            try
                            {
                               // Takes everything after the last '=': a link ending in code=ab12
                               // yields ab12, while a link with no '=' gives -1 + 1 = 0 and stores
                               // the whole string.
                               AppConfig.REFERRER= originalString.substring(originalString.lastIndexOf("=") + 1);
                            }
                            catch (Exception ex)
                            {
                                Log.e(TAG," error "+ex.toString());
                            }



                        }

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "getDynamicLink:onFailure", e);
                    }
                });

        startActivity(new Intent(getBaseContext(), splash_activity.class));
        // Finishing keeps this routing screen out of the back stack, so Back from the splash
        // screen does not return here.
        finish();

    }


    private String GetDefaultLanguage()
    {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to "en" when nothing has been saved under "LANG_CODE".
        String languageCode = defaultPreferences.getString("LANG_CODE", "en");
        return languageCode;
    }

}
