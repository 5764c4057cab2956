/*
 * Shows a premium upgrade screen, sells one configured in-app product, and reports a completed
 * purchase to a server. onCreate builds the billing helper through Init_IAP and wires the buy and
 * invite controls. BuyPremium starts the purchase flow with the stored email as developer payload.
 * The result comes back through onActivityResult into the helper, which calls
 * mPurchaseFinishedListener. A purchase whose payload matches the current email is posted by
 * RegisterPurchase. When the server reports success, the client hash preferences are zeroed and
 * the splash screen is restarted in place of this one.
 */
package com.talbetix.weight.tracker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.talbetix.weight.tracker.util.IabBroadcastReceiver;
import com.talbetix.weight.tracker.util.IabHelper;
import com.talbetix.weight.tracker.util.IabResult;
import com.talbetix.weight.tracker.util.Purchase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, used only for the back image, and as the billing broadcast
 * listener, whose callback is empty.
 */
@SuppressWarnings("deprecation")
public class premium_activity extends AppCompatActivity implements View.OnClickListener, IabBroadcastReceiver.IabBroadcastListener {

    TextView txtTitle;
    ImageView imgicon;
    ImageView imgback;

    /**
     * Built in Init_IAP and read by every purchase path; each of these returns early or shows an
     * error toast when it is null.
     */
    IabHelper mHelper;
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Passed to launchPurchaseFlow and handed back through onActivityResult, so the helper can
     * tell its own result from other activity results.
     */
    static final int RC_REQUEST = 10001; // arbitrary request code for the purchase
    private static final String TAG = premium_activity.class.getSimpleName();
    /**
     * Filled from AppConfig in Init_IAP and used as the product id when the purchase flow is
     * launched.
     */
    String iap_name;
    /**
     * Supplies the stored email and hash used as purchase payload, for payload checks and as
     * request parameters.
     */
    private AppUtilDAO dao;

