/*
 * Builds the dashboard screen from data the host activity supplies through
 * OnFragmentInteractionListener: a profile header, the latest weight with its BMI category and
 * ideal-weight range, the current goal with two progress gauges, and recent weight changes.
 * onAttach must run first, because onCreateView calls the listener from its first step onward;
 * onDetach drops that reference again. onCreateView fills the views in one pass. It picks kg or
 * lbs from the user's weight unit and cm or ft from the height unit, and hands the goal section to
 * SetGoal. The set-goal button and its container both send clicks to onClick, which either opens
 * the goal dialog or shows a custom toast.
 */
package com.talbetix.weight.tracker;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.objects.DataItem;
import com.talbetix.weight.tracker.objects.Goal;
import com.talbetix.weight.tracker.objects.User;
import com.talbetix.weight.tracker.views.Gauge;
import com.talbetix.weight.tracker.views.Indicator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;

public class dashboard_fragment extends Fragment implements View.OnClickListener{

    CircleImageView imgProfile;
    TextView txtName, txtCaption, txtAge;
    TextView txtThrophy, txtTimer;
    TextView txtTargetWeight, txtTargetDate, txtStartingWeight, txtStartingDate, txtChange30days, txtHighest, txtLowest, txtChange7days;
    TextView txtHeight,txtBMI,txtUpdatedOn,txtCategory,txtIdealWeight,txtIdealWeightRange;
    TextView txtWeight,txtwUnit,txtWeightDifference;
    ImageView imgHeader, imgGender, imgFigure;
    LinearLayout layoutGoal, layoutBMI;
    RelativeLayout layoutbtnSet;
    Gauge gaugeThrophy,gaugeTimer;
    Indicator indicator;
    Button btnSet;

    /**
     * Host activity, cast in onAttach and cleared in onDetach; the data lookups and actions in
     * this fragment all go through it.
     */
    private OnFragmentInteractionListener mListener;

    public dashboard_fragment() {}

