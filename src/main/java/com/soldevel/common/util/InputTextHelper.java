/*
 * The Builder gathers text views, a main view and a listener. The constructor registers the helper
 * as one TextWatcher on every gathered view, so each of them reports through afterTextChanged into
 * notifyChanged. notifyChanged asks the listener and writes its answer to the main view's enabled
 * state.
 */
package com.soldevel.common.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables a main view (a submit button) only while the listener accepts what the watched text
 * views hold. The listener is asked once at build and after every text change.
 */
public final class InputTextHelper implements TextWatcher {

    private final View mMainView;
    private final OnInputTextListener mListener;

    private InputTextHelper(Builder builder) {
        mMainView = builder.mainView;
        mListener = builder.listener;
        // One shared watcher, so a change in any view rechecks all the input together.
        for (TextView view : builder.views) {
            view.addTextChangedListener(this);
        }
    }

    public static Builder with(Activity activity) {
        return new Builder();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        notifyChanged();
    }

    public void notifyChanged() {
        // Without a listener or a main view there is nothing to decide or set, so the call does
        // nothing.
        if (mListener != null && mMainView != null) {
            // Whatever the listener returns is applied directly, e.g. returning false while a
            // field is empty keeps the button disabled.
            mMainView.setEnabled(mListener.onInputChange(this));
        }
    }

    public interface OnInputTextListener {
        /**
         * @return whether the main view is enabled
         */
        boolean onInputChange(InputTextHelper helper);
    }

    public static final class Builder {
        private final List<TextView> views = new ArrayList<>();
        private View mainView;
        private OnInputTextListener listener;

        public Builder addView(TextView view) {
            views.add(view);
            return this;
        }

        public Builder setMain(View view) {
            mainView = view;
            return this;
        }

        public Builder setListener(OnInputTextListener listener) {
            this.listener = listener;
            return this;
        }

        public InputTextHelper build() {
            InputTextHelper helper = new InputTextHelper(this);
            // Without this call the main view would keep its own enabled state until the first
            // keystroke.
            helper.notifyChanged();
            return helper;
        }
    }
}
