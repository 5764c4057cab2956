package com.talbetix.weight.tracker.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talbetix.weight.tracker.R;
import com.talbetix.weight.tracker.objects.DataItem;

import java.text.DecimalFormat;
import java.util.List;

public class CustomDataListAdapter extends BaseAdapter  {
    private final Activity context;
    private LayoutInflater inflater;

    private List<DataItem> lst;
    private int wUnit;
    private int hUnit;

    public CustomDataListAdapter(Activity context, List<DataItem> items, int wUnit, int hUnit) {
        this.context = context;
        this.lst = items;
        this.wUnit = wUnit;
        this.hUnit = hUnit;
    }

    @Override
    public int getCount() {
        return lst.size();
    }

    @Override
    public Object getItem(int position) {
        return lst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.list_item, null, true);
        }

        TextView txtBMI = (TextView)rowView.findViewById(R.id.txtBMI);
        TextView txtWeight = (TextView)rowView.findViewById(R.id.txtWeight);
        TextView txtwUnit = (TextView)rowView.findViewById(R.id.txtwUnit);
        TextView txtHeight = (TextView)rowView.findViewById(R.id.txtHeight);
        TextView txtProgress = (TextView)rowView.findViewById(R.id.txtProgress);
        TextView txtInfo = (TextView)rowView.findViewById(R.id.txtInfo);
        TextView txtCreatedOn = (TextView)rowView.findViewById(R.id.txtCreatedOn);
        ImageView imgIcon = (ImageView)rowView.findViewById(R.id.imgIcon);

        DataItem record = lst.get(position);

        float bmiVal;
        txtCreatedOn.setText(record.getCreatedOn());

        bmiVal = record.getBMIValue();

        DecimalFormat df = new DecimalFormat("#.#");
        try {
            bmiVal = Float.valueOf(df.format(bmiVal));
        }  catch (Exception ex)  {
            bmiVal = Float.valueOf(String.valueOf(bmiVal).replace(",", "."));
        }
        txtBMI.setText(String.valueOf(bmiVal));

        if (hUnit == 0) { //cm
            txtHeight.setText(String.valueOf(record.getHeightCm()));
        } else { //ft
            txtHeight.setText(String.valueOf(record.getHeightFt()));
        }

        if (wUnit == 0) { //Kg
            txtWeight.setText(String.valueOf(record.getKg()));
            txtwUnit.setText("kg");

            if (record.getBMIValue() < 18.5 ) { //lower than ideal
                if (record.getProgressKg() < 0) {    //decreased
                    txtProgress.setTextColor(ContextCompat.getColor(context, R.color.col_red));
                } else {
                    txtProgress.setTextColor(ContextCompat.getColor(context, R.color.col_green));
                }
            } else if (record.getBMIValue() > 24.9 ) { //higher than ideal
                if (record.getProgressKg() > 0) { //increased
                    txtProgress.setTextColor(ContextCompat.getColor(context, R.color.col_red));
                } else {
                    txtProgress.setTextColor(ContextCompat.getColor(context, R.color.col_green));
                }
            } else {
                txtProgress.setTextColor(ContextCompat.getColor(context, R.color.col_green));
            }

            if (record.getProgressKg() == 0) { //no change
                txtProgress.setText("");
            } else if (record.getProgressKg() > 0) { //increased
                txtProgress.setText("+" + String.valueOf(record.getProgressKg() + " kg"));
            } else if (record.getProgressKg() < 0) { //decreased
                txtProgress.setText(String.valueOf(record.getProgressKg() + " kg"));
            }
        } else { //Lbs
            txtWeight.setText(String.valueOf(record.getLbs()));
            txtwUnit.setText("lbs");
            if (record.getBMIValue() < 18.5 ) { //lower than ideal
                if (record.getProgressLbs() < 0) {  //decreased
                    txtProgress.setTextColor(ContextCompat.getColor(context, R.color.col_red));
                } else {
                    txtProgress.setTextColor(ContextCompat.getColor(context, R.color.col_green));
                }
            } else if (record.getBMIValue() > 24.9) { //higher than ideal
                if (record.getProgressLbs() > 0) { //increased
                    txtProgress.setTextColor(ContextCompat.getColor(context, R.color.col_red));
                } else {
                    txtProgress.setTextColor(ContextCompat.getColor(context, R.color.col_green));
                }
            } else { //ideal
                txtProgress.setTextColor(ContextCompat.getColor(context, R.color.col_green));
            }

            if (record.getProgressLbs() == 0) { //no change
                txtProgress.setText("");
            } else if (record.getProgressLbs() > 0) { //increased
                txtProgress.setText("+" + String.valueOf(record.getProgressLbs() + " lbs"));
            } else if ( record.getProgressLbs() < 0) { //decreased
                txtProgress.setText(String.valueOf(record.getProgressLbs() + " lbs"));
            }
        }

        // SET ICON BY BMI RANGE
        // <18.5 underweight, 18.5~24.9 normal , 25~29.9, overweight , 30~34.9 obese, > 35 extreme obese
        if (bmiVal < 18.5) {
            imgIcon.setImageResource(R.drawable.list1);
        } else if (bmiVal <= 24.9) {
            imgIcon.setImageResource(R.drawable.list2);
        } else if (bmiVal <= 29.9) {
            imgIcon.setImageResource(R.drawable.list3);
        } else if (bmiVal <= 34.9) {
            imgIcon.setImageResource(R.drawable.list4);
        } else {
            imgIcon.setImageResource(R.drawable.list5);
        }

        return  rowView;
    }
}
