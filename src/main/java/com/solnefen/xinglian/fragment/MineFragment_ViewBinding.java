/*
 * Connects MineFragment's layout to its fields and its click handler. The constructor finds each
 * required view by id and casts it into the matching fragment field. For clickable views it also
 * keeps the view in its own field and attaches a listener that forwards the tap to onViewClicked.
 * unbind reverses all of this: it nulls the fragment's view fields, detaches every listener and
 * drops the held views. The target field is cleared first, so a second unbind throws.
 */
package com.solnefen.xinglian.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnefen.xinglian.R;
import com.solnefen.xinglian.util.CircleImageView;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, and a null value then marks the binding as
   * already cleared.
   */
  public MineFragment target;

  /**
   * These view fields are kept only so unbind can later remove each click listener. Some of them,
   * such as the device row, have no matching field in the fragment.
   */
  public View viewUserPic;

  public View viewUserName;

  public View viewInfoEditor;

  public View viewDevice;

  public View viewOta;

  public View viewDoNotDisturb;

  public View viewUserInfo;

  public View viewReported;

  public View viewInfoWeb;

  public View viewHealthStatistics;

  public View viewLanguage;

  public View viewPrivacy;

  public View viewLogout;

  public View viewSleepDiary;

  /**
   * Every lookup is required: Utils.findRequiredView throws if the id is missing from source. The
   * description string it receives names the field or method, and that name goes into the error
   * message.
   */
  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // The lookup and the cast are split here because the same view is also needed as a plain View
    // to attach the listener and to keep for unbind.
    view = Utils.findRequiredView(source, R.id.iv_user_pic, "field 'mIvUserPic' and method 'onViewClicked'");
    target.mIvUserPic = Utils.castView(view, R.id.iv_user_pic, "field 'mIvUserPic'", CircleImageView.class);
    viewUserPic = view;
    // ButterKnife's debouncing listener ignores further clicks until it re-enables itself on the
    // next main-thread pass, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_name, "field 'mTvUserName' and method 'onViewClicked'");
    target.mTvUserName = Utils.castView(view, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
    viewUserName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_info_editor, "field 'mTvInfoEditor' and method 'onViewClicked'");
    target.mTvInfoEditor = Utils.castView(view, R.id.tv_info_editor, "field 'mTvInfoEditor'", TextView.class);
    viewInfoEditor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These three views get no listener, so a single typed lookup fills each field without keeping
    // the view here.
    target.mTvDevice = Utils.findRequiredViewAsType(source, R.id.tv_device, "field 'mTvDevice'", TextView.class);
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
    target.mTvConnectStatus = Utils.findRequiredViewAsType(source, R.id.tv_connect_status, "field 'mTvConnectStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_sleep_diary, "field 'mRlSleepDiary' and method 'onViewClicked'");
    target.mRlSleepDiary = Utils.castView(view, R.id.rl_sleep_diary, "field 'mRlSleepDiary'", RelativeLayout.class);
    viewSleepDiary = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This divider is kept as a plain View because the fragment only changes its visibility.
    target.mViewLineSleepDiary = Utils.findRequiredView(source, R.id.view_line_sleep_diary, "field 'mViewLineSleepDiary'");
    // From here on, the ids are bound for clicks only and have no fragment field, so the
    // description names just the method.
    view = Utils.findRequiredView(source, R.id.item_device, "method 'onViewClicked'");
    viewDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_OTA, "method 'onViewClicked'");
    viewOta = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_do_not_disturb, "method 'onViewClicked'");
    viewDoNotDisturb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_user_info, "method 'onViewClicked'");
    viewUserInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_reported, "method 'onViewClicked'");
    viewReported = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.info_web, "method 'onViewClicked'");
    viewInfoWeb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_health_statistics, "method 'onViewClicked'");
    viewHealthStatistics = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_language, "method 'onViewClicked'");
    viewLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_privacy, "method 'onViewClicked'");
    viewPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onViewClicked'");
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before anything else, so a repeated call fails at the check above instead
    // of touching views twice.
    this.target = null;

    target.mIvUserPic = null;
    target.mTvUserName = null;
    target.mTvInfoEditor = null;
    target.mTvDevice = null;
    target.mTvVersion = null;
    target.mTvConnectStatus = null;
    target.mRlSleepDiary = null;
    target.mViewLineSleepDiary = null;

    // Each listener is removed before its view reference is dropped, so the detached views no
    // longer hold listeners that reference the fragment.
    viewUserPic.setOnClickListener(null);
    viewUserPic = null;
    viewUserName.setOnClickListener(null);
    viewUserName = null;
    viewInfoEditor.setOnClickListener(null);
    viewInfoEditor = null;
    viewDevice.setOnClickListener(null);
    viewDevice = null;
    viewOta.setOnClickListener(null);
    viewOta = null;
    viewDoNotDisturb.setOnClickListener(null);
    viewDoNotDisturb = null;
    viewUserInfo.setOnClickListener(null);
    viewUserInfo = null;
    viewReported.setOnClickListener(null);
    viewReported = null;
    viewInfoWeb.setOnClickListener(null);
    viewInfoWeb = null;
    viewHealthStatistics.setOnClickListener(null);
    viewHealthStatistics = null;
    viewLanguage.setOnClickListener(null);
    viewLanguage = null;
    viewPrivacy.setOnClickListener(null);
    viewPrivacy = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
    viewSleepDiary.setOnClickListener(null);
    viewSleepDiary = null;
  }
}
