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
     * Returns the entry with the greatest height dated before the given year, month and day.
     */
    DataItem onGetMaxHeightCard(int year, int month, int day);

    DataItem onGetLatestData();

    void onShowCard(DataItem card);

    float OnGetFloatValue(String text);

    /**
     * The date comes as separate year, month and day parts. Height comes as both centimetres and
     * inches.
     */
    void onLogRecord(int year, int month, int day, int cm, int inch, float kg, float lbs, String mode);

    String onFormatDate(int year, int month, int day);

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

    void onAdLoading(String action, int ad_unit, String imageURL, String navURL);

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
    int onConvertCmToInch(int cm);
    int onConvertInchToCm(int inch);

    void OnAppShare();
}
