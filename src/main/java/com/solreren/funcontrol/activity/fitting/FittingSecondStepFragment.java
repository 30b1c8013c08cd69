package com.solreren.funcontrol.activity.fitting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solreren.funcontrol.R;

/**
 * Step two of the fitting guide: how to aim at the projected picture. "Next" goes to step three,
 * so the host must be FittingNewTakePhotoGuideActivity.
 */
public class FittingSecondStepFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fitting_fragment_second_step, container, false);
        view.findViewById(R.id.tv_next).setOnClickListener(v ->
                ((FittingNewTakePhotoGuideActivity) getActivity()).changeFragment(3));
        return view;
    }
}
