/*
 * Shows one weight record screen: a profile header, a height ruler and a weight ruler, with the
 * record's values passed to the host activity when a button is tapped. The host activity must
 * implement OnFragmentInteractionListener, because it supplies the user, the profile picture, the
 * unit conversions and float parsing, and it receives onLoading, onLogRecord and onCancel.
 * newInstance stores a DataItem and a mode string in the arguments, and onCreate reads them back
 * before onCreateView uses them. onCreateView picks metric or imperial rulers from the user's unit
 * settings and seeds the shared cm, inch, kg and lbs fields from the card. The picker listeners
 * then keep each pair in step, and onClick sends all four with either today's date or the card's
 * date.
 */
package com.talbetix.weight.tracker;

import android.content.Context;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talbetix.weight.ruler.RulerValuePicker;
import com.talbetix.weight.ruler.RulerValuePickerListener;
import com.talbetix.weight.tracker.objects.DataItem;
import com.talbetix.weight.tracker.objects.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class record_fragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key for the DataItem; newInstance writes it and onCreate reads it, so both must use
     * this same constant.
     */
    private static final String TRASFER_CARD = "transfer_card";
    /**
     * Argument key for the mode string; onCreateView treats "EDIT" as the update layout and any
     * other value as the add layout.
     */
    private static final String MODE = "mode";

    /**
     * Host activity, set in onAttach and cleared in onDetach; every piece of data, conversion and
     * result passes through it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Record whose values seed the pickers and the height label, and whose year, month and day are
     * shown and sent back in EDIT mode.
     */
    private DataItem card;

    CircleImageView imgProfile;
    TextView txtName, txtCaption, txtAge, txtHeight, txtDate;
    ImageView imgGender, imgHeader;
    private String mode;

    User user;

    LinearLayout layoutDatePanel, layoutAddPanel, layoutUpdatePanel;
    Button btnAdd, btnUpdate, btnCancel;
    RelativeLayout layoutbtnAdd, layoutbtnUpdate, layoutbtnCancel;

    TextView txt_Height, txt_Weight;
    RulerValuePicker heightPickercm, heightPickerft, weightPickerkg, weightPickerlbs;
    LinearLayout layout_heightft, layout_heightcm, layout_weightkg, layout_weightlbs;

    /**
     * Current height held in both units; whichever picker moves, the other unit is recomputed
     * through the host so onClick can send both.
     */
    int cm, inch;
    /**
     * Current weight held in both units, kept in step the same way as cm and inch.
     */
    float kg, lbs;

    public record_fragment() {
        // Required empty public constructor
    }

    /**
     * Stores the arguments in a Bundle instead of fields, so they are still there when the system
     * recreates the fragment with the empty constructor.
     */
    public static record_fragment newInstance(DataItem card, String mode) {
        record_fragment fragment = new record_fragment();
        Bundle args = new Bundle();
        args.putSerializable(TRASFER_CARD, card);
        args.putString(MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, card and mode stay null.
        if (getArguments() != null) {
            card = (DataItem) getArguments().getSerializable(TRASFER_CARD);
            mode = getArguments().getString(MODE);
        }
    }

    /**
     * Runs after onAttach, so mListener is already set when the host is asked for the profile
     * picture, the user and the conversions below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.record_fragment_layout, container, false);
        // Tells the host that loading has started before any view is bound.
        onLoading();

        imgProfile = (CircleImageView) view.findViewById(R.id.imgProfile);
        txtName = (TextView) view.findViewById(R.id.txtName);
        txtCaption = (TextView) view.findViewById(R.id.txtCaption);
        txtAge = (TextView) view.findViewById(R.id.txtAge);
        txtHeight = (TextView) view.findViewById(R.id.txtHeight);

        imgGender = (ImageView) view.findViewById(R.id.imgGender);
        imgHeader = (ImageView) view.findViewById(R.id.imgHeader);

        // Tints both icons with the record colour so this screen matches its section.
        imgHeader.setColorFilter(ContextCompat.getColor(getContext(), R.color.record));
        imgGender.setColorFilter(ContextCompat.getColor(getContext(), R.color.record));

        // The profile picture comes from a URI string given by the host; skipping the disk cache
        // means a picture replaced at the same URI is not read back from a stale disk copy.
        Glide.with(getContext())
                .load(Uri.parse(mListener.onGetProfilePic()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.profile)
                .into(imgProfile);

        txtCaption.setText(getResources().getString(R.string.header_weightToday));

        user = mListener.onGetUser();
        // Names shorter than 18 characters are shown in full; a 20-character name falls back to
        // the first name so the header does not overflow.
        if (user.getName().length() < 18) {
            txtName.setText(user.getName());
        } else {
            txtName.setText(user.getFirstname());
        }

        txtAge.setText(getResources().getString(R.string.profile_age, user.getAge()));

        // Unit setting 0 means metric, so the card's centimetre text is shown; any other value
        // shows its feet text.
        if (user.gethUnit() == 0) {
            txtHeight.setText(card.getHeightCm());
        } else {
            txtHeight.setText(card.getHeightFt());
        }

        // Only the exact string "Male" picks the male icon; every other value, including other
        // casing, shows the female icon.
        if (user.getGender().equals("Male")) {
            imgGender.setImageResource(R.drawable.male);
        } else {
            imgGender.setImageResource(R.drawable.female);
        }

        layoutDatePanel = (LinearLayout) view.findViewById(R.id.layoutDatePanel);
        layoutAddPanel = (LinearLayout) view.findViewById(R.id.layoutAddPanel);
        layoutUpdatePanel = (LinearLayout) view.findViewById(R.id.layoutUpdatePanel);

        txtDate = (TextView) view.findViewById(R.id.txtDate);

        // EDIT shows the date and the update and cancel panel; any other mode hides the date and
        // shows the add panel.
        if (mode.equals("EDIT")) {
            layoutDatePanel.setVisibility(View.VISIBLE);
            layoutAddPanel.setVisibility(View.GONE);
            layoutUpdatePanel.setVisibility(View.VISIBLE);

            // Zero-pads month and day; for example month 3 and day 7 give the suffix "-03-07".
            txtDate.setText(card.getYear() + "-" + String.format("%02d", card.getMonth()) + "-" + String.format("%02d", card.getDay()));

        } else {
            layoutDatePanel.setVisibility(View.GONE);
            layoutAddPanel.setVisibility(View.VISIBLE);
            layoutUpdatePanel.setVisibility(View.GONE);

        }

        btnAdd = (Button) view.findViewById(R.id.btnAdd);
        layoutbtnAdd = (RelativeLayout) view.findViewById(R.id.layoutbtnAdd);

        btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
        layoutbtnUpdate = (RelativeLayout) view.findViewById(R.id.layoutbtnUpdate);

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        layoutbtnCancel = (RelativeLayout) view.findViewById(R.id.layoutbtnCancel);

        // Each button and its RelativeLayout wrapper share this listener, so a tap on either lands
        // in onClick, which checks both views.
        btnAdd.setOnClickListener(this);
        layoutbtnAdd.setOnClickListener(this);

        btnUpdate.setOnClickListener(this);
        layoutbtnUpdate.setOnClickListener(this);

        btnCancel.setOnClickListener(this);
        layoutbtnCancel.setOnClickListener(this);

        txt_Height = (TextView) view.findViewById(R.id.txt_Height);
        txt_Weight = (TextView) view.findViewById(R.id.txt_Weight);

        heightPickercm = (RulerValuePicker) view.findViewById(R.id.ruler_heightpickercm);
        heightPickerft = (RulerValuePicker) view.findViewById(R.id.ruler_heightpickerft);
        weightPickerkg = (RulerValuePicker) view.findViewById(R.id.ruler_weightpickerkg);
        weightPickerlbs = (RulerValuePicker) view.findViewById(R.id.ruler_weightpickerlbs);

        layout_heightft = (LinearLayout) view.findViewById(R.id.layout_heightft);
        layout_heightcm = (LinearLayout) view.findViewById(R.id.layout_heightcm);
        layout_weightkg = (LinearLayout) view.findViewById(R.id.layout_weightkg);
        layout_weightlbs = (LinearLayout) view.findViewById(R.id.layout_weightlbs);

        // Seeds the pickers, labels and all four unit fields from the card, so pressing a button
        // without moving a ruler still sends the card's values.
        if (mListener != null) {
            if (user.gethUnit() == 0) {//Metric : cm
                layout_heightcm.setVisibility(View.VISIBLE);
                layout_heightft.setVisibility(View.GONE);

                // Only the visible ruler is set; the hidden feet ruler keeps its own default.
                heightPickercm.setValue(card.getCm());

                cm = card.getCm();
                // The inch value is derived, not read from the card, so both units come from the
                // same centimetre figure.
                inch = mListener.onConvertCmToInch(cm);

                txt_Height.setText(cm + " cm");

            } else {
                layout_heightcm.setVisibility(View.GONE);
                layout_heightft.setVisibility(View.VISIBLE);

                heightPickerft.setValue(card.getFt());

                inch = card.getFt();
                cm = mListener.onConvertInchToCm(inch);

                // Splits total inches into feet and inches; 67 gives 5' 7" ft, while 72 has no
                // remainder and gives 6'  ft.
                if (inch % 12 != 0) {
                    txt_Height.setText((inch / 12) + "' " + (inch % 12) + "\" ft");
                } else {
                    txt_Height.setText((inch / 12) + "'  ft");
                }
            }

            // Weight units are chosen separately from height units, so metric height with pound
            // weight is possible.
            if (user.getwUnit() == 0) {//Metric : kg
                layout_weightkg.setVisibility(View.VISIBLE);
                layout_weightlbs.setVisibility(View.GONE);

                weightPickerkg.setValue(card.getKg());

                kg = card.getKg();
                lbs = mListener.onConvertKgToLbs(kg);

                // Uses the float's default text, so 70.5 shows as 70.5 kg and a whole 70 shows as
                // 70.0 kg.
                txt_Weight.setText(kg + " kg");

            } else {
                layout_weightkg.setVisibility(View.GONE);
                layout_weightlbs.setVisibility(View.VISIBLE);

                weightPickerlbs.setValue(card.getLbs());

                lbs = card.getLbs();
                kg = mListener.onConvertLbsTokg(lbs);

                txt_Weight.setText(lbs + " lbs");

            }

        }

        // Reports the reading as remainValue and remainValue2; in cm mode only the first is used,
        // as whole centimetres, while in ft mode they are feet and leftover inches.
        heightPickercm.setValuePickerListener(new RulerValuePickerListener() {
            @Override
            public void onValueChange(int selectedValue, int remainValue, int remainValue2) {
                if (mListener != null) {
                    // Branches on the picker's own unit string rather than on which picker this
                    // is, so the handler behaves correctly whichever unit the picker is set to.
                    if (heightPickercm.getUnit().equals("cm")) {
                        txt_Height.setText(String.valueOf(remainValue) + " " + heightPickercm.getUnit());
                        cm = remainValue;
                        inch = mListener.onConvertCmToInch(cm);

                    } else if (heightPickercm.getUnit().equals("ft")) {

                        if (remainValue2 != 0) {
                            txt_Height.setText(String.valueOf(remainValue) + "' " + String.valueOf(remainValue2) + "\"" + heightPickercm.getUnit());
                        } else {
                            txt_Height.setText(String.valueOf(remainValue) + "'  " + heightPickercm.getUnit());
                        }

                        // Turns feet and inches back into total inches; 5 and 7 give 12 * 5 + 7 =
                        // 67, which the host then converts to centimetres.
                        inch = (12 * remainValue) + remainValue2;
                        cm = mListener.onConvertInchToCm(inch);
                    }
                }
            }

            // Intermediate readings get the same handling, so the label and fields track every
            // reported value and not only the settled one.
            @Override
            public void onIntermediateValueChange(int selectedValue, int remainValue, int remainValue2) {
                if (mListener != null) {
                    if (heightPickercm.getUnit().equals("cm")) {
                        txt_Height.setText(String.valueOf(remainValue) + " " + heightPickercm.getUnit());
                        cm = remainValue;
                        inch = mListener.onConvertCmToInch(cm);

                    } else if (heightPickercm.getUnit().equals("ft")) {

                        if (remainValue2 != 0) {
                            txt_Height.setText(String.valueOf(remainValue) + "' " + String.valueOf(remainValue2) + "\"" + heightPickercm.getUnit());
                        } else {
                            txt_Height.setText(String.valueOf(remainValue) + "'  " + heightPickercm.getUnit());
                        }

                        inch = (12 * remainValue) + remainValue2;
                        cm = mListener.onConvertInchToCm(inch);
                    }
                }
            }
        });

        // Same height logic as the centimetre ruler, repeated for the feet ruler because each
        // listener reads the unit of its own picker.
        heightPickerft.setValuePickerListener(new RulerValuePickerListener() {
            @Override
            public void onValueChange(int selectedValue, int remainValue, int remainValue2) {
                if (mListener != null) {
                    if (heightPickerft.getUnit().equals("cm")) {
                        txt_Height.setText(String.valueOf(remainValue) + " " + heightPickerft.getUnit());
                        cm = remainValue;
                        inch = mListener.onConvertCmToInch(cm);

                    } else if (heightPickerft.getUnit().equals("ft")) {

                        if (remainValue2 != 0) {
                            txt_Height.setText(String.valueOf(remainValue) + "' " + String.valueOf(remainValue2) + "\"" + heightPickerft.getUnit());
                        } else {
                            txt_Height.setText(String.valueOf(remainValue) + "'  " + heightPickerft.getUnit());
                        }

                        inch = (12 * remainValue) + remainValue2;
                        cm = mListener.onConvertInchToCm(inch);
                    }
                }
            }

            @Override
            public void onIntermediateValueChange(int selectedValue, int remainValue, int remainValue2) {
                if (mListener != null) {
                    if (heightPickerft.getUnit().equals("cm")) {
                        txt_Height.setText(String.valueOf(remainValue) + " " + heightPickerft.getUnit());
                        cm = remainValue;
                        inch = mListener.onConvertCmToInch(cm);

                    } else if (heightPickerft.getUnit().equals("ft")) {

                        if (remainValue2 != 0) {
                            txt_Height.setText(String.valueOf(remainValue) + "' " + String.valueOf(remainValue2) + "\"" + heightPickerft.getUnit());
                        } else {
                            txt_Height.setText(String.valueOf(remainValue) + "'  " + heightPickerft.getUnit());
                        }

                        inch = (12 * remainValue) + remainValue2;
                        cm = mListener.onConvertInchToCm(inch);
                    }
                }
            }
        });

        // Weight arrives as a whole part and a fraction digit joined by a dot; 70 and 5 become
        // "70.5", which the host parses into a float.
        weightPickerkg.setValuePickerListener(new RulerValuePickerListener() {
            @Override
            public void onValueChange(int selectedValue, int remainValue, int remainValue2) {
                if (mListener != null) {
                    if (weightPickerkg.getUnit().equals("kg") || weightPickerkg.getUnit().equals("lbs")) {
                        // The label is refreshed for either weight unit before the fields are
                        // updated, and an unknown unit leaves both unchanged.
                        txt_Weight.setText(String.valueOf(remainValue) + "." + String.valueOf(remainValue2) + " " + weightPickerkg.getUnit());
                    }

                    // Whichever unit the ruler reports is stored directly and the other is
                    // converted, so kg and lbs always come from one reading.
                    if (weightPickerkg.getUnit().equals("kg")) {
                        kg = mListener.OnGetFloatValue(String.valueOf(remainValue) + "." + String.valueOf(remainValue2));
                        lbs = mListener.onConvertKgToLbs(kg);

                    } else if (weightPickerkg.getUnit().equals("lbs")) {
                        lbs = mListener.OnGetFloatValue(String.valueOf(remainValue) + "." + String.valueOf(remainValue2));
                        kg = mListener.onConvertLbsTokg(lbs);
                    }
                }
            }

            @Override
            public void onIntermediateValueChange(int selectedValue, int remainValue, int remainValue2) {
                if (mListener != null) {
                    if (weightPickerkg.getUnit().equals("kg") || weightPickerkg.getUnit().equals("lbs")) {
                        txt_Weight.setText(String.valueOf(remainValue) + "." + String.valueOf(remainValue2) + " " + weightPickerkg.getUnit());
                    }

                    if (weightPickerkg.getUnit().equals("kg")) {
                        kg = mListener.OnGetFloatValue(String.valueOf(remainValue) + "." + String.valueOf(remainValue2));
                        lbs = mListener.onConvertKgToLbs(kg);

                    } else if (weightPickerkg.getUnit().equals("lbs")) {
                        lbs = mListener.OnGetFloatValue(String.valueOf(remainValue) + "." + String.valueOf(remainValue2));
                        kg = mListener.onConvertLbsTokg(lbs);
                    }
                }
            }
        });

        // Same weight logic as the kilogram ruler, repeated for the pound ruler with its own unit
        // check.
        weightPickerlbs.setValuePickerListener(new RulerValuePickerListener() {
            @Override
            public void onValueChange(int selectedValue, int remainValue, int remainValue2) {
                if (mListener != null) {
                    if (weightPickerlbs.getUnit().equals("kg") || weightPickerlbs.getUnit().equals("lbs")) {
                        txt_Weight.setText(String.valueOf(remainValue) + "." + String.valueOf(remainValue2) + " " + weightPickerlbs.getUnit());
                    }

                    if (weightPickerlbs.getUnit().equals("kg")) {
                        kg = mListener.OnGetFloatValue(String.valueOf(remainValue) + "." + String.valueOf(remainValue2));
                        lbs = mListener.onConvertKgToLbs(kg);

                    } else if (weightPickerlbs.getUnit().equals("lbs")) {
                        lbs = mListener.OnGetFloatValue(String.valueOf(remainValue) + "." + String.valueOf(remainValue2));
                        kg = mListener.onConvertLbsTokg(lbs);
                    }
                }
            }

            @Override
            public void onIntermediateValueChange(int selectedValue, int remainValue, int remainValue2) {
                if (mListener != null) {
                    if (weightPickerlbs.getUnit().equals("kg") || weightPickerlbs.getUnit().equals("lbs")) {
                        txt_Weight.setText(String.valueOf(remainValue) + "." + String.valueOf(remainValue2) + " " + weightPickerlbs.getUnit());
                    }

                    if (weightPickerlbs.getUnit().equals("kg")) {
                        kg = mListener.OnGetFloatValue(String.valueOf(remainValue) + "." + String.valueOf(remainValue2));
                        lbs = mListener.onConvertKgToLbs(kg);

                    } else if (weightPickerlbs.getUnit().equals("lbs")) {
                        lbs = mListener.OnGetFloatValue(String.valueOf(remainValue) + "." + String.valueOf(remainValue2));
                        kg = mListener.onConvertLbsTokg(lbs);
                    }
                }
            }
        });

        // The listeners above keep the cm, inch, kg and lbs fields current until onClick reads
        // them.
        return view;
    }

    /**
     * Forwards to the host's loading hook; it is called at the start of onCreateView, before any
     * view is bound.
     */
    private boolean onLoading() {
        mListener.onLoading();
        return true;
    }

    /**
     * Passes a URI to the host only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement the interface, since
     * nothing on this screen works without it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Drops the host reference so the fragment does not hold on to a detached activity; the picker
     * callbacks check for null before using it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Matches the clicked view by identity against each button and its wrapper; any other view is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == btnAdd || v == layoutbtnAdd) {
            // Builds today's date; Calendar.MONTH starts at 0, so adding 1 makes January 1, the
            // same numbering as the card's month.
            Calendar nowCal = new GregorianCalendar();
            nowCal.setTime(new Date());
            mListener.onLogRecord(nowCal.get(Calendar.YEAR), (nowCal.get(Calendar.MONTH) + 1), nowCal.get(Calendar.DAY_OF_MONTH), cm, inch, kg, lbs, mode);
        } else if (v == btnUpdate || v == layoutbtnUpdate) {

            // Update keeps the card's original date but sends the current picker values; mode is
            // passed too, so the host can tell an update from an add.
            mListener.onLogRecord(card.getYear(), card.getMonth(), card.getDay(), cm, inch, kg, lbs, mode);
        } else if (v == btnCancel || v == layoutbtnCancel) {
            // Cancel sends no values and leaves it to the host to close or switch the screen.
            mListener.onCancel();
        }
    }

}