    /**
     * Creates the fragment with no arguments; its content is pulled from the listener later, when
     * the view is built.
     */
    public static dashboard_fragment newInstance() {
        dashboard_fragment fragment = new dashboard_fragment();
        Bundle args = new Bundle();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View viewRoot =  inflater.inflate(R.layout.dashboard_fragment_layout, container, false);

        // Notifies the host before any view is bound; mListener is already set here because
        // onAttach runs before onCreateView.
        onLoading();

        imgProfile = (CircleImageView)viewRoot.findViewById(R.id.imgProfile);
        txtName = (TextView) viewRoot.findViewById(R.id.txtName);
        txtCaption = (TextView) viewRoot.findViewById(R.id.txtCaption);
        txtAge = (TextView) viewRoot.findViewById(R.id.txtAge);
        txtHeight = (TextView) viewRoot.findViewById(R.id.txtHeight);
        txtWeight = (TextView) viewRoot.findViewById(R.id.txtWeight);
        txtwUnit = (TextView) (viewRoot.findViewById(R.id.txtwUnit));
        txtBMI = (TextView) viewRoot.findViewById(R.id.txtBMI);
        txtUpdatedOn = (TextView) viewRoot.findViewById(R.id.txtUpdatedOn);
        txtCategory = (TextView) viewRoot.findViewById(R.id.txtCategory);
        txtIdealWeight = (TextView) viewRoot.findViewById(R.id.txtIdealWeight);
        txtIdealWeightRange = (TextView) viewRoot.findViewById(R.id.txtIdealWeightRange);
        txtWeightDifference = (TextView) viewRoot.findViewById(R.id.txtWeightDifference);
        layoutBMI = (LinearLayout) viewRoot.findViewById(R.id.layoutBMI);
        imgGender =(ImageView)  viewRoot.findViewById(R.id.imgGender);
        imgFigure = (ImageView) viewRoot.findViewById(R.id.imgFigure);
        imgHeader = (ImageView) viewRoot.findViewById(R.id.imgHeader);
        // Both header icons are tinted with the dashboard colour resource.
        imgHeader.setColorFilter(ContextCompat.getColor(getContext(), R.color.dashboard));
        imgGender.setColorFilter(ContextCompat.getColor(getContext(), R.color.dashboard));
        // Loads the profile picture from the URI string the host returns. It skips the disk cache,
        // so a changed picture is read again, and shows the profile drawable while loading.
        Glide.with(getContext()).load(Uri.parse(mListener.onGetProfilePic())).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.profile).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false leaves the failure to Glide's own handling instead of marking it
                // consumed.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Once the user's picture has loaded, it is stored in AppConfig.PROFILE_PIC.
                if (resource instanceof BitmapDrawable)
                    AppConfig.PROFILE_PIC = ((BitmapDrawable) resource).getBitmap();
                // Returning false lets Glide go on to place the drawable into imgProfile as usual.
                return false;
            }
        }).into(imgProfile);
        txtCaption.setText(getResources().getString(R.string.header_dashboard));

        final User me = mListener.onGetUser();
        final DataItem item = mListener.onGetLatestData();

        // Names of 18 or more characters are replaced by the first name, e.g. a 20-character full
        // name shows only the first name.
        if (me.getName().length()<18)
            txtName.setText(me.getName());
        else
            txtName.setText(me.getFirstname());

        txtAge.setText(getResources().getString(R.string.profile_age, me.getAge()));
        // Height unit 0 shows centimetres; any other value shows feet.
        if (me.gethUnit() == 0)
            txtHeight.setText(item.getHeightCm());
        else
            txtHeight.setText(item.getHeightFt());
        // Any gender string other than exactly "Male" gets the female icon.
        if (me.getGender().equals("Male"))
            imgGender.setImageResource(R.drawable.male);
        else
            imgGender.setImageResource(R.drawable.female);

        // Weight unit 0 means kilograms; any other value means pounds, and the same test chooses
        // units throughout this method.
        if(me.getwUnit() == 0) {
            txtWeight.setText(String.valueOf(item.getKg()));
            txtwUnit.setText("kg");
        }
        else
        {
            txtWeight.setText(String.valueOf(item.getLbs()));
            txtwUnit.setText("lbs");
        }

        txtUpdatedOn.setText(getResources().getString(R.string.profile_updated_on, item.getCreatedOn()));

        float bmiFloat;
        bmiFloat = item.getBMIValue();
        // Rounds BMI to at most one decimal so the displayed value and the category checks agree,
        // e.g. 24.93 formats as "24.9" and 24.96 as "25".
        DecimalFormat df = new DecimalFormat("#.#");

        try {
            bmiFloat = Float.parseFloat(df.format(bmiFloat));
        }
        catch (Exception e)
        {
            // If the formatted text cannot be parsed, for example because the locale writes a
            // decimal comma, the BMI falls back to its own unrounded string form.
            String s = String.valueOf(bmiFloat);
            s = s.replace(",",".");
            bmiFloat = Float.parseFloat(s);
        }

        txtBMI.setText(String.valueOf(bmiFloat));

        //Weight Calculations

        float minWeight;
        float maxWeight;

        // Ideal weight and the normal range come from the listener in the user's weight unit, and
        // the range is always computed from height in centimetres, whatever height unit is chosen.
        if (me.getwUnit() == 0)
        {
            minWeight = mListener.onGetMinWeightNormalKg(item.getCm());
            maxWeight = mListener.onGetMaxWeightNormalKg(item.getCm());

            txtIdealWeight.setText(String.valueOf(mListener.OnGetIdealWeightKg() + " kg"));
            txtIdealWeightRange.setText(minWeight + " kg" + " - " + maxWeight + " kg");

            // Difference from ideal weight, rounded by the listener; e.g. 82 kg against an ideal
            // of 75 kg gives 7.0, shown as "+7.0 kg".
            float dif = item.getKg() - mListener.OnGetIdealWeightKg();
            dif = mListener.OnGetRoundedFloatValue(dif);

            // Only positive values need an explicit plus sign; negative values already carry their
            // minus from String.valueOf, and zero shows unsigned.
            if (dif>0)
            {
                txtWeightDifference.setText("+" +String.valueOf(dif) + " kg");
            }
            else
            {
                txtWeightDifference.setText(String.valueOf(dif) + " kg");
            }

        }
        else
        {
            minWeight = mListener.onGetMinWeightNormalLbs(item.getCm());
            maxWeight = mListener.onGetMaxWeightNormalLbs(item.getCm());

            txtIdealWeight.setText(String.valueOf(mListener.OnGetIdealWeightLbs() + " lbs"));

            txtIdealWeightRange.setText(minWeight + " lbs" + " - " + maxWeight + " lbs");

            float dif = item.getLbs() - mListener.OnGetIdealWeightLbs();
            dif = mListener.OnGetRoundedFloatValue(dif);

            if (dif>0)
            {
                txtWeightDifference.setText("+" +String.valueOf(dif) + " lbs");
            }
            else
            {
                txtWeightDifference.setText(String.valueOf(dif) + " lbs");
            }

        }

        // Thresholds are float literals so they match the rounded float BMI exactly
        if (bmiFloat<18.5f)
        {
            // Each branch sets the panel background, the figure and the category label together.
            // The bands are: below 18.5, up to 24.9, up to 29.9, up to 34.9, then above. A rounded
            // BMI of 27.3, for example, takes the yellow overweight branch.
            layoutBMI.setBackgroundResource(R.drawable.rounded_blue_shadow);
            imgFigure.setImageResource(R.drawable.underweight);
            txtCategory.setText(getResources().getString(R.string.underweight));
        }
        else if (bmiFloat<=24.9f)
        {
            layoutBMI.setBackgroundResource(R.drawable.rounded_green_shadow);
            imgFigure.setImageResource(R.drawable.normal);
            txtCategory.setText(getResources().getString(R.string.normal));
        }
        else if (bmiFloat<=29.9f)
        {
            layoutBMI.setBackgroundResource(R.drawable.rounded_yellow_shadow);
            imgFigure.setImageResource(R.drawable.overweight);
            txtCategory.setText(getResources().getString(R.string.overweight));
        }
        else if (bmiFloat<=34.9f)
        {
            layoutBMI.setBackgroundResource(R.drawable.rounded_orange_shadow);
            imgFigure.setImageResource(R.drawable.obese);
            txtCategory.setText(getResources().getString(R.string.obese));
        }
        else
        {
            layoutBMI.setBackgroundResource(R.drawable.rounded_red_shadow);
            imgFigure.setImageResource(R.drawable.extremeobese);
            txtCategory.setText(getResources().getString(R.string.extremeobese));
        }

        indicator = (Indicator) viewRoot.findViewById(R.id.indicator);
        // The indicator gets the same latest entry and user as the text fields above.
        indicator.SetData(item,me);

        gaugeThrophy = (Gauge) viewRoot.findViewById(R.id.gaugeThrophy);
        gaugeTimer = (Gauge) viewRoot.findViewById(R.id.gaugeTimer);
        // The two gauges are given different types here, before SetGoal sets their percentages.
        gaugeThrophy.SetType(1);
        gaugeTimer.SetType(2);
        txtThrophy = (TextView) viewRoot.findViewById(R.id.txtThrophy);
        txtTimer = (TextView) viewRoot.findViewById(R.id.txtTimer);
        txtTargetWeight = (TextView) viewRoot.findViewById(R.id.txtTargetWeight);
        txtTargetDate = (TextView) viewRoot.findViewById(R.id.txtTargetDate);
        txtStartingWeight = (TextView) viewRoot.findViewById(R.id.txtStartingWeight);
        txtStartingDate = (TextView) viewRoot.findViewById(R.id.txtStartingDate);
        layoutGoal = (LinearLayout) viewRoot.findViewById(R.id.layoutGoal);
        btnSet = (Button) viewRoot.findViewById(R.id.btnSet);
        layoutbtnSet = (RelativeLayout) viewRoot.findViewById(R.id.layoutbtnSet);
        // Both the button and the layout around it send clicks to onClick, so tapping either one
        // has the same effect.
        btnSet.setOnClickListener(this);
        layoutbtnSet.setOnClickListener(this);
        Goal goal = mListener.onGetGoal();
        if (goal!=null) {
            // A goal with negative days remaining is reset through the host and read again, so
            // SetGoal receives whatever goal the host returns after the reset.
            if (goal.getDaysRemaining()<0)
            {
                mListener.onResetGoal();
                goal = mListener.onGetGoal();
            }
        }

        SetGoal(goal, item, me);

        txtHighest = (TextView) viewRoot.findViewById(R.id.txtHighest);
        txtLowest = (TextView) viewRoot.findViewById(R.id.txtLowest);
        txtChange30days = (TextView) viewRoot.findViewById(R.id.txtChange30days);
        txtChange7days = (TextView) viewRoot.findViewById(R.id.txtChange7days);

        if (me.getwUnit() == 0)
        {
            // Each change is the latest weight minus the older entry's weight, rounded; e.g. 80.0
            // kg now against 81.5 kg seven days earlier shows "-1.5 kg". A missing older entry
            // shows "-".
            if (mListener.onGetLast7Card() != null)                    //Last 7 days data
                txtChange7days.setText(mListener.OnGetRoundedFloatValue(item.getKg() - mListener.onGetLast7Card().getKg()) + " kg");
            else
                txtChange7days.setText("-");
            if (mListener.onGetLast30Card() != null)                    //Last 30 days data
                txtChange30days.setText(mListener.OnGetRoundedFloatValue(item.getKg() - mListener.onGetLast30Card().getKg()) + " kg");
            else
                txtChange30days.setText("-");
            // Highest and lowest come from the listener's max-weight and min-weight entries, in
            // the user's unit.
            txtHighest.setText(mListener.onGetMaxWeightCard().getKg() + " kg");
            txtLowest.setText(mListener.onGetMinWeightCard().getKg() + " kg");

        }
        else
        {
            if (mListener.onGetLast7Card() != null)                    //Last 7 days data
                txtChange7days.setText(mListener.OnGetRoundedFloatValue(item.getLbs() - mListener.onGetLast7Card().getLbs()) + " lbs");
            else
                txtChange7days.setText("-");
            if (mListener.onGetLast30Card() != null)                    //Last 30 days data
                txtChange30days.setText(mListener.OnGetRoundedFloatValue(item.getLbs() - mListener.onGetLast30Card().getLbs()) + " lbs");
            else
                txtChange30days.setText("-");
            txtHighest.setText(mListener.onGetMaxWeightCard().getLbs() + " lbs");
            txtLowest.setText(mListener.onGetMinWeightCard().getLbs() + " lbs");
        }



        return viewRoot;
    }

    /**
     * Forwards to the host's onLoading; onCreateView ignores the true result.
     */
    private boolean onLoading() {
        mListener.onLoading();
        return true;
    }

    /**
     * Fills the goal panel and both gauges from goal, or hides the panel and blanks its fields
     * when goal is null. It reads views found in onCreateView, so it must run after they are
     * bound.
     */
    private void SetGoal(Goal goal, DataItem item, User me)
    {
        if (goal != null)
        {
            layoutGoal.setVisibility(View.VISIBLE);
            float weightText = goal.getWeightText(me.getwUnit(),item);                 //Gain or lose x.xKg to reach the goal
            if (me.getwUnit() == 0)
            {
                // The sign of weightText picks the message: zero means reached, negative asks to
                // lose and positive to gain, each quoting the absolute amount; e.g. -2.5 shows the
                // lose text with "2.5 kg".
                if (weightText == 0)
                {
                    txtThrophy.setText(getResources().getString(R.string.target_acheived));
                }
                else if (weightText <0)
                {
                    txtThrophy.setText(getResources().getString(R.string.lose_text,Math.abs(weightText) + " kg"));
                }
                else if (weightText >0)
                {
                    txtThrophy.setText(getResources().getString(R.string.gain_text,Math.abs(weightText) + " kg"));
                }
                txtTargetWeight.setText(String.valueOf(goal.getTargetKg()) + " kg");
                txtStartingWeight.setText(String.valueOf(goal.getKg()) + " kg");
            }
            else
            {
                // The pounds branch sets the same fields as the kilogram branch, only in lbs.
                txtTargetWeight.setText(String.valueOf(goal.getTargetLbs()) + " lbs");
                txtStartingWeight.setText(String.valueOf(goal.getLbs()) + " lbs");
                if (weightText == 0)
                {
                    txtThrophy.setText(getResources().getString(R.string.target_acheived));
                }
                else if (weightText <0)
                {
                    txtThrophy.setText(getResources().getString(R.string.lose_text,Math.abs(weightText) + " lbs"));
                }
                else if (weightText >0)
                {
                    txtThrophy.setText(getResources().getString(R.string.gain_text,Math.abs(weightText) + " lbs"));
                }
            }



            // Start and target dates are kept as separate year, month and day values and formatted
            // by the host.
            txtTargetDate.setText(mListener.onFormatDate(goal.getTargetYear(), goal.getTargetMonth(), goal.getTargetDay()));
            txtStartingDate.setText(mListener.onFormatDate(goal.getYear(), goal.getMonth(), goal.getDay()));
            gaugeThrophy.SetPrecentage(goal.getWeightPrecentage(me.getwUnit(),item));                 //Precentage of the goal
            int days = goal.getDaysRemaining();
            // Zero days shows the today text and one day a singular phrase; any other count goes
            // into the plural string.
            if (days == 0)
            {
                txtTimer.setText(getResources().getString(R.string.today));
            }
            else if (days == 1)
            {
                txtTimer.setText((getResources().getString(R.string.day_remaining)));
            }
            else
            {
                txtTimer.setText(getResources().getString(R.string.days_remaining,goal.getDaysRemaining()));
            }
            gaugeTimer.SetPrecentage(goal.getTimePrecentage());
        }
        else
        {
            // With no goal the panel is hidden, but its fields are still set to dashes or empty
            // text and both gauges to zero.
            layoutGoal.setVisibility(View.GONE);

            txtThrophy.setText("");
            txtTimer.setText("");
            txtTargetWeight.setText("-");
            txtTargetDate.setText("-");
            txtStartingWeight.setText("-");
            txtStartingDate.setText("-");
            gaugeThrophy.SetPrecentage(0);
            gaugeTimer.SetPrecentage(0);

        }
    }

    /**
     * Passes a URI to the host only while it is attached; mListener is null after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context fails at once with a
        // RuntimeException.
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
        // Drops the activity reference so the fragment no longer holds it after detaching.
        mListener = null;
    }

    @Override
    public void onClick(View v) {

        // Setting a goal requires a weight entry logged today; otherwise a toast with the error
        // icon shows the log_today message.
        if (v == btnSet || v== layoutbtnSet)
        {
            if(mListener.onRecordExistsToday()) {
                mListener.OnSetGoalDialog();//Show Set Goal dialog

            }
            else
            {
                ShowToast(getResources().getString(R.string.log_today),R.drawable.error_black);
            }
        }
    }

    private void ShowToast(String text, int res)
    {
        // Inflates the custom toast layout without a parent, since the toast owns the view, then
        // shows it briefly with the given text and icon.
        View layout = getLayoutInflater().inflate(R.layout.custom_toast_view, null);
        Toast toast = new Toast(getContext());
        TextView txtToastText = (TextView)layout.findViewById(R.id.txtToastText);
        ImageView imgToastImage = (ImageView)layout.findViewById(R.id.imgToastImage);
        imgToastImage.setImageResource(res);
        txtToastText.setText(text);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
