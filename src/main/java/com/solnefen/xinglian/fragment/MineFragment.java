/*
 * Backs a screen that shows the stored account name, the saved device, and the app version. Taps
 * on its rows go through onViewClicked and either open another activity or show a dialog.
 * ButterKnife binds the view fields in onCreateView, and onDestroyView releases them. There are
 * two logout paths, and both end at LoginActivity in a fresh task. The server path posts to the
 * logout URL and clears stored user data only for reply code 0 or 99. The local path clears the
 * stored device address and sends no request.
 */
package com.solnefen.xinglian.fragment;

import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.bracelet.ApiUrls;
import app.bracelet.AppPrefs;
import app.bracelet.AuthInterceptor;
import app.bracelet.PrefsStore;
import app.band.command.BleCommander;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.jpush.android.api.JPushInterface;

import com.solnefen.xinglian.DeviceScanActivity;
import com.solnefen.xinglian.DoNotDisturbActivity;
import com.solnefen.xinglian.GroupInfoActivity;
import com.solnefen.xinglian.LanguageActivity;
import com.solnefen.xinglian.LoginActivity;
import com.solnefen.xinglian.OTAActivity;
import com.solnefen.xinglian.PrivacyActivity;
import com.solnefen.xinglian.R;
import com.solnefen.xinglian.util.CircleImageView;
import com.solnefen.xinglian.webView.HealthStatisticsWebActivity;
import com.solnefen.xinglian.webView.InfoWebActivity;
import com.solnefen.xinglian.webView.SleepDiaryWebActivity;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MineFragment extends Fragment {
    private final String ROOT_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + System.getProperty("file.separator") + "Wearable";
    private final String PHOTO_DIRECTORY = ROOT_DIRECTORY + "/photos";
    private final String DIRECTORY = Environment.getExternalStorageDirectory().getPath() + System.getProperty("file.separator") + "wearableDownload";
    @BindView(R.id.iv_user_pic)
    public CircleImageView mIvUserPic;
    @BindView(R.id.tv_user_name)
    public TextView mTvUserName;
    @BindView(R.id.tv_info_editor)
    public TextView mTvInfoEditor;
    @BindView(R.id.tv_device)
    public TextView mTvDevice;
    @BindView(R.id.tv_version)
    public TextView mTvVersion;
    @BindView(R.id.tv_connect_status)
    public TextView mTvConnectStatus;
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView. The bound view fields
     * hold views only between those two calls, because unbind sets them to null.
     */
    public Unbinder unbinder;
    /**
     * Both values are read from prefs once, in onCreateView. onViewClicked uses deviceAddress to
     * choose between scanning and the local logout dialog, so a device saved elsewhere is not seen
     * until the view is created again.
     */
    public String deviceAddress, deviceName;
    @BindView(R.id.rl_sleep_diary)
    public RelativeLayout mRlSleepDiary;
    @BindView(R.id.view_line_sleep_diary)
    public View mViewLineSleepDiary;

    /**
     * Holds the server logout confirmation built by showServerLogoutDialog. logout dismisses it
     * when the reply succeeds, so showServerLogoutDialog must have run before logout.
     */
    public AlertDialog dialog;

    /**
     * Refreshes the name each time the screen resumes, so an account saved while the screen was
     * hidden shows on return. A null or empty stored account leaves whatever text is already
     * shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        String account = AppPrefs.getAccountInfo(getActivity(), "account");
        if (account != null) {
            if (!account.equals(""))
                mTvUserName.setText(account);
        }
    }


    /**
     * Looks up this app's own package and shows its versionName with a "V" prefix, so a
     * versionName of 2.1.0 is shown as "V2.1.0". If the lookup fails, only a stack trace is
     * printed and the text keeps its layout value.
     */
    public final void showAppVersion() {
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            mTvVersion.setText("V" + packageInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks JPush to delete the alias and clean the tags registered for this app; logout calls it
     * once the server accepts the logout.
     */
    public final void clearPushAliasAndTags() {
        JPushInterface.deleteAlias(getActivity(), 4);
        JPushInterface.cleanTags(getActivity(), 5);
    }


    /**
     * The dialog opens in input mode, with the text box and submit button visible and the result
     * text and close button hidden. Only a reply with code 0 swaps these visibilities in place. A
     * network failure or any other code changes nothing, so the user can submit again.
     */
    public final void showSymptomDialog() {
        final AlertDialog symptomDialog = new AlertDialog.Builder(getActivity(), R.style.bottomDialog).create();
        View inflate = View.inflate(getActivity(), R.layout.upsymptom_dialog, null);
        final EditText symptom = inflate.findViewById(R.id.et_symptom);
        final TextView result = inflate.findViewById(R.id.tv_result);
        final Button submit = inflate.findViewById(R.id.btn_submit);
        final Button close = inflate.findViewById(R.id.btn_close);
        symptom.setVisibility(View.VISIBLE);
        submit.setVisibility(View.VISIBLE);
        result.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
        // Insets the content 50 on the left and right, with no top or bottom inset; the other
        // dialogs here use the same values.
        symptomDialog.setView(inflate, 50, 0, 50, 0);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // timeStart and timeEnd both get this same instant. The pattern ends with a space,
                // so the string sent carries a trailing space.
                Date nowDate = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
                String format = sdf.format(nowDate);
                // A new client is built for each submit, with a 5 second connect timeout and
                // AuthInterceptor applied to the request.
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .addInterceptor(new AuthInterceptor(getActivity()));
                OkHttpClient client = builder.build();

                // symptomStandard is always sent empty; only the typed text goes in symptomOther,
                // and an empty box is sent as an empty string.
                FormBody requestBody = new FormBody.Builder()
                        .add("id", AppPrefs.getLoginInt(getActivity(), "id") + "")
                        .add("timeStart", format)
                        .add("timeEnd", format)
                        .add("symptomStandard", "")
                        .add("symptomOther", symptom.getText().toString())
                        .build();

                Request request = new Request.Builder().url(ApiUrls.getSubmitNewSeizureUrl()).post(requestBody)
                        .header("token", AppPrefs.getLoginString(getActivity(), "token"))
                        .build();

                Call call = client.newCall(request);
                // enqueue returns at once and runs these callbacks on an OkHttp worker thread,
                // which is why the view changes below go through runOnUiThread.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The body can be read only once. The reply is expected to be a JSON
                        // object with an integer "code", and only 0 counts as success.
                        String string = response.body().string();
                        Integer code = JSON.parseObject(string).getInteger("code");
                        if (code == 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    symptom.setVisibility(View.GONE);
                                    submit.setVisibility(View.GONE);
                                    result.setVisibility(View.VISIBLE);
                                    close.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                });


            }
        });

        // This button only becomes visible after a successful submit; closing just dismisses the
        // dialog.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                symptomDialog.dismiss();
            }
        });
        symptomDialog.show();
    }

    /**
     * Reads the account and password saved in AppPrefs. It shows each one after its localized
     * label and " : ", so a null stored value shows as the text "null".
     */
    public final void showAccountInfo() {
        String account = AppPrefs.getAccountInfo(getActivity(), "account");
        String accountPwd = AppPrefs.getAccountInfo(getActivity(), "accountPwd");
        final AlertDialog accountDialog = new AlertDialog.Builder(getActivity(), R.style.bottomDialog).create();
        View inflate = View.inflate(getActivity(), R.layout.account_dialog, null);
        TextView tvAccount = inflate.findViewById(R.id.tv_account);
        TextView tvAccountPsw = inflate.findViewById(R.id.tv_accountPwd);
        Button close = inflate.findViewById(R.id.btn_account_close);
        tvAccount.setText(getString(R.string.login_account)+" : "+account);
        tvAccountPsw.setText(getString(R.string.login_password)+" : "+accountPwd);
        accountDialog.setView(inflate, 50, 0, 50, 0);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountDialog.dismiss();
            }
        });
        accountDialog.show();
    }

    /**
     * Posts an empty form to the logout URL with the stored token. On code 0 or 99 it clears saved
     * user info, the device address and the push alias and tags, dismisses the confirmation, and
     * restarts at LoginActivity. A network failure only shows a toast, and any other code does
     * nothing, so the confirmation stays open.
     */
    public final void logout() {
        // The callbacks use this activity, since the fragment may be detached by the time the
        // reply arrives.
        final Activity activity = getActivity();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(new AuthInterceptor(getActivity()));
        OkHttpClient client = builder.build();

        FormBody requestBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder().url(ApiUrls.getLogoutUrl()).post(requestBody)
                .header("token", AppPrefs.getLoginString(getActivity(), "token"))
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This runs on an OkHttp thread, so the network error message goes through
                // AppPrefs' UI-thread toast helper.
                AppPrefs.showToastOnUiThread(activity, activity.getString(R.string.network_error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                final Integer code = JSON.parseObject(string).getInteger("code");

                // Both 0 and 99 are treated as a finished logout, and both take the same cleanup
                // path.
                if (code == 0 || code == 99) {
                    AppPrefs.clearUserInfo(activity);
                    // 清除 DEVICE_ADDRESS
                    PrefsStore.putString(activity, PrefsStore.KEY_DEVICE_ADDRESS, "");
                    clearPushAliasAndTags();//清除推送别名和推送标签
                    dialog.dismiss();
                    AppPrefs.saveRestartMain(activity, false);
                    Intent intentLogin = new Intent(activity, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK removes the existing back stack, so Back from the
                    // login screen does not return here. finish() also closes the host activity.
                    intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intentLogin);
                    activity.finish();
                }

            }
        });
    }

    /**
     * The dialog is stored in the field rather than a local so the async logout callback can
     * dismiss it. Confirm calls logout without dismissing, so the dialog stays up until the server
     * accepts.
     */
    public final void showServerLogoutDialog() {
        dialog = new AlertDialog.Builder(getActivity(), R.style.bottomDialog).create();
        View view = View.inflate(getActivity(), R.layout.alertdialog, null);
        TextView title = view.findViewById(R.id.tv_ad_title);
        TextView message = view.findViewById(R.id.tv_ad_message);
        TextView cancel = view.findViewById(R.id.tv_ad_cancel);
        TextView confirm = view.findViewById(R.id.tv_ad_confirm);
        title.setText(getString(R.string.logout));
        message.setText(getString(R.string.exit_login));
        cancel.setText(getString(R.string.cancel));
        confirm.setText(getString(R.string.confirm));
        dialog.setView(view, 50, 0, 50, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        dialog.show();
    }

    /**
     * This local dialog shadows the dialog field. Confirm sends no request and leaves stored user
     * info in place: it clears only the restart flag and the device address, then restarts at
     * LoginActivity. onViewClicked opens it only when a device address is stored.
     */
    public final void showLocalLogoutDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.bottomDialog).create();
        View view = View.inflate(getActivity(), R.layout.alertdialog, null);
        TextView title = view.findViewById(R.id.tv_ad_title);
        TextView message = view.findViewById(R.id.tv_ad_message);
        TextView cancel = view.findViewById(R.id.tv_ad_cancel);
        TextView confirm = view.findViewById(R.id.tv_ad_confirm);
        title.setText(getString(R.string.logout));
        message.setText(getString(R.string.logout_tip));
        cancel.setText(getString(R.string.cancel));
        confirm.setText(getString(R.string.confirm));
        dialog.setView(view, 50, 0, 50, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog != null) {
                    dialog.dismiss();
                }
                // Both logout paths store false here before LoginActivity starts.
                AppPrefs.saveRestartMain(MineFragment.this.getActivity(), false);
                // 清除 DEVICE_ADDRESS
                PrefsStore.putString(getActivity(), PrefsStore.KEY_DEVICE_ADDRESS, "");
                Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentLogin);
                getActivity().finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding must happen before any view field is touched below. bind also sets the click
        // listeners that route to onViewClicked.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine, container, false);
        unbinder = ButterKnife.bind(this, view);
        deviceAddress = PrefsStore.getString(getActivity(), PrefsStore.KEY_DEVICE_ADDRESS, "");
        deviceName = PrefsStore.getStringOrEmpty(getActivity(), "device_name");
        // An empty deviceAddress, as the default or as stored by a logout, means no device.
        if (TextUtils.isEmpty(deviceAddress)) {
            mTvDevice.setText(getString(R.string.none));
            mTvConnectStatus.setText(getString(R.string.unlink));
        } else {
            mTvDevice.setText(deviceName + "  " + deviceAddress);
            // Gets the BleCommander instance only when a device address is stored; with no device,
            // nothing BLE-related is set up here.
            BleCommander.getInstance(getActivity());
        }

        // The sleep diary row and its divider are made visible only when the menuIds2 group value
        // equals 2; for any other value, they keep their layout visibility.
        if (AppPrefs.getGroupValue(getActivity(), "menuIds2") == 2) {
            mRlSleepDiary.setVisibility(View.VISIBLE);
            mViewLineSleepDiary.setVisibility(View.VISIBLE);
        }
        showAppVersion();

        return view;
    }

    /**
     * All fourteen ids are wired to this method. iv_user_pic and tv_user_name have no case in the
     * switch, so tapping them does nothing.
     */
    @OnClick({R.id.iv_user_pic, R.id.tv_user_name, R.id.tv_info_editor, R.id.item_device,
            R.id.item_OTA, R.id.item_do_not_disturb, R.id.item_user_info, R.id.item_reported,
            R.id.info_web, R.id.item_health_statistics, R.id.item_language, R.id.rl_sleep_diary,
            R.id.item_privacy, R.id.btn_logout})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            // With no stored device, this opens scanning and finishes the host activity. Otherwise
            // it offers the local logout, which clears the stored device.
            case R.id.item_device:
                if (TextUtils.isEmpty(deviceAddress)) {
                    startActivity(new Intent(getActivity(), DeviceScanActivity.class));
                    getActivity().finish();
                } else {
                    showLocalLogoutDialog();
                }
                break;
            case R.id.tv_info_editor:
                showAccountInfo();
                break;
            case R.id.item_OTA:
                intent = new Intent(getActivity(), OTAActivity.class);
                startActivity(intent);
                break;
            case R.id.item_do_not_disturb:
                intent = new Intent(getActivity(), DoNotDisturbActivity.class);
                startActivity(intent);
                break;

            case R.id.item_user_info:
                intent = new Intent(getActivity(), GroupInfoActivity.class);
                startActivity(intent);
                break;
            case  R.id.info_web:
                intent = new Intent(getActivity(), InfoWebActivity.class);
                startActivity(intent);
                break;
            case R.id.item_reported:
                showSymptomDialog();
                break;
            case R.id.item_health_statistics:
                intent = new Intent(getActivity(), HealthStatisticsWebActivity.class);
                startActivity(intent);
                break;
            case R.id.item_language:
                intent = new Intent(getActivity(), LanguageActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_sleep_diary:
                intent = new Intent(getActivity(), SleepDiaryWebActivity.class);
                startActivity(intent);
                break;
            case R.id.item_privacy:
                intent = new Intent(getActivity(), PrivacyActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_logout:
                showServerLogoutDialog();
                break;

        }
    }

    /**
     * After unbind, every bound view field is null and no click reaches onViewClicked. The next
     * onCreateView binds again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

}
