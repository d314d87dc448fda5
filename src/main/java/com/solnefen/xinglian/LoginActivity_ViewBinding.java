/*
 * Connects LoginActivity's annotated fields to views in the given source layout and routes clicks
 * on four views to LoginActivity.onViewClicked. The clickable views are kept in fields so unbind
 * can remove their listeners later. unbind nulls the activity's view fields and the stored views,
 * and may be called only once.
 */
package com.solnefen.xinglian;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks this binding as already cleared.
   */
  public LoginActivity target;

  public View ivLoginView;

  public View tvRegisterView;

  public View tvFindPwdView;

  public View tvPrivacyView;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the ID is missing or the view has the wrong type. The
    // quoted text names the field in that error message.
    target.mEtLoginUser = Utils.findRequiredViewAsType(source, R.id.et_login_user, "field 'mEtLoginUser'", EditText.class);
    target.mEtLoginPwd = Utils.findRequiredViewAsType(source, R.id.et_login_pwd, "field 'mEtLoginPwd'", EditText.class);
    // The view is looked up once and then cast, because the same view both fills mIvLogin and
    // receives clicks.
    view = Utils.findRequiredView(source, R.id.iv_login, "field 'mIvLogin' and method 'onViewClicked'");
    target.mIvLogin = Utils.castView(view, R.id.iv_login, "field 'mIvLogin'", ImageView.class);
    ivLoginView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a fast
    // double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvLoginVersion = Utils.findRequiredViewAsType(source, R.id.tv_login_version, "field 'mTvLoginVersion'", TextView.class);
    target.mLlFunctionSwitch = Utils.findRequiredViewAsType(source, R.id.ll_function_switch, "field 'mLlFunctionSwitch'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_register, "field 'mTvRegister' and method 'onViewClicked'");
    target.mTvRegister = Utils.castView(view, R.id.tv_register, "field 'mTvRegister'", TextView.class);
    tvRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_find_pwd, "field 'mTvFindPwd' and method 'onViewClicked'");
    target.mTvFindPwd = Utils.castView(view, R.id.tv_find_pwd, "field 'mTvFindPwd'", TextView.class);
    tvFindPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // tv_privacy has no field in the activity; it is bound only for its click.
    view = Utils.findRequiredView(source, R.id.tv_privacy, "method 'onViewClicked'");
    tvPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second call to unbind throws here, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtLoginUser = null;
    target.mEtLoginPwd = null;
    target.mIvLogin = null;
    target.mTvLoginVersion = null;
    target.mLlFunctionSwitch = null;
    target.mTvRegister = null;
    target.mTvFindPwd = null;

    // Removing the listeners means the views no longer hold click handlers that refer to the
    // activity.
    ivLoginView.setOnClickListener(null);
    ivLoginView = null;
    tvRegisterView.setOnClickListener(null);
    tvRegisterView = null;
    tvFindPwdView.setOnClickListener(null);
    tvFindPwdView = null;
    tvPrivacyView.setOnClickListener(null);
    tvPrivacyView = null;
  }
}
