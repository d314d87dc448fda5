/*
 * Connects PrivacyActivity's annotated fields to views in the inflated layout and sends the back
 * icon's clicks to onViewClicked; unbind undoes both.
 */
package com.solnefen.xinglian;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PrivacyActivity_ViewBinding implements Unbinder {
    private PrivacyActivity target;

    /**
     * Kept so that unbind can remove the click listener even after the target's field has been
     * cleared.
     */
    private View backView;

    @UiThread
    public PrivacyActivity_ViewBinding(final PrivacyActivity target, View source) {
        this.target = target;

        // Throws IllegalStateException naming the field when the id is missing from the layout or
        // the view has the wrong type.
        target.mInfoWeb = Utils.findRequiredViewAsType(source, R.id.privacy_web, "field 'mInfoWeb'", WebView.class);
        target.pg1 = Utils.findRequiredViewAsType(source, R.id.pg1, "field 'pg1'", ProgressBar.class);
        View view;
        view = Utils.findRequiredView(source, R.id.iv_info_back, "field 'mIvInfoBack' and method 'onViewClicked'");
        target.mIvInfoBack = Utils.castView(view, R.id.iv_info_back, "field 'mIvInfoBack'", ImageView.class);
        backView = view;
        // DebouncingOnClickListener ignores further clicks until the current one has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PrivacyActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mInfoWeb = null;
        target.pg1 = null;
        target.mIvInfoBack = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
