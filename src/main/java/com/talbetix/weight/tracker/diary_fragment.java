/*
 * Shows the weight diary: the same profile header as the dashboard, followed by a list of the
 * logged entries that the host activity supplies through OnFragmentInteractionListener. The
 * entries are fetched in onCreate, which relies on onAttach having already set mListener.
 * onCreateView binds them to a CustomDataListAdapter together with the user's weight and height
 * units. Tapping a row asks the host to show that entry's card.
 */
package com.talbetix.weight.tracker;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talbetix.weight.tracker.adapters.CustomDataListAdapter;
import com.talbetix.weight.tracker.objects.DataItem;
import com.talbetix.weight.tracker.objects.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class diary_fragment extends Fragment {

    CircleImageView imgProfile;
    TextView txtName,txtCaption,txtAge,txtHeight;
    ImageView imgHeader,imgGender;
    private OnFragmentInteractionListener mListener;
    CustomDataListAdapter adapter;
    /**
     * Entries fetched in onCreate; the adapter and the click handler read this same list, so a row
     * position maps straight to an entry.
     */
    private List<DataItem> lst;
    ListView list;

    public diary_fragment() { }

    public static diary_fragment newInstance() {
        diary_fragment fragment = new diary_fragment();
        Bundle args = new Bundle();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so mListener is set; the list is loaded once per fragment instance,
        // not on every view creation.
        lst = mListener.onGetAllData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewRoot =  inflater.inflate(R.layout.diary_fragment_layout, container, false);

        onLoading();

        imgProfile = (CircleImageView)viewRoot.findViewById(R.id.imgProfile);
        txtName = (TextView) viewRoot.findViewById(R.id.txtName);
        txtCaption = (TextView) viewRoot.findViewById(R.id.txtCaption);
        txtAge = (TextView) viewRoot.findViewById(R.id.txtAge);
        txtHeight = (TextView) viewRoot.findViewById(R.id.txtHeight);
        imgGender =(ImageView)  viewRoot.findViewById(R.id.imgGender);
        imgHeader = (ImageView) viewRoot.findViewById(R.id.imgHeader);
        // Header icons use the diary colour; the picture loads without disk caching and shows the
        // profile drawable as a placeholder.
        imgHeader.setColorFilter(ContextCompat.getColor(getContext(), R.color.diary));
        imgGender.setColorFilter(ContextCompat.getColor(getContext(), R.color.diary));
        Glide.with(getContext()).load(Uri.parse(mListener.onGetProfilePic())).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.profile).into(imgProfile);

        txtCaption.setText(getResources().getString(R.string.header_weightDiary));

        final User me = mListener.onGetUser();
        final DataItem item = mListener.onGetLatestData();

        // Same name rule as the dashboard: names of 18 or more characters fall back to the first
        // name.
        if (me.getName().length()<18)
            txtName.setText(me.getName());
        else
            txtName.setText(me.getFirstname());

        txtAge.setText(getResources().getString(R.string.profile_age,me.getAge()));
        if (me.gethUnit() == 0)
            txtHeight.setText(item.getHeightCm());
        else
            txtHeight.setText(item.getHeightFt());
        if (me.getGender().equals("Male"))
            imgGender.setImageResource(R.drawable.male);
        else
            imgGender.setImageResource(R.drawable.female);

        // The adapter gets the user's weight and height units, so rows use the same units as the
        // header.
        adapter = new CustomDataListAdapter(getActivity(),lst,me.getwUnit(),me.gethUnit());
        list =(ListView) viewRoot.findViewById(R.id.lstView);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row opens its card only when the diary holds more than one entry; with a
                // single entry, taps do nothing.
                if (lst.size()>1)
                {
                    DataItem selectedItem = lst.get(position);
                    mListener.onShowCard(selectedItem);
                }

            }});
        return viewRoot;
    }

    private boolean onLoading() {
        mListener.onLoading();
        return true;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host must implement the listener, otherwise attaching throws a RuntimeException.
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
        // Clearing the reference means onButtonPressed skips its call once the fragment is
        // detached.
        mListener = null;
    }

}
