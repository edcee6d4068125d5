/*
 * Base for fragments built from one layout: onCreateView runs beforeCreateView and inflates
 * getMainLayout into mMainView, then onActivityCreated calls initialView, setListener and
 * initialData in that order. Because onActivityCreated comes after onCreateView, subclasses can
 * look up views in initialView and rely on them in the later two steps.
 */
package com.briretix.global.mimic.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briretix.global.mimic.view.UI;

public abstract class BaseFragment extends Fragment implements UI {
    protected View mMainView;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initialView();
        setListener();
        initialData();
    }

    @Override
    public void beforeCreateView() {
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        beforeCreateView();
        mMainView = inflater.inflate(getMainLayout(), container, false);

        return mMainView;
    }

    /**
     * Looks up ids inside the inflated layout only, so it needs mMainView from onCreateView and
     * throws NullPointerException if called earlier.
     */
    protected View findViewById(int i) {
        return mMainView.findViewById(i);
    }

    @Override
    public abstract int getMainLayout();

    @Override
    public abstract void initialView();

    @Override
    public abstract void setListener();

    @Override
    public abstract void initialData();
}
