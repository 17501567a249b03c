/*
 * Shows the empty state of the mock-exam record; a tap on its button opens SimulationTestActivity
 * with the subject under the key "subjectType". newInterface stores the subject in a static field
 * and then creates the fragment, so every instance shares that value and the latest call wins.
 */
package com.app.okxueche.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.okxueche.R;
import com.app.okxueche.activity.SimulationTestActivity;
import com.app.okxueche.base.SupportBaseFragment;

/**
 * 模拟考试记录无数据: says there is no record yet and offers "考试", which opens the mock exam of
 * the subject.
 */
public class TestRecordNoDataFragment extends SupportBaseFragment {
    /**
     * Static, so the subject is kept neither per fragment nor in the fragment's arguments; it
     * stays "1" until newInterface is first called.
     */
    private static String subject = "1";

    public static TestRecordNoDataFragment newInterface(String mSubject) {
        subject = mSubject;
        return new TestRecordNoDataFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_record_no_data, container, false);
        view.findViewById(R.id.test_record_no_data_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("subjectType", subject);
                baseActivity.pushView(SimulationTestActivity.class, bundle);
            }
        });
        return view;
    }
}
