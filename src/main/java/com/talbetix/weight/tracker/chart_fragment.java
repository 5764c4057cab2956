/*
 * Shows the user's profile header above a line chart of weight or BMI over the last 7 days, the
 * last 30 days or all entries. The host activity supplies all data through
 * OnFragmentInteractionListener: the three entry lists in onCreate, then the user and latest entry
 * in onCreateView. Two toggle groups set the string fields graph_mode (weight or BMI) and
 * graph_option (range), and each change calls DrawChart. DrawChart picks the list for graph_option
 * and passes it to SetDataSource, which reads graph_mode and the user's units. SetDataSource lays
 * out one x slot per calendar day, adds coloured range bands behind the data line, and pins the
 * viewport. The listener must be attached before onCreate runs, because onCreate calls it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talbetix.weight.datachart.gesture.ZoomType;
import com.talbetix.weight.datachart.listener.LineChartOnValueSelectListener;
import com.talbetix.weight.datachart.listener.ViewportChangeListener;
import com.talbetix.weight.datachart.model.Axis;
import com.talbetix.weight.datachart.model.AxisValue;
import com.talbetix.weight.datachart.model.Line;
import com.talbetix.weight.datachart.model.LineChartData;
import com.talbetix.weight.datachart.model.PointValue;
import com.talbetix.weight.datachart.model.ValueShape;
import com.talbetix.weight.datachart.model.Viewport;
import com.talbetix.weight.datachart.view.LineChartView;
import com.talbetix.weight.tracker.objects.DataItem;
import com.talbetix.weight.tracker.objects.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the click listener for every toggle view, so all user input arrives through onClick.
 */
public class chart_fragment extends Fragment implements View.OnClickListener {

    /**
     * Set to the host activity in onAttach and cleared in onDetach; every data lookup, band
     * boundary and loading signal goes through it.
     */
    private OnFragmentInteractionListener mListener;


    CircleImageView imgProfile;
    TextView txtName;
    TextView txtCaption;
    TextView txtAge;
    TextView txtHeight;
    ImageView imgGender;
    ImageView imgHeader;

    /**
     * Each range or mode option has a layout and a button, and onClick treats both members of a
     * pair the same, so their styling is always changed together in the ChangeTo methods.
     */
    RelativeLayout layoutWeight;
    RelativeLayout layoutBMI;
    RelativeLayout layoutLast7;
    RelativeLayout layoutLast30;
    RelativeLayout layoutAll;
    Button btnWeight;
    Button btnBMI;
    Button btnLast7;
    Button btnLast30;
    Button btnAll;


    private LineChartView chart;
    private LineChartData data;



    /**
     * Rebuilt on each SetDataSource call with one label for every x slot, including days that have
     * no entry.
     */
    List<AxisValue> axisValues;


    DataItem latestData;
    /**
     * These must only ever be assigned from these same string literals, because DrawChart and
     * SetDataSource compare them with ==, which matches only the identical interned string.
     */
    String graph_mode = "WEIGHT";
    String graph_option = "7DAYS";


    private int numberOfLines = 1;
    private int maxNumberOfLines = 4;
    private int numberOfPoints = 90;

    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

    /**
     * Read in SetDataSource: hasAxes decides whether axes are attached at all, and hasAxesNames
     * decides whether axis names and the weight-mode bands are added.
     */
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = false;
    private boolean hasLabels = false;
    private boolean isCubic = false;
    private boolean hasLabelForSelected = false;
    private boolean pointsHaveDifferentColor;
    private boolean hasGradientToTransparent = false;


    /**
     * SetDataSource walks its list expecting date keys in ascending order; only allLst is reversed
     * in onCreate, so last7Lst and last30Lst are drawn in the order the listener returns them.
     */
    private List<DataItem> allLst, last7Lst, last30Lst;
    User user;


    public chart_fragment() {
    }

    /**
     * Takes no parameters; everything the fragment shows comes from its host through the listener,
     * not from arguments.
     */
    public static chart_fragment newInstance() {
        chart_fragment fragment = new chart_fragment();
        Bundle args = new Bundle();
        return fragment;
    }