    @Override
    protected void attachBaseContext(Context newBase){
        // Wraps the base context with the configured language before any view is inflated, so
        // every resource string below resolves in that locale.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_layout);
        getSupportActionBar().hide();

        // Created before Init_IAP and before any click handler can run, because BuyPremium and
        // verifyDeveloperPayload both read the email through it.
        dao = new AppUtilDAO(premium_activity.this);
        Init_IAP();

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.setting_premium));

        imgicon = (ImageView) findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.icon_premium);

        imgback= (ImageView) findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        TextView txtreferral = (TextView) findViewById(R.id.txtreferralcount);
        txtreferral.setText(getResources().getString(R.string.refer_count, AppConfig.REFERRER_COUNT));

        LinearLayout layoutUpgrade =(LinearLayout) findViewById(R.id.layoutUpgrade);
        // The upgrade section shows only when the user is not premium and the referral program is
        // enabled; in every other case it is hidden.
        if (GetPremium()) {
            layoutUpgrade.setVisibility(View.GONE);
        } else {
            if (AppConfig.REFERRAL_PROGRAM) {
                layoutUpgrade.setVisibility(View.VISIBLE);
            } else {
                layoutUpgrade.setVisibility(View.GONE);
            }
        }

        TextView txtBuyPremium = (TextView) findViewById(R.id.txtBuyPremium);

        // A non-zero discount is formatted into the text, so a value of 20 becomes "20%" inside
        // buy_premium_discount; zero falls back to the plain label.
        if (AppConfig.DISCOUNT != 0){
            txtBuyPremium.setText(getResources().getString(R.string.buy_premium_discount, AppConfig.DISCOUNT + "%"));
        } else {
            txtBuyPremium.setText(getResources().getString(R.string.buy_premium));
        }

        // Both the button and its surrounding layout start the purchase, so a tap anywhere on the
        // container behaves like a tap on the button.
        RelativeLayout layoutbtnBuy = (RelativeLayout) findViewById(R.id.layoutbtnBuy);
        Button btnBuy = (Button) findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyPremium();
            }
        });

        layoutbtnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyPremium();
            }
        });


        // Same pairing as the buy controls: the button and its container both open the share
        // chooser.
        RelativeLayout layoutbtnInvite = (RelativeLayout) findViewById(R.id.layoutbtnInvite);
        Button btnInvite = (Button) findViewById(R.id.btnInvite);
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnAppShare();
            }
        });

        layoutbtnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnAppShare();
            }
        });
    }

    private Boolean GetPremium(){
        // Returns false when the PREMIUM key has never been written.
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sharedPrefs.getBoolean("PREMIUM", false);
    }

    private void ShowToast(String message, int imgID) {

        LayoutInflater inflater = getLayoutInflater();
        // Inflates a custom layout so the toast can carry an icon alongside the message; imgID
        // must be a drawable resource.
        View toastLayout = inflater.inflate(R.layout.custom_toast_view,null);

        Toast toast = new Toast(getBaseContext());
        TextView txtText = (TextView) toastLayout.findViewById(R.id.txtToastText);
        ImageView imgImage =(ImageView) toastLayout.findViewById(R.id.imgToastImage);
        imgImage.setImageResource(imgID);
        txtText.setText(message);

        toast.setView(toastLayout);
        toast.setDuration(Toast.LENGTH_SHORT);

        toast.show();
    }

    // IAB Helper
    private void Init_IAP(){

        // The public key from AppConfig is given to the helper, and the product id is captured in
        // the same step, before setup starts.
        String base64EncodedPublicKey = AppConfig.base64EncodedPublicKey;
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        iap_name = AppConfig.PURCHASE_IAP;

        // Setup runs asynchronously, so the helper is not ready right after this call; BuyPremium
        // checks isSetupDone before launching.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    // On a failed setup the activity is recreated, which runs onCreate and
                    // therefore Init_IAP again.
                    recreate();
                    return;
                }
                if (mHelper == null) return;

                // The purchases-updated receiver is registered only after setup succeeds; its
                // callback, receivedBroadcast, takes no action.
                mBroadcastReceiver = new IabBroadcastReceiver(premium_activity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);
            }
        });
    }

    private void BuyPremium(){
        // The stored email becomes the developer payload of the purchase and is later compared
        // against it in verifyDeveloperPayload.
        String email = dao.GetEmail();
        if(mHelper != null) {

            mHelper.flagEndAsync();

            // This also covers a setup that is still in progress, so a tap made too early shows
            // the init-failed toast and does not wait.
            if (!mHelper.isSetupDone()) {

                ShowToast(getResources().getString(R.string.purchase_initFailed), R.drawable.error_black);

            } else {

                try {
                    mHelper.launchPurchaseFlow(this, iap_name, RC_REQUEST, mPurchaseFinishedListener, email);
                } catch (IabHelper.IabAsyncInProgressException e) {

                    ShowToast(getResources().getString(R.string.purchase_initFailed), R.drawable.error_black);
                }
            }
        } else {
            ShowToast(getResources().getString(R.string.purchase_initFailed), R.drawable.error_black);
        }
    }

    /**
     * The checks run in order: a failed result shows a toast and stops, a payload that does not
     * match shows a toast and stops, and only a purchase that passes both is sent to the server.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (mHelper == null) return;

            if (result.isFailure()) {
                int response = result.getResponse();

                switch (response) {
                    // Response 7 shows the contact message, -1005 shows the cancelled message, and
                    // any other failure shows the helper's own message text.
                    case 7:
                        ShowToast(getResources().getString(R.string.contact_rer), R.drawable.error_black);
                        break;
                    case -1005:
                        ShowToast(getResources().getString(R.string.purchase_cancelled), R.drawable.error_black);
                        break;
                    default:
                        ShowToast("Error purchasing: " + result.getMessage(), R.drawable.error_black);
                        break;
                }
                return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                ShowToast(getResources().getString(R.string.purchase_payload), R.drawable.error_black);
                return;
            }

            RegisterPurchase(purchase);
        }
    };

    /**
     * Matches only when the payload equals the email stored at check time. A purchase made while
     * the stored email was "a" fails if the stored email has since become "b".
     */
    boolean verifyDeveloperPayload(Purchase p) {

        String payload = p.getDeveloperPayload();
        String currentEmail = dao.GetEmail();

        if (payload.equals(currentEmail)){
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Without a helper the result is dropped, and the superclass is not called either.
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Posts the purchase details to AppConfig.URL_GET_INFO, using the tag parameter
     * REGISTER_PURCHASE to select the server action.
     */
    private void RegisterPurchase(final Purchase purchase){

        // Tag used to cancel the request
        String tag_string_req = "register_purchase";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when the key is missing or is not a boolean,
                    // which ends in the same error toast as a false value.
                    boolean success = jObj.getBoolean("success");
                    // Check for success node in json
                    if (success) {

                        ShowToast(getResources().getString(R.string.purchase_success), R.drawable.premium_black);

                        // The hashes are reset before the splash screen opens, and
                        // LoadSplashActivity also finishes this activity.
                        ResetClientHash();
                        LoadSplashActivity();

                    } else {

                        ShowToast(getResources().getString(R.string.purchase_error), R.drawable.error_black);
                    }
                } catch (JSONException e) {

                    ShowToast(getResources().getString(R.string.purchase_error), R.drawable.error_black);

                } catch (Exception ex) {

                    ShowToast(getResources().getString(R.string.purchase_error), R.drawable.error_black);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                ShowToast(getResources().getString(R.string.purchase_error), R.drawable.error_black);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the purchase registration url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());
                params.put("tag", "REGISTER_PURCHASE");
                params.put("payload", purchase.getDeveloperPayload());
                params.put("sku", purchase.getSku());
                params.put("package", purchase.getPackageName());
                params.put("order_id", purchase.getOrderId());
                params.put("token", purchase.getToken());
                params.put("signature", purchase.getSignature());
                params.put("device", premium_activity.getDeviceName());
                params.put("os", Build.VERSION.RELEASE);

                return params;
            }
        };

        // Sets an 8000 ms timeout per attempt and keeps Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    /////////////////////////////////////////
    ////////Get device information //////////
    /////////////////////////////////////////

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Builds a readable device name, for example manufacturer "acme" with model "X1" gives
        // "Acme X1", while model "acme X1" already starts with it and gives "Acme X1". The prefix
        // test is case-sensitive, so "Acme" with "acme X1" gives "Acme acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter at the start and after each whitespace; characters that are not
     * letters pass through without clearing the flag. For example, "hello 2world" becomes "Hello
     * 2World". Null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    private void ResetClientHash(){
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Both hash values are set to 0; commit writes synchronously, so they are stored before
        // the splash screen is started.
        editor.putInt("CLIENT_HASH", 0);
        editor.putInt("CLIENT_ADZ_HASH", 0);
        editor.commit();
    }

    //////////////////////////////////////////////////
    /////////Load Next Activity///////////////////////
    //////////////////////////////////////////////////

    public void LoadSplashActivity (){
        Intent intent = new Intent(getBaseContext(),splash_activity.class);
        startActivity(intent);
        // Finishing removes this screen, so going back from the splash does not return to the
        // upgrade page.
        finish();
    }

    @Override
    public void onClick(View v) {

        // Only the back image is routed here; the buy and invite controls have their own
        // listeners.
        if (v==imgback){
            finish();
        }

    }

    @Override
    public void receivedBroadcast() {

    }

    public void OnAppShare(){
        // Opens a system chooser for a plain-text share whose body is a fixed phrase followed by
        // AppConfig.SHARE_LINK.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String message = "Check it out. " + AppConfig.SHARE_LINK;
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "BMI TRACKER");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(sendIntent, "Sharing Option"));
    }
}
