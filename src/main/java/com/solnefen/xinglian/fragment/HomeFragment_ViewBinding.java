/*
 * Fills and clears the @BindView fields of HomeFragment. ButterKnife.bind finds this class by the
 * target's name plus the _ViewBinding suffix and runs its constructor on the inflated view. The
 * constructor looks up each id under source and assigns the typed view, and unbind() nulls the
 * same fields, once.
 */
package com.solnefen.xinglian.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnefen.xinglian.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null and uses that to refuse a second call.
   */
  public HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the quoted field if the id is missing or
    // the view has another type, so a layout lacking any of these ids cannot be bound.
    target.mTvRealtimeHrdata = Utils.findRequiredViewAsType(source, R.id.mTvRealtime_hrdata, "field 'mTvRealtimeHrdata'", TextView.class);
    target.mTvHomeBattery = Utils.findRequiredViewAsType(source, R.id.mTvHomeBattery, "field 'mTvHomeBattery'", TextView.class);
    target.mTvSteps = Utils.findRequiredViewAsType(source, R.id.mTvSteps, "field 'mTvSteps'", TextView.class);
    target.mTvCalorie = Utils.findRequiredViewAsType(source, R.id.mTvCalorie, "field 'mTvCalorie'", TextView.class);

    target.mTvLinkStatus = Utils.findRequiredViewAsType(source, R.id.mTvLinkStatus, "field 'mTvLinkStatus'", TextView.class);
    target.mIvCircle = Utils.findRequiredViewAsType(source, R.id.mIvCircle, "field 'mIvCircle'", ImageView.class);
    target.mTvBp = Utils.findRequiredViewAsType(source, R.id.mTvBp, "field 'mTvBp'", TextView.class);
    target.mTvSpo = Utils.findRequiredViewAsType(source, R.id.mTvSpo, "field 'mTvSpo'", TextView.class);
    target.mTvSt = Utils.findRequiredViewAsType(source, R.id.mTvSt, "field 'mTvSt'", TextView.class);
    target.mBtnEcg = Utils.findRequiredViewAsType(source, R.id.mBtnEcg, "field 'mBtnEcg'", Button.class);
    target.mTest02 = Utils.findRequiredViewAsType(source, R.id.mTest02, "field 'mTest02'", Button.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);

  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here, so HomeFragment must not use these
    // views after onDestroyView.
    target.mTvRealtimeHrdata = null;
    target.mTvHomeBattery = null;
    target.mTvSteps = null;
    target.mTvCalorie = null;
    target.mTvLinkStatus = null;
    target.mIvCircle = null;
    target.mTvBp = null;
    target.mTvSpo = null;
    target.mTvSt = null;
    target.mBtnEcg = null;
    target.mTest02 = null;
    target.mSwipeRefreshLayout = null;

  }
}
