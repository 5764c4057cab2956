package com.talbetix.weight.tracker.app;

import android.graphics.Bitmap;

/**
 * Settings shared by the screens. The server address comes from the "weight.server" system
 * property and defaults to this machine. The fields are not final, so javac does not inline them
 * into the callers.
 */
public class AppConfig {
    private static String SERVER = System.getProperty("weight.server", "http://127.0.0.1:8765");

    public static String URL_SERVICE_AVAILABLE = SERVER + "/service";
    public static String URL_REGISTRATION = SERVER + "/registration";
    public static String URL_GET_INFO = SERVER + "/info";

    public static String LANGUAGE_CODE = "en";

    // Set by every page except the dashboard; the interstitial ad waits for it.
    public static boolean AD_TIME = false;

    // The rating prompt opens once the login count exceeds this value.
    public static int AUTO_RATE_LOGINS = 5;

    // "NA" means no ad.
    public static String MAIN_AD_IMAGE_URL = "NA";
    public static String MAIN_AD_NAV_URL = "NA";
    public static String BOTTOM_AD_IMAGE_URL = "NA";
    public static String BOTTOM_AD_NAV_URL = "NA";
    public static String MORE_AD_IMAGE_URL = "NA";
    public static String MORE_AD_NAV_URL = "NA";

    public static Bitmap MAIN_AD_IMAGE = null;
    public static Bitmap PROFILE_PIC = null;

    public static int DISCOUNT = 0;
    public static String PURCHASE_IAP = "";
    public static boolean REFERRAL_PROGRAM = false;
    // Sent as a request parameter, which Volley refuses when null.
    public static String REFERRER = "";
    public static int REFERRER_COUNT = 0;
    public static String SHARE_LINK = "";

    // No licence key exists for this build.
    public static String base64EncodedPublicKey = "";
}
