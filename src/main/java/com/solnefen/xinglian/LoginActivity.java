/*
 * Handles login. login() strips spaces from the entered account and password and posts them as a
 * form to ApiUrls.getLoginUrl() through OkHttp with an AuthInterceptor. On response code 0 it
 * stores the credentials, user id, token and nickname, and registers a JPush alias and a language
 * tag. It then stores measurement intervals and switches taken from the first group and, on the UI
 * thread, opens InfoBingLiActivity, starts RecService or opens DeviceScanActivity. onCreate
 * finishes duplicate launcher instances, shows the app version, shows the privacy dialog until it
 * has been accepted for the current version code, and prefills saved credentials. The static
 * instance field refers to the live activity between onCreate and onDestroy.
 */
package com.solnefen.xinglian;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.alibaba.fastjson.JSON;
import app.bracelet.ApiUrls;
import app.bracelet.AuthInterceptor;
import app.bracelet.AppPrefs;
import app.bracelet.LoadingDialog;
import app.bracelet.PrefsStore;

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.et_login_user)
    public EditText mEtLoginUser;
    @BindView(R.id.et_login_pwd)
    public EditText mEtLoginPwd;
    @BindView(R.id.iv_login)
    public ImageView mIvLogin;
    @BindView(R.id.tv_login_version)
    public TextView mTvLoginVersion;
    @BindView(R.id.ll_function_switch)
    public LinearLayout mLlFunctionSwitch;
    @BindView(R.id.tv_register)
    public TextView mTvRegister;
    @BindView(R.id.tv_find_pwd)
    public TextView mTvFindPwd;
    /**
     * Filled by restoreSavedLogin. login() declares its own local account, which hides this field
     * inside that method.
     */
    public String account;
    /**
     * Dismissed in onDestroy when non-null.
     */
    public AlertDialog dialog;

    /**
     * Read, together with progressBar and progressText, by the Handler created in the constructor.
     */
    public int downloadProgress;//下载进度
    public ProgressBar progressBar;
    public TextView progressText;
    /**
     * The device address saved in PrefsStore, or "" when none is stored. After a successful login,
     * a non-empty value starts RecService and an empty one opens DeviceScanActivity.
     */
    public String alias;

    /**
     * ButterKnife routes clicks here through LoginActivity_ViewBinding. Each view ID maps to
     * exactly one action.
     */
    @OnClick({R.id.iv_login, R.id.tv_privacy, R.id.tv_register, R.id.tv_find_pwd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_login:
                login();
                break;

            case R.id.tv_privacy:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_find_pwd:
                startActivity(new Intent(this, FindPwdActivity.class));
                break;
        }
    }
    /**
     * Set in onCreate once the views are bound, and cleared in onDestroy.
     */
    public  static LoginActivity instance;

    public LoginActivity() {
        // For a message whose what is 1, shows downloadProgress both as the bar value and as text.
        // For example, 42 sets the bar to 42 and shows "42%".
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1://下载百分比
                        progressBar.setProgress(downloadProgress);
                        progressText.setText(downloadProgress + "%");
                        break;

                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent that arrives when this activity is not the task root means the
        // task already has earlier activities. This instance therefore finishes and the existing
        // task is shown instead.
        if (!this.isTaskRoot()) {
            Intent mainIntent = getIntent();
            if (mainIntent != null && mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN == mainIntent.getAction()) {
                finish();
                return;
            }
        }

        //解决应用打开时返回出现多个实例的问题
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning here keeps the layout, view binding and privacy check from running on an
            // activity that is finishing.
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        instance= this;
        int versionCode;

        mTvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvFindPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);


        // The "isFirstInApp" file holds the firstInApp flag and the version code at which the
        // privacy dialog was last accepted.
        SharedPreferences preferences = getSharedPreferences("isFirstInApp", MODE_PRIVATE);
        boolean isFirstIn = preferences.getBoolean("firstInApp", true);//第二个参数是，如果文件中没有key，默认返回的true,
        // 第一次登陆，返回的就是true
        int versionCodePrivacy = preferences.getInt("versionCodePrivacy", -1);

        // If the package lookup fails, versionCode falls back to 0, which is the same value the
        // agree button stores in that case.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mTvLoginVersion.setText(getString(R.string.xing_area_code_COLON) + packageInfo.versionName);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
            e.printStackTrace();
        }


        // On first launch, isFirstIn is true and the stored code is -1, so the dialog shows. After
        // it is accepted at version 5, the stored code is 5 and the dialog stays hidden until an
        // update to version 6 makes 6 != 5 and shows it again.
        if (isFirstIn || versionCode != versionCodePrivacy) {
            showPrivacyDialog();//显示对话框：如果没有勾选同意/拒绝就一直显示对话框
        }

        // Runs whether or not the privacy dialog is showing, because the dialog does not block.
        restoreSavedLogin();


    }

    /**
     * Prefills the input fields only when the saved account and password are non-empty and the
     * token is non-null and not "default". The cursor is placed at the end of the account text. It
     * also resets the back-pressed flag to false and loads alias.
     */
    private void restoreSavedLogin() {

        // 读取上次保存的账号、密码和token，有效时填入输入框
        this.account = AppPrefs.getAccountInfo(this, "account");
        String accountPwd = AppPrefs.getAccountInfo(this, "accountPwd");
        String token = AppPrefs.getLoginString(this, "token");
        if (account != null && !account.equals("") && accountPwd != null && !accountPwd.equals("") && token != null && !token.equals("default")) {
            mEtLoginUser.setText(account);
            mEtLoginPwd.setText(accountPwd);
            mEtLoginUser.setSelection(mEtLoginUser.getText().toString().length());
        }

        AppPrefs.saveBackPressed(LoginActivity.this,false);
        alias = PrefsStore.getString(LoginActivity.this, PrefsStore.KEY_DEVICE_ADDRESS, "");
    }


    /**
     * Removes every space from both inputs, and also trims the password's leading and trailing
     * whitespace, so " ab c " becomes "abc". If either value is empty afterwards, a toast is shown
     * and no request is sent.
     */
    public final void login() {
        String account =  mEtLoginUser.getText().toString().replaceAll(" ", "");
        String password = mEtLoginPwd.getText().toString().trim().replaceAll(" ", "");

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            AppPrefs.showToast(this, getString(R.string.xing_lian_please_againn_password));
        } else {
            // The loading dialog shown here is dismissed in both onFailure and onResponse.
            LoadingDialog.showDialog(this);
            // A new client is built for each attempt. Only the connect timeout is set, to 5
            // seconds; the other timeouts keep OkHttp's defaults.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .addInterceptor(new AuthInterceptor(this))
                    .build();

            FormBody formBody = new FormBody.Builder()
                    .add("account", account)
                    .add("pwd", password)
                    .build();
            Request request = new Request.Builder()
                    .url(ApiUrls.getLoginUrl())
                    .post(formBody)
                    .build();
            // enqueue runs these callbacks on an OkHttp background thread, which is why toasts go
            // through showToastOnUiThread and navigation through runOnUiThread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("groups===", e.toString());
                    LoadingDialog.dismissDialog();
                    AppPrefs.showToastOnUiThread(LoginActivity.this, getString(R.string.network_error));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    LoadingDialog.dismissDialog();
                    // The body can be read only once, so it is turned into a string a single time
                    // and parsed. Any code other than 0 goes to the else branch, so code 3 with
                    // message "bad" shows "error==3bad".
                    JSONObject jsonObject = JSON.parseObject(response.body().string());
                    int code = jsonObject.getInteger("code");
                    if (code == 0) {
                        // data arrives as a nested JSON value and is parsed again from its string
                        // form.
                        JSONObject data = JSON.parseObject(jsonObject.getString("data"));
                        int id = data.getInteger("id");
                        String token = data.getString("token");
                        String nickName = data.getString("name");

                        // 保存账号 密码 token
                        AppPrefs.saveAccountInfo(LoginActivity.this, "account", account, "accountPwd", password);
                        // Stores the server id, token and nickname. restoreSavedLogin later
                        // requires this token before it prefills the fields.
                        AppPrefs.saveLoginInfo(LoginActivity.this, "id", id, "token", token
                                , "nickName", nickName);
                        // 保存账号 密码 token

                        setPushAliasAndTags(account);

                        // groups is null when data has no groups value. Only the first group's
                        // settings are read.
                        JSONArray groups = JSON.parseArray(data.getString("groups"));
                        if (groups != null) {
                            Log.e("groups===", groups.toJSONString());
                            JSONObject jsonObject2 = groups.getJSONObject(0);
                            //hrInterval心率 bpInterval血压 spo2Interval血氧 stInterval体温 间隔
                            int hrInterval = jsonObject2.getInteger("hrInterval");
                            int bpInterval = jsonObject2.getInteger("bpInterval");
                            int spo2Interval = jsonObject2.getInteger("spo2Interval");
                            int stInterval = jsonObject2.getInteger("stInterval");
                            int originalDataSwitch = jsonObject2.getInteger("originalDataSwitch");
                            int secondHrSwitch = jsonObject2.getInteger("secondHrSwitch");
                            //获取数列//array对象
                            JSONArray array = jsonObject2.getJSONArray("menuIds");
                            // Of all menu IDs, only 2 is recorded, as key menuIds2 with value 2.
                            // Other IDs are ignored, and nothing is written when 2 is absent.
                            if (array.size() > 0) {
                                for (int i = 0; i < array.size(); i++) {
                                    //菜单id
                                    if (array.getInteger(i) == 2) {//是2的时候使用value为2进行判断//显示
                                        AppPrefs.saveGroupValue(LoginActivity.this, "menuIds2", 2);
                                    }
                                }
                            }

                            // The four intervals and two switch values are saved under the same
                            // names they have in the JSON.
                            AppPrefs.saveGroupValue(LoginActivity.this, "hrInterval", hrInterval);
                            AppPrefs.saveGroupValue(LoginActivity.this, "bpInterval", bpInterval);
                            AppPrefs.saveGroupValue(LoginActivity.this, "spo2Interval", spo2Interval);
                            AppPrefs.saveGroupValue(LoginActivity.this, "stInterval", stInterval);
                            AppPrefs.saveGroupValue(LoginActivity.this, "originalDataSwitch",
                                    originalDataSwitch);
                            AppPrefs.saveGroupValue(LoginActivity.this, "secondHrSwitch", secondHrSwitch);
                        }

                        // Starting activities and services is done on the UI thread. This activity
                        // stays open behind whichever screen is opened.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // If the first group's id is 26 and the bingli connect flag is 0,
                                // InfoBingLiActivity opens. Otherwise a non-empty alias starts
                                // RecService and an empty alias opens DeviceScanActivity.
                                if (groups != null && groups.getJSONObject(0).getInteger("id") == 26
                                        && AppPrefs.getBingliConnectFlag(LoginActivity.this)==0) {
                                    openActivity(InfoBingLiActivity.class);
                                } else {
                                    if(!TextUtils.isEmpty(alias)){
                                        Intent recServiceIntent = new Intent( LoginActivity.this, RecService.class );
                                        startService( recServiceIntent );
                                    }else{
                                        openActivity(DeviceScanActivity.class);
                                    }

                                }
                            }
                        });

                    } else {
                        String message = jsonObject.getString("message");
                        AppPrefs.showToastOnUiThread(LoginActivity.this, "error==" + code + message);

                    }
                }
            });
        }


    }

    /**
     * Sets the JPush alias to the account and the tag set to the device language code, for example
     * "zh" or "en". The integers 1 and 2 are the sequence numbers JPush reports in its callbacks
     * so the two operations can be told apart.
     */
    public final void setPushAliasAndTags(String account) {
        JPushInterface.setAlias(this, 1,
                account);
        Set<String> set = new HashSet<>();
        set.add(Locale.getDefault().getLanguage()); //用于根据不同语言发推送，
        JPushInterface.setTags(this, 2, set );
    }

    //显示隐私政策对话框，同意后记录当前版本号
    public final void showPrivacyDialog() {

        // The dialog can only be closed from this code through the agree button, which is what
        // records acceptance.
        AlertDialog privacyDialog = new AlertDialog.Builder(this, R.style.AlertDialog).create();
        View view = View.inflate(this, R.layout.dialog_privacy, null);
        TextView tvPrivacyAgree = view.findViewById(R.id.tv_privacy_agree);
        TextView tvPrivacy = view.findViewById(R.id.tv_policy);
        // Taps outside the dialog do not close it.
        privacyDialog.setCanceledOnTouchOutside(false);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the policy screen on top while the dialog stays in place underneath.
                startActivity(new Intent(LoginActivity.this, PrivacyActivity.class));
            }
        });
        tvPrivacyAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version code is read again here and stays 0 if the lookup fails, which
                // matches onCreate's fallback, so the comparison in onCreate stays consistent.
                int versionCode = 0;
                try {
                    versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                SharedPreferences preferences = getSharedPreferences("isFirstInApp", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("firstInApp", false);
                editor.putInt("versionCodePrivacy", versionCode);

                // commit writes synchronously, so both values are stored before the dialog closes.
                editor.commit();
                privacyDialog.dismiss();
            }
        });
        privacyDialog.setView(view, 0, 0, 0, 0);
        privacyDialog.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        // Clears instance only if it still refers to this object, so a newer instance is not wiped
        // when an older one is destroyed.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

}
