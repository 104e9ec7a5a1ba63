/*
 * Base for the app's fragments. onCreateView fills application, inflates the subclass's layout,
 * injects its annotated views and wraps the view in AQuery, in that order. update does nothing
 * here; subclasses override it to react to the application's changes, and onDestroy removes the
 * fragment from observable.
 */
package com.garveto.jinyong.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.garveto.jinyong.MyApplication;
import com.lidroid.xutils.ViewUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * A tab or page: inflates getResource(), injects its views, and observes the application's
 * changes while MainActivity shows it.
 */
public abstract class BaseFragment extends Fragment implements Observer {

    public MyApplication application;
    /**
     * Null until onCreateView has run.
     */
    private AQuery aquery;

    public abstract int getResource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        application = (MyApplication) getActivity().getApplication();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getResource(), container, false);
        // Injection must follow the inflate, since the annotated fields are looked up in this
        // view.
        ViewUtils.inject(this, view);
        aquery = new AQuery(view);
        return view;
    }

    public AQuery getAquery() {
        return aquery;
    }

    public String getToken() {
        return MyApplication.getToken();
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing an observer that was never added leaves the list unchanged, so this is harmless
        // for fragments that never registered.
        MyApplication.getInstance().observable.deleteObserver(this);
    }
}
