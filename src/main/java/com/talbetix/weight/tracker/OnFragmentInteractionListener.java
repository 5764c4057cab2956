package com.talbetix.weight.tracker;

import android.net.Uri;

import com.talbetix.weight.tracker.objects.DataItem;
import com.talbetix.weight.tracker.objects.Goal;
import com.talbetix.weight.tracker.objects.User;

import java.util.Calendar;
import java.util.List;

/**
 * This interface must be implemented by activities that contain
 * fragments to allow an interaction in a fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface OnFragmentInteractionListener
{
    void onFragmentInteraction(Uri uri);

    User onGetUser();

    void onLoading();

    void onCancel();

    Boolean onResetGoal();

    Goal onGetGoal();

    void onShowRatingDialog();

    List<DataItem> onGetAllData();

    List<DataItem> onGetLast7Data();

    List<DataItem> onGetLast30Data();

    DataItem onGetLast7Card();

    DataItem onGetLast30Card();

    DataItem onGetMinWeightCard();

    DataItem onGetMaxWeightCard();

    /**
     * Height is passed both as centimetres and as feet plus inches.
     */
    DataItem onGetMaxHeightCard(int cm, int ft, int in);

    DataItem onGetLatestData();

    void onShowCard(DataItem card);

    float OnGetFloatValue(String text);

    /**
     * The date comes as separate day, month and year parts. Height comes as both centimetres and
     * inches.
     */
    void onLogRecord(int dd, int mm, int yyyy, int cm, int inch, float weight, float bmi, String note);

    String onFormatDate(int dd, int mm, int yyyy);

    String onGetProfilePic();

    boolean onRecordExistsToday();

    float OnGetIdealWeightKg();

    float OnGetIdealWeightLbs();

    /**
     * Returns the gap between two calendar dates as a whole number of days.
     */
    long OnGetDaysDiff(Calendar date1, Calendar date2);

    float OnGetRoundedFloatValue(float value);

    float onConvertKgToLbs(float val);

    float onConvertLbsTokg(float val);

    void onAdLoading(String image_url, int impl_interstitial, String navi_url_interstitial, String impl_emailid);

    boolean onGetPremium();

    boolean onGetPurchased();

    boolean onGetSync();

    void OnSetGoalDialog();

    boolean OnMoreApps();

    /**
     * These give the weight limits of the Obose and Normal bands for a height, in kilograms. The
     * Lbs group below returns the same limits in pounds.
     */
    float onGetMaxWeightOboseKg(int height);
    float onGetMaxWeightNormalKg(int height);
    float onGetMinWeightNormalKg(int height);
    float onGetMinWeightOboseKg(int height);

    float onGetMaxWeightOboseLbs(int height);
    float onGetMaxWeightNormalLbs(int height);
    float onGetMinWeightNormalLbs(int height);
    float onGetMinWeightOboseLbs(int height);

    /**
     * These are whole-number conversions, so any fractional part is lost.
     */
    int onConvertCmToInch(int x);
    int onConvertInchToCm(int cm);

    void OnAppShare();
}
