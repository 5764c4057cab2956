/*
 * Shows the settings menu, where each entry is an icon and a label that both route to onClick.
 * onClick either starts a settings activity or hands the action to the host activity. The host
 * must implement OnFragmentInteractionListener: onAttach stores it as mListener or throws, and
 * onCreateView relies on it to signal loading and to set premium visibility. Two host answers
 * drive the premium state: onGetPremium hides the lock icon and unlocks export, while
 * onGetPurchased hides the premium offer sections. onDetach clears mListener again.
 */
package com.talbetix.weight.tracker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class settings_fragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach; it is null whenever the fragment is
     * not attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Icon and label views for each menu entry, and each pair shares one branch in onClick.
     * imgLock gets no click listener and only marks the locked state.
     */
    ImageView imgBMI, imgProfile, imgReminders, imgUnits, imgLanguage, imgPremium, imgLock, imgExport, imgShare, imgMoreapps, imgRate, imgFeedback;

    TextView txtBMI, txtProfile, txtReminders, txtUnits, txtLanguage, txtPremium, txtExport, txtShare, txtMoreapps, txtRate, txtFeedback;

    LinearLayout layoutPremium, layoutPremiumUpper, layoutPremiumBottom;

    public settings_fragment() {
    }

    /**
     * Creates the fragment with no arguments bundle; its state comes from the host through
     * mListener.
     */
    public static settings_fragment newInstance() {
        settings_fragment fragment = new settings_fragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment_layout, container, false);

        // Tells the host that loading has started before any view is looked up. mListener is
        // already set here because onAttach runs before onCreateView.
        onLoading();

        imgBMI = (ImageView) view.findViewById(R.id.imgBMI);
        imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
        imgReminders = (ImageView) view.findViewById(R.id.imgReminders);
        imgUnits = (ImageView) view.findViewById(R.id.imgUnits);
        imgLanguage = (ImageView) view.findViewById(R.id.imgLanguage);
        imgPremium = (ImageView) view.findViewById(R.id.imgPremium);
        imgExport = (ImageView) view.findViewById(R.id.imgExport);
        imgShare = (ImageView) view.findViewById(R.id.imgShare);
        imgRate = (ImageView) view.findViewById(R.id.imgRate);
        imgFeedback = (ImageView) view.findViewById(R.id.imgFeedback);
        imgMoreapps = (ImageView) view.findViewById(R.id.imgMoreapps);
        imgLock = (ImageView) view.findViewById(R.id.imgLock);

        // The lock icon shows only while the host reports no premium access; the same check gates
        // Export in onClick.
        if(mListener.onGetPremium())
            imgLock.setVisibility(View.GONE);
        else
            imgLock.setVisibility(View.VISIBLE);

        txtBMI = (TextView) view.findViewById(R.id.txtBMI);
        txtProfile = (TextView) view.findViewById(R.id.txtProfile);
        txtReminders = (TextView) view.findViewById(R.id.txtReminders);
        txtUnits = (TextView) view.findViewById(R.id.txtUnits);
        txtLanguage = (TextView) view.findViewById(R.id.txtLanguage);
        txtPremium = (TextView) view.findViewById(R.id.txtPremium);
        txtExport = (TextView) view.findViewById(R.id.txtExport);
        txtShare = (TextView) view.findViewById(R.id.txtShare);
        txtRate = (TextView) view.findViewById(R.id.txtRate);
        txtFeedback = (TextView) view.findViewById(R.id.txtFeedback);
        txtMoreapps = (TextView) view.findViewById(R.id.txtMoreapps);

        imgBMI.setOnClickListener(this);
        imgProfile.setOnClickListener(this);
        imgReminders.setOnClickListener(this);
        imgUnits.setOnClickListener(this);
        imgLanguage.setOnClickListener(this);
        imgPremium.setOnClickListener(this);
        imgExport.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        imgRate.setOnClickListener(this);
        imgFeedback.setOnClickListener(this);
        imgMoreapps.setOnClickListener(this);

        txtBMI.setOnClickListener(this);
        txtProfile.setOnClickListener(this);
        txtReminders.setOnClickListener(this);
        txtUnits.setOnClickListener(this);
        txtLanguage.setOnClickListener(this);
        txtPremium.setOnClickListener(this);
        txtExport.setOnClickListener(this);
        txtShare.setOnClickListener(this);
        txtRate.setOnClickListener(this);
        txtFeedback.setOnClickListener(this);
        txtMoreapps.setOnClickListener(this);

        layoutPremiumUpper = (LinearLayout) view.findViewById(R.id.layoutPremiumUpper);

        layoutPremium = (LinearLayout) view.findViewById(R.id.layoutPremium);
        layoutPremiumBottom = (LinearLayout) view.findViewById(R.id.layoutPremiumBottom);

        // Purchase state is read apart from premium access: a purchase hides the offer sections,
        // while the lock follows onGetPremium. Both are read only here, so a later change shows
        // only when the view is created again.
        if (mListener.onGetPurchased()) {
            layoutPremium.setVisibility(View.GONE);
            layoutPremiumBottom.setVisibility(View.GONE);
        } else {
            layoutPremium.setVisibility(View.VISIBLE);
            layoutPremiumBottom.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Its caller ignores the return value; the call only forwards the loading signal to the host.
     */
    private boolean onLoading() {
        mListener.onLoading();
        return true;
    }

    /**
     * The one use of the listener that checks for null, so it does nothing once onDetach has
     * cleared mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A context that does not implement the interface fails at once with a RuntimeException
        // naming that context, rather than later at the first mListener call.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {

        // Bmi
        if (v == txtBMI || v == imgBMI) {
            ShowBMIActivity();
        }

        // Profile
        else if (v == txtProfile || v == imgProfile) {
            ShowProfileActivity();
        }

        // Reminders
        else if (v == txtReminders || v == imgReminders) {
            ShowReminderActivity();
        }

        // Units
        else if (v == txtUnits || v == imgUnits) {
            ShowUnitActivity();
        }

        // Change Language
        else if (v == txtLanguage || v == imgLanguage) {
            ShowChangeLanguageActivity();
        }

        // Share
        else if (v == txtShare || v == imgShare) {
           mListener.OnAppShare();
        }

        // Moreapps
        else if (v == txtMoreapps || v == imgMoreapps) {
            mListener.OnMoreApps();
        }

        // Rate
        else if (v == txtRate || v == imgRate) {
           ShowRatingDialog();
        }

        // Feedback
        else if (v == txtFeedback || v == imgFeedback) {
            ShowFeedbackActivity();
        }

        // Export
        else if (v == txtExport || v == imgExport) {
            // Export is checked at tap time, so premium access granted after the view was built
            // still unlocks it. Without premium access, only a toast with the premium icon
            // appears.
            if (mListener.onGetPremium())
                ShowExportActivity();
            else{
                ShowToast(getString(R.string.setting_not_available), R.drawable.premium_black);
            }
        }

        // Premium
        else if (v == txtPremium || v == imgPremium) {
            ShowPremiumActivity();

        }


    }

    /**
     * Each Show method starts its activity with a plain explicit intent and returns true, a value
     * onClick does not read.
     */
    private boolean ShowBMIActivity() {
        Intent intent = new Intent(getContext(), bmi_activity.class);
        startActivity(intent);

        return true;
    }

    private boolean ShowProfileActivity() {
        Intent intent = new Intent(getContext(), profile_activity.class);
        startActivity(intent);
        return true;
    }

    private boolean ShowReminderActivity() {
        Intent intent = new Intent(getContext(), reminder_activity.class);
        startActivity(intent);

        return true;
    }

    private boolean ShowUnitActivity() {
        Intent intent = new Intent(getContext(), units_activity.class);
        startActivity(intent);

        return true;
    }

    private boolean ShowChangeLanguageActivity() {
        Intent intent = new Intent(getContext(), change_language_activity.class);
        startActivity(intent);

        return true;
    }

    private boolean ShowFeedbackActivity() {
        Intent intent = new Intent(getContext(), feedback_activity.class);
        startActivity(intent);
        return true;
    }

    private boolean ShowExportActivity() {
        Intent intent = new Intent(getContext(), export_activity.class);
        startActivity(intent);
        return true;
    }

    private boolean ShowPremiumActivity() {
        Intent intent = new Intent(getContext(), premium_activity.class);
        startActivity(intent);
        return true;
    }

    /**
     * The rating dialog is shown by the host, not by this fragment.
     */
    private boolean ShowRatingDialog() {
        mListener.onShowRatingDialog();
        return true;
    }

    /**
     * Inflates the custom toast layout with no parent, fills in its image and text, and shows it
     * for the short duration; only the Export branch uses it.
     */
    private void ShowToast(String msg, int image) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_view, null);
        Toast toast = new Toast(getContext());

        TextView txtToastText = (TextView) layout.findViewById(R.id.txtToastText);
        ImageView imgToastImage = (ImageView) layout.findViewById(R.id.imgToastImage);
        imgToastImage.setImageResource(image);

        txtToastText.setText(msg);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

    }


}
