/*
 * Dialog fragments whose content view is inflated from the layout id that a subclass returns, then
 * passed to the subclass's initView before it is shown; the fragment also keeps the activity it is
 * attached to.
 */
package com.eltator.jubaofang.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog whose content is the layout of getLayoutId(), handed to initView once inflated.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * The activity this dialog is attached to.
     */
    protected Activity mContext;

    public abstract int getLayoutId();

    public abstract void initView(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Window features must be requested before content is set, so the title bar is dropped
            // here rather than after the view exists.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(getLayoutId(), container, false);
        // Subclasses bind their views here, before the view is returned and placed in the dialog.
        initView(view);
        return view;
    }
}