    /**
     * Fetches the three lists once; switching ranges later reuses these references and does not
     * query the host again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        allLst = mListener.onGetAllData();
        last7Lst = mListener.onGetLast7Data();
        last30Lst = mListener.onGetLast30Data();
        // Reverses allLst in place, so its order here is the opposite of what onGetAllData
        // returned.
        Collections.reverse(allLst);

    }

    /**
     * The user and latestData are read before ChangeToWeight and ChangeToLast7 run, because
     * SetDataSource needs the user's units and the latest height for the weight bands. The chart
     * is drawn twice on creation: once by ChangeToWeight with the default range, and again by
     * ChangeToLast7.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.chart_fragment_layout, container, false);
        // Tells the host that loading has started before the views are filled.
        onLoading();

        imgProfile = (CircleImageView) view.findViewById(R.id.imgProfile);
        txtName = (TextView)view.findViewById(R.id.txtName);
        txtCaption= (TextView)view.findViewById(R.id.txtCaption);
        txtAge = (TextView) view.findViewById(R.id.txtAge);
        txtHeight = (TextView) view.findViewById(R.id.txtHeight);
        imgGender = (ImageView) view.findViewById(R.id.imgGender);
        imgHeader = (ImageView) view.findViewById(R.id.imgHeader);
        imgHeader.setColorFilter(ContextCompat.getColor(getContext(), R.color.diary));
        imgGender.setColorFilter(ContextCompat.getColor(getContext(), R.color.diary));

        // With DiskCacheStrategy.NONE, Glide does not keep the image on disk, so each load reads
        // the URI again; the profile drawable shows until the image arrives.
        Glide.with(getContext()).load(Uri.parse(mListener.onGetProfilePic())).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.profile).into(imgProfile);
        txtCaption.setText(getResources().getString(R.string.header_weightGraph));


        user = mListener.onGetUser();
        latestData = mListener.onGetLatestData();


        // Names of 18 or more characters are replaced by the first name only.
        if (user.getName().length() < 18)
            txtName.setText(user.getName());
        else
            txtName.setText(user.getFirstname());


        txtAge.setText(getResources().getString(R.string.profile_age, user.getAge()));
        // Height comes from the latest entry, not the user; hUnit 0 selects the centimetre text
        // and any other value selects the feet text.
        if (user.gethUnit() == 0)
            txtHeight.setText(latestData.getHeightCm());
        else
            txtHeight.setText(latestData.getHeightFt());
        // Any gender string other than exactly "Male" shows the female icon.
        if (user.getGender().equals("Male"))
            imgGender.setImageResource(R.drawable.male);
        else
            imgGender.setImageResource(R.drawable.female);


        layoutWeight = (RelativeLayout)view.findViewById(R.id.layoutWeight);
        layoutBMI = (RelativeLayout)view.findViewById(R.id.layoutBMI);
        layoutLast7 = (RelativeLayout)view.findViewById(R.id.layoutLast7);
        layoutLast30 = (RelativeLayout)view.findViewById(R.id.layoutLast30);
        layoutAll = (RelativeLayout)view.findViewById(R.id.layoutAll);

        btnWeight = (Button)view.findViewById(R.id.btnWeight);
        btnBMI = (Button)view.findViewById(R.id.btnBMI);
        btnLast7 = (Button)view.findViewById(R.id.btnLast7);
        btnLast30 = (Button)view.findViewById(R.id.btnLast30);
        btnAll = (Button)view.findViewById(R.id.btnAll);

        layoutWeight.setOnClickListener(this);
        layoutBMI.setOnClickListener(this);
        layoutLast7.setOnClickListener(this);
        layoutLast30.setOnClickListener(this);
        layoutAll.setOnClickListener(this);

        btnWeight.setOnClickListener(this);
        btnBMI.setOnClickListener(this);
        btnLast7.setOnClickListener(this);
        btnLast30.setOnClickListener(this);
        btnAll.setOnClickListener(this);


        chart = (LineChartView) view.findViewById(R.id.chart);


        chart.setOnValueTouchListener(new ValueTouchListener());

        // The handler is empty, so panning or zooming does not change any fragment state.
        chart.setViewportChangeListener(new ViewportChangeListener() {
            @Override
            public void onViewportChanged(Viewport newViewport) {
            }

        });


        // Sets the initial state to weight mode over the last 7 days.
        ChangeToWeight();
        ChangeToLast7();


        return view;

    }


    private boolean onLoading()
    {
        mListener.onLoading();
        return true;

    }

    /**
     * Forwards a URI to the host only while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Throws if the host activity does not implement the listener, so the fragment cannot run
     * without its data source.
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

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Matches by view identity; a click from any other view falls through every branch and changes
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == layoutWeight || v == btnWeight)
            ChangeToWeight();
        else if (v == layoutBMI || v == btnBMI)
            ChangeToBMI();
        else if (v == layoutLast7 || v == btnLast7)
            ChangeToLast7();
        else if (v == layoutLast30 || v == btnLast30)
            ChangeToLast30();
        else if (v == layoutAll || v == btnAll)
            ChangeToAll();
    }

    /**
     * Styles the two-segment mode toggle, with a left-rounded active background and a
     * right-rounded inactive one, then redraws using whatever range is currently selected.
     */
    private void ChangeToWeight()
    {
        layoutWeight.setBackgroundResource(R.drawable.graph_lr_enable);
        layoutBMI.setBackgroundResource(R.drawable.graph_rr_disable);

        btnWeight.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graph_active_backcolor));
        btnBMI.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graph_deactive_backcolor));

        btnWeight.setTextColor(ContextCompat.getColor(getContext(), R.color.graph_active_fontcolor));
        btnBMI.setTextColor(ContextCompat.getColor(getContext(), R.color.graph_deactive_fontcolor));
        graph_mode = "WEIGHT";

        DrawChart();
    }

    /**
     * Mirror of ChangeToWeight: it swaps the active and inactive styling and sets BMI mode before
     * redrawing.
     */
    private void ChangeToBMI()
    {
        layoutWeight.setBackgroundResource(R.drawable.graph_lr_disable);
        layoutBMI.setBackgroundResource(R.drawable.graph_rr_enable);

        btnWeight.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graph_deactive_backcolor));
        btnBMI.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graph_active_backcolor));

        btnWeight.setTextColor(ContextCompat.getColor(getContext(), R.color.graph_deactive_fontcolor));
        btnBMI.setTextColor(ContextCompat.getColor(getContext(), R.color.graph_active_fontcolor));

        graph_mode = "BMI";
        DrawChart();
    }

    /**
     * Styles the three-segment range toggle with a left, a middle and a right drawable, so exactly
     * one segment looks active, then redraws in the current mode.
     */
    private void ChangeToLast7()
    {
        layoutLast7.setBackgroundResource(R.drawable.graph_lr_enable);
        layoutLast30.setBackgroundResource(R.drawable.graph_middle_disable);
        layoutAll.setBackgroundResource(R.drawable.graph_rr_disable);

        btnLast7.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graph_active_backcolor));
        btnLast30.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graph_deactive_backcolor));
        btnAll.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graph_deactive_backcolor));

        btnLast7.setTextColor(ContextCompat.getColor(getContext(), R.color.graph_active_fontcolor));
        btnLast30.setTextColor(ContextCompat.getColor(getContext(), R.color.graph_deactive_fontcolor));
        btnAll.setTextColor(ContextCompat.getColor(getContext(), R.color.graph_deactive_fontcolor));

        graph_option = "7DAYS";

        DrawChart();
    }

    /**
     * Same as ChangeToLast7 but activates the middle segment and selects the 30-day list.
     */
    private void ChangeToLast30()
    {
        layoutLast7.setBackgroundResource(R.drawable.graph_lr_disable);
        layoutLast30.setBackgroundResource(R.drawable.graph_middle_enable);
        layoutAll.setBackgroundResource(R.drawable.graph_rr_disable);

        btnLast7.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graph_deactive_backcolor));
        btnLast30.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graph_active_backcolor));
        btnAll.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graph_deactive_backcolor));

        btnLast7.setTextColor(ContextCompat.getColor(getContext(), R.color.graph_deactive_fontcolor));
        btnLast30.setTextColor(ContextCompat.getColor(getContext(), R.color.graph_active_fontcolor));
        btnAll.setTextColor(ContextCompat.getColor(getContext(), R.color.graph_deactive_fontcolor));

        graph_option = "30DAYS";

        DrawChart();
    }

    /**
     * Activates the right segment and selects the full list, which onCreate reversed.
     */
    private void ChangeToAll()
    {
        layoutLast7.setBackgroundResource(R.drawable.graph_lr_disable);
        layoutLast30.setBackgroundResource(R.drawable.graph_middle_disable);
        layoutAll.setBackgroundResource(R.drawable.graph_rr_enable);

        btnLast7.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graph_deactive_backcolor));
        btnLast30.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graph_deactive_backcolor));
        btnAll.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graph_active_backcolor));

        btnLast7.setTextColor(ContextCompat.getColor(getContext(), R.color.graph_deactive_fontcolor));
        btnLast30.setTextColor(ContextCompat.getColor(getContext(), R.color.graph_deactive_fontcolor));
        btnAll.setTextColor(ContextCompat.getColor(getContext(), R.color.graph_active_fontcolor));

        graph_option = "ALL";

        DrawChart();
    }


    /**
     * If graph_option matches none of the three literals, the chart is left as it was.
     */
    private void DrawChart()
    {
        if (graph_option == "7DAYS") {
            SetDataSource(last7Lst);
        }
        else if (graph_option == "30DAYS") {
            SetDataSource(last30Lst);
        }
        else if (graph_option == "ALL") {
            SetDataSource(allLst);
        }

    }

    /**
     * Builds the whole chart from lst. Each calendar day from the first entry onward gets one x
     * slot, so gaps between entries become empty, labelled slots instead of being squeezed out.
     */
    private void SetDataSource(List<DataItem> lst)
    {


        List<Line> lines = new ArrayList<Line>();

        Line line = new Line();

        axisValues = new ArrayList<AxisValue>();

        List<PointValue> values = new ArrayList<PointValue>();
        float numX = 0;

        // min starts at 1000 and max at 0, so the first plotted value replaces both. With an empty
        // list they stay put, and the padding below then leaves the default y range unchanged.
        float min = 1000, max = 0;
        // Default y ranges are 10 to 40 for BMI, 20 to 100 for kilograms (wUnit 0) and 40 to 200
        // for pounds; the padding below can only widen them.
        float min_y = 40, max_y = 40;

        if (graph_mode == "BMI")
        {
            min_y = 10; max_y = 40;
        }
        else if (user.getwUnit() == 0) {min_y = 20; max_y = 100;}
        else
            max_y = 200;


        Calendar calendar = Calendar.getInstance();

        // Date keys are compared with keys built as year*10000 + (month+1)*100 + day, so day 5 of
        // month 3 in year Y is Y*10000+305, and getDateKey must use the same encoding. A single
        // entry starts one day earlier, so its point is not on the first slot.
        int startDate = 0;
        if (lst.size() > 0) {
            startDate = lst.get(0).getDateKey();
            calendar = lst.get(0).getDate();
            if (lst.size() == 1)
            {
                startDate = lst.get(0).getDateKey1Back();
                calendar = lst.get(0).getDate1Back();
            }
        }

        for (int i = 0; i < lst.size(); i++)

        {

            // Adds an empty slot for each day from startDate up to this entry's day. For entries
            // on days 5 and 8, the first is drawn at x 0 and startDate becomes day 6; at day 8
            // this loop labels x 1 and 2 with days 6 and 7, and the point goes at x 3.
            int value = lst.get(i).getDateKey();

            // add empty axis labels for days without an entry
            while ((startDate - value) < 0)
            {
                // Calendar months are zero-based, while DataItem and GetAxisValue use 1 to 12,
                // hence the +1.
                DataItem data = new DataItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                axisValues.add(new AxisValue(numX).setLabel(GetAxisValue(data)));
                calendar.add(Calendar.DATE, 1);
                int month = (calendar.get(Calendar.MONTH) + 1) * 100;
                int year = calendar.get(Calendar.YEAR) * 10000;

                startDate = year + month + calendar.get(Calendar.DATE);
                numX ++;

            }

            // The entry's own label; because the loop above has caught startDate up to value, this
            // label lines up with the point's x.
            axisValues.add(new AxisValue(numX).setLabel(GetAxisValue(lst.get(i))));


            PointValue pv;

            // The y value is BMI in BMI mode, otherwise kilograms when wUnit is 0 and pounds for
            // any other unit, and min and max follow the same choice.
            if (graph_mode == "BMI")
            {
                pv = new PointValue(numX, lst.get(i).getBMIValue());
                if (lst.get(i).getBMIValue() < min)min = lst.get(i).getBMIValue();
                if (lst.get(i).getBMIValue() > max)max = lst.get(i).getBMIValue();
            }
            else if (user.getwUnit() == 0) {
                pv = new PointValue(numX, lst.get(i).getKg());
                if (lst.get(i).getKg() < min)min = lst.get(i).getKg();
                if (lst.get(i).getKg() > max)max = lst.get(i).getKg();
            }
            else {
                pv = new PointValue(numX, lst.get(i).getLbs());
                if (lst.get(i).getLbs() < min)min = lst.get(i).getLbs();
                if (lst.get(i).getLbs() > max)max = lst.get(i).getLbs();
            }


            values.add(pv);

            // Advances one day per entry whatever its date. Two entries with the same date key
            // therefore each take a slot: days 5, 5, 6 plot at x 0, 1 and 2, and later gaps are
            // measured from a calendar one day ahead.
            numX ++;
            calendar.add(Calendar.DATE, 1);
            startDate = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DATE);
        }


        // Adds one trailing labelled slot for the day after the last entry; afterwards numX equals
        // the total number of slots. An empty list yields a single slot labelled with the
        // calendar's current date.
        DataItem endItem = new DataItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        axisValues.add(new AxisValue(numX).setLabel(GetAxisValue(endItem)));

        calendar.add(Calendar.DATE, 1);
        numX = numX + 1;


        // Pads the range so data sits at least 10 units inside it. With kilograms from 72 to 95,
        // the bottom stays 20 (62 is higher) and the top rises from 100 to 105; with a BMI minimum
        // of 17, the bottom drops from 10 to 7.
        if (min_y > min-10) min_y = min-10; if (max_y < max+10) max_y = max+10;

        // The data line keeps fixed styling here; the hasLines, isCubic and related fields do not
        // affect it.
        line.setValues(values);
        line.setColor(ContextCompat.getColor(getContext(), R.color.graph_line));
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);
        line.setHasLabelsOnlyForSelected(true);
        line.setHasLines(true);
        line.setHasPoints(true);
        lines.add(line);

        // In weight mode the bands are appended to this same lines list further down, after this
        // LineChartData is built from it.
        if (graph_mode == "WEIGHT") {
            data = new LineChartData(lines);
        }
        else {
            // coloured bands for the BMI ranges
            lines.add(GetWeightLine(ContextCompat.getColor(getContext(), R.color.blue_bmi), (int) numX, 18.5F, min_y));
            // The BMI bands are stacked fills: blue from min_y to 18.5, green to 24.9, yellow to
            // 29.9, orange to 35, and red up to max_y. Each fill's bottom is the previous band's
            // top, so the bands do not overlap.
            lines.add(GetWeightLine(ContextCompat.getColor(getContext(), R.color.green_bmi), (int) numX, 24.9F, 18.5F));
            lines.add(GetWeightLine(ContextCompat.getColor(getContext(), R.color.yellow_bmi), (int) numX, 29.9F, 24.9F));
            lines.add(GetWeightLine(ContextCompat.getColor(getContext(), R.color.orange_bmi), (int) numX, 35.0F, 29.9F));
            lines.add(GetWeightLine(ContextCompat.getColor(getContext(), R.color.red_bmi), (int) numX, max_y, 35.0F));
            data = new LineChartData(lines);
        }

        // The x axis uses the per-day labels cut to 6 characters; the y axis has no explicit
        // values.
        if (hasAxes) {
            Axis axisX = new Axis(axisValues).setMaxLabelChars(6);
            Axis axisY = new Axis();

            axisX.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            axisY.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            if (hasAxesNames) {

                axisX.setName("");
                if (graph_mode == "WEIGHT") {
                    if (user.getwUnit() == 0) {
                        axisY.setName(getResources().getString(R.string.axis_weight_kg));
                        // The weight bands use the same five colours as the BMI bands, but their
                        // boundaries come from the host for the latest height in centimetres, in
                        // the unit the axis shows. They are only added when hasAxesNames is true.
                        lines.add(GetWeightLine(ContextCompat.getColor(getContext(), R.color.blue_bmi), (int) numX,   mListener.onGetMinWeightNormalKg(latestData.getCm()), min_y));
                        lines.add(GetWeightLine(ContextCompat.getColor(getContext(), R.color.green_bmi), (int) numX,  mListener.onGetMaxWeightNormalKg(latestData.getCm()),  mListener.onGetMinWeightNormalKg(latestData.getCm())));
                        lines.add(GetWeightLine(ContextCompat.getColor(getContext(), R.color.yellow_bmi), (int) numX,  mListener.onGetMinWeightOboseKg(latestData.getCm()),  mListener.onGetMaxWeightNormalKg(latestData.getCm())));
                        lines.add(GetWeightLine(ContextCompat.getColor(getContext(), R.color.orange_bmi), (int) numX,  mListener.onGetMaxWeightOboseKg(latestData.getCm()),  mListener.onGetMinWeightOboseKg(latestData.getCm())));
                        lines.add(GetWeightLine(ContextCompat.getColor(getContext(), R.color.red_bmi), (int) numX, max_y,  mListener.onGetMaxWeightOboseKg(latestData.getCm())));
                    } else {
                        axisY.setName(getResources().getString(R.string.axis_weight_lbs));
                        lines.add(GetWeightLine(ContextCompat.getColor(getContext(), R.color.blue_bmi), (int) numX,   mListener.onGetMinWeightNormalLbs(latestData.getCm()), min_y));
                        lines.add(GetWeightLine(ContextCompat.getColor(getContext(), R.color.green_bmi), (int) numX,  mListener.onGetMaxWeightNormalLbs(latestData.getCm()),  mListener.onGetMinWeightNormalLbs(latestData.getCm())));
                        lines.add(GetWeightLine(ContextCompat.getColor(getContext(), R.color.yellow_bmi), (int) numX,  mListener.onGetMinWeightOboseLbs(latestData.getCm()),  mListener.onGetMaxWeightNormalLbs(latestData.getCm())));
                        lines.add(GetWeightLine(ContextCompat.getColor(getContext(), R.color.orange_bmi), (int) numX,  mListener.onGetMaxWeightOboseLbs(latestData.getCm()),  mListener.onGetMinWeightOboseLbs(latestData.getCm())));
                        lines.add(GetWeightLine(ContextCompat.getColor(getContext(), R.color.red_bmi), (int) numX, max_y,  mListener.onGetMaxWeightOboseLbs(latestData.getCm())));
                    }
                }
                else {
                    axisY.setName(getResources().getString(R.string.axis_bmi));
                }
            }
            // Limits y-axis labels to 4 characters.
            axisY.setMaxLabelChars(4);

            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }


        chart.setLineChartData(data);


        // Covers x from 0 to numX-1, which is every slot including the trailing one, and y from
        // min_y to max_y. It is set as both the maximum and the current viewport, and automatic
        // viewport calculation is turned off so the chart keeps these bounds; zooming is
        // horizontal only.
        Viewport v = new Viewport(0, max_y, numX - 1, min_y);
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);

        chart.setViewportCalculationEnabled(false);
        chart.setZoomType(ZoomType.HORIZONTAL);
        chart.setCurrentViewportWithAnimation(v);

    }

    /**
     * Builds a flat band: xValue points at height yValue for x 0 to xValue-1, filled down to
     * bottomValue, with the line and points hidden, so only the coloured area shows. An xValue of
     * 0 gives a line with no points.
     */
    private Line GetWeightLine(int color, int xValue, float yValue, float bottomValue)
    {
        ArrayList<PointValue> xy;
        xy = new ArrayList<PointValue>();
        for (int j = 0; j < xValue; j++) {

            PointValue pv = new PointValue(j, yValue);

            xy.add(pv);
        }

        Line temp = new Line(xy);

        temp.setColor(color);
        temp.setShape(ValueShape.CIRCLE);
        temp.setCubic(true);
        temp.setFilled(true);
        temp.setBottomFilled(bottomValue);
        temp.setLineVisible(false);
        temp.setHasLabels(false);
        temp.setHasLabelsOnlyForSelected(true);
        temp.setHasLines(true);
        temp.setHasPoints(false);

        return temp;
    }

    /**
     * Formats a slot label from a month-specific string resource with the day filled in. A month
     * outside 1 to 12 gives an empty label.
     */
    private String GetAxisValue(DataItem data)
    {

        switch (data.getMonth())
        {
            case 1: return getResources().getString(R.string.jan, data.getDay());
            case 2: return getResources().getString(R.string.feb, data.getDay());
            case 3: return getResources().getString(R.string.mar, data.getDay());
            case 4: return getResources().getString(R.string.apr, data.getDay());
            case 5: return getResources().getString(R.string.may, data.getDay());
            case 6: return getResources().getString(R.string.jun, data.getDay());
            case 7: return getResources().getString(R.string.jul, data.getDay());
            case 8: return getResources().getString(R.string.aug, data.getDay());
            case 9: return getResources().getString(R.string.sep, data.getDay());
            case 10: return getResources().getString(R.string.oct, data.getDay());
            case 11: return getResources().getString(R.string.nov, data.getDay());
            case 12: return getResources().getString(R.string.dec, data.getDay());
        }
        return "";
    }


    /**
     * Both callbacks are empty, so touching a point triggers only the chart's own selection
     * behaviour, such as the selected-point label enabled on each line.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {

        }

        @Override
        public void onValueDeselected() {

        }
    }


}
