/*
 * Fragment that only supplies the record layout; its view, data and listener hooks are all empty.
 */
package com.briretix.global.mimic.view.fragment;

import com.briretix.global.mimic.R;

public class RecordFragment extends BaseFragment {

    @Override
    public int getMainLayout() {
        return R.layout.fragment_record;
    }

    @Override
    public void initialView() {
    }

    @Override
    public void initialData() {
    }

    @Override
    public void setListener() {
    }
}
