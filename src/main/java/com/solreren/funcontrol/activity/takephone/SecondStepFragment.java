package com.solreren.funcontrol.activity.takephone;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solreren.funcontrol.R;

/**
 * Step two of the photo guide: how to aim at the projected picture. "Next" goes to step three,
 * so the host must be NewTakePhotoGuideActivity.
 */
public class SecondStepFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second_step, container, false);
        view.findViewById(R.id.tv_next).setOnClickListener(v ->
                ((NewTakePhotoGuideActivity) getActivity()).changeFragment(3));
        return view;
    }
}
