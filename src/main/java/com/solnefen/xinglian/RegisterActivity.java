/*
 * Runs the sign-up screen: local checks on the mailbox, account, password pair and verification
 * code, plus server calls that send a code, check fields and create the account. Leaving four of
 * the fields triggers a matching check through onFocusChange, and the two buttons send the code or
 * submit the form. Every server call builds its own OkHttpClient with a 5-second connect timeout
 * and AuthInterceptor, posts a form, and reads a JSON reply whose integer "code" is 0 on success.
 * Most calls show the reply's "message" when the code is not 0. Replies arrive on an OkHttp
 * thread, so toasts are posted back with runOnUiThread.
 */
package com.solnefen.xinglian;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;

import app.bracelet.ApiUrls;
import app.bracelet.AppPrefs;
import app.bracelet.AuthInterceptor;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RegisterActivity extends AppCompatActivity implements View.OnFocusChangeListener {

    /**
     * All views are looked up in initViews during onCreate and are null before it runs.
     */
    public EditText mailboxInput, accountInput, passwordInput, confirmPasswordInput, codeInput;

    public Button sendCodeButton, registerButton;
    /**
     * Set on each send-code tap and cancelled on network failure and in onDestroy; null until the
     * first tap.
     */
    public CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        // initViews must run first because bindClickListeners dereferences the two buttons it
        // assigns.
        initViews();
        bindClickListeners();
    }

    public final void initViews(){
        mailboxInput = findViewById(R.id.registerMailbox);
        accountInput = findViewById(R.id.registerAccount);
        passwordInput = findViewById(R.id.registerPassword);
        confirmPasswordInput = findViewById(R.id.registerConfirmPassword);
        codeInput = findViewById(R.id.registerCode);
        sendCodeButton = findViewById(R.id.registerSendCode);
        registerButton = findViewById(R.id.registerSubmit);

        // The password field itself has no listener; leaving the confirm field runs
        // checkPasswords, which validates both values.
        mailboxInput.setOnFocusChangeListener(this);
        accountInput.setOnFocusChangeListener(this);
        confirmPasswordInput.setOnFocusChangeListener(this);
        codeInput.setOnFocusChangeListener(this);
    }

    private void bindClickListeners(){
        sendCodeButton.setOnClickListener(v -> sendVerificationCode());

        registerButton.setOnClickListener(v -> submitRegistration());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Checks run only when a field loses focus; gaining focus does nothing, and views with
        // other IDs are ignored.
        if(!hasFocus){
            switch (v.getId()){
                case R.id.registerMailbox:
                    //校验邮箱是否注册
                    checkMailboxRegistered();
                    break;
                case R.id.registerAccount:
                    //校验昵称是否存在
                    checkAccountExists();
                    break;
                case R.id.registerConfirmPassword:
                    //校验密码是否输入一致
                    checkPasswords();
                    break;
                case R.id.registerCode:
                    //验证验证码是否一致
                    verifyCode();
                    break;
            }
        }
    }

    /**
     * Validates the mailbox, locks the button behind a countdown, then posts the mailbox and
     * region to the code endpoint.
     */
    public final void sendVerificationCode() {
        String mailbox = mailboxInput.getText().toString().replaceAll(" ","");
        if (TextUtils.isEmpty(mailbox)) {
            AppPrefs.showToast(RegisterActivity.this, getString(R.string.pls_input_mailbox));
            return;
        }
        // Region defaults to 1 and becomes 0 when the locale language contains "zh": "zh" gives 0,
        // "en" gives 1. submitRegistration repeats the same rule.
        int region = 1;
        String language = getResources().getConfiguration().locale.getLanguage();
        if (language.contains("zh")) {
            region = 0;
        }
        // 将按钮设置为禁用状态
        sendCodeButton.setEnabled(false);
        // 设置按钮的背景颜色为灰色
        sendCodeButton.setBackgroundColor(Color.parseColor("#999999"));
        // The button is locked for 60 s and shows whole seconds. It starts as soon as the request
        // is queued; a request that fails unlocks it at once.
        countDownTimer = new CountDownTimer(60000, 1000) {
            // Integer division truncates, so 59700 ms left is shown as 59s.
            public void onTick(long millisUntilFinished) {
                // 更新按钮文本以显示剩余秒数
                sendCodeButton.setText(getString(R.string.reget) + "(" + millisUntilFinished / 1000 + "s)");
            }
            public void onFinish() {
                // 将按钮设置为启用状态
                sendCodeButton.setEnabled(true);
                // 设置按钮的背景颜色为蓝色
                sendCodeButton.setBackgroundColor(Color.parseColor("#1f75d5"));
                // 更新按钮文本
                sendCodeButton.setText(R.string.get_code);
            }
        }.start();
        // A fresh client is built for each request, so the screen's calls share no connection pool
        // or settings.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).addInterceptor(new AuthInterceptor(this)).build();
        RequestBody formBody = new FormBody.Builder()
                .add("mailbox", mailbox)
                .add("region", region + "")
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getRegisterCodeUrl())
                .post(formBody)
                .build();
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is why
        // every UI change below is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败时的回调
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // cancel stops further ticks but does not call onFinish, so onFinish is
                        // invoked by hand to re-enable the button and restore its colour and text.
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                        Toast.makeText(RegisterActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // 请求成功时的回调
                String responseData = response.body().string();
                JSONObject json = JSON.parseObject(responseData);
                int code = json.getInteger("code");
                Log.e("getcode===",json.toJSONString());
                // A non-zero code shows the server's message but leaves the countdown running;
                // code 0 shows nothing.
                if (code != 0) {
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RegisterActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and stops: mailbox,
     * account, both passwords present, each 6 to 12 characters, equal, then code. For example, a
     * 5-character password with a filled confirm field stops at the length rule with pwd_rule.
     */
    public final void submitRegistration() {
        String mailbox = mailboxInput.getText().toString().replaceAll(" ","");
        if (TextUtils.isEmpty(mailbox)) {
            AppPrefs.showToast(RegisterActivity.this, getString(R.string.pls_input_mailbox));
            return;
        }
        String account = accountInput.getText().toString().replaceAll(" ","");
        if (TextUtils.isEmpty(account)) {
            AppPrefs.showToast(RegisterActivity.this, getString(R.string.pls_enter_username));
            return;
        }
        String pwd = passwordInput.getText().toString().replaceAll(" ","");
        String pwdV = confirmPasswordInput.getText().toString().replaceAll(" ","");
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdV)) {
            AppPrefs.showToast(RegisterActivity.this, getString(R.string.pls_enter_pwd));
            return;
        }
        // Length is counted after spaces are stripped, so "abc def" counts as 6 characters and
        // passes.
        if(pwd.length()<6 || pwd.length()>12) {
            AppPrefs.showToast(RegisterActivity.this, getString(R.string.pwd_rule));
            return;
        }
        if(pwdV.length() < 6 || pwdV.length() > 12) {
            AppPrefs.showToast(RegisterActivity.this, getString(R.string.pwd_rule));
            return;
        }
        if (!pwd.equals(pwdV)){
            AppPrefs.showToast(RegisterActivity.this,getString(R.string.pwd_not_same));
            return;
        }
        String code = codeInput.getText().toString().replaceAll(" ","");
        if (TextUtils.isEmpty(code)) {
            AppPrefs.showToast(RegisterActivity.this, getString(R.string.pls_enter_code));
            return;
        }
        int region = 1;
        String language = getResources().getConfiguration().locale.getLanguage();
        if (language.contains("zh")) {
            region = 0;
        }
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).addInterceptor(new AuthInterceptor(this)).build();
        RequestBody formBody = new FormBody.Builder()
                .add("mailbox", mailbox)
                .add("region", region + "")
                .add("pwd", pwdV)
                .add("account", account)
                .add("code", code)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getRegisterUserUrl())
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败时的回调
                AppPrefs.showToastOnUiThread(RegisterActivity.this, getString(R.string.network_error));
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // 请求成功时的回调
                String responseData = response.body().string();
                JSONObject json = JSON.parseObject(responseData);
                int code = json.getInteger("code");
                if (code != 0) {
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RegisterActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Code 0 closes the screen with no success message.
                    RegisterActivity.this.finish();
                }
            }
        });
    }

    /**
     * Runs when the mailbox field loses focus; an empty mailbox sends nothing, and a network
     * failure is ignored without any message.
     */
    public final void checkMailboxRegistered() {
        String mailbox = mailboxInput.getText().toString().replaceAll(" ","");
        if (TextUtils.isEmpty(mailbox)) {
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).addInterceptor(new AuthInterceptor(this)).build();
        RequestBody formBody = new FormBody.Builder()
                .add("mailbox", mailbox)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getIsExistMailboxUrl())
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败时的回调
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // 请求成功时的回调
                String responseData = response.body().string();
                JSONObject json = JSON.parseObject(responseData);
                int code = json.getInteger("code");
                // getBooleanValue yields false when "data" is missing, so only an explicit true
                // together with code 0 warns that the mailbox is taken.
                boolean data = json.getBooleanValue("data");
                if (code == 0 && data) {
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RegisterActivity.this, getString(R.string.mailbox_registered), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // This condition and the one above cannot both hold, so each reply shows at most
                // one toast.
                if (code != 0) {
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RegisterActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }


    /**
     * Only a non-zero code produces feedback; with code 0 the "data" field is never read, so
     * nothing is shown. Network failures are silent.
     */
    public final void checkAccountExists() {
        String account = accountInput.getText().toString().replaceAll(" ","");
        if (TextUtils.isEmpty(account)) {
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).addInterceptor(new AuthInterceptor(this)).build();
        RequestBody formBody = new FormBody.Builder()
                .add("account", account)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getIsExistAccountUrl())
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败时的回调
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // 请求成功时的回调
                String responseData = response.body().string();
                JSONObject json = JSON.parseObject(responseData);
                int code = json.getInteger("code");
                if (code != 0) {
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RegisterActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Applies the same password rules as submitRegistration without any request. It returns
     * nothing and reports only through toasts, so passing shows nothing. Because it runs when the
     * confirm field loses focus, an empty password field at that point shows pls_enter_pwd.
     */
    public final void checkPasswords() {
        String pwd = passwordInput.getText().toString().replaceAll(" ","");
        String pwdV = confirmPasswordInput.getText().toString().replaceAll(" ","");
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdV)) {
            AppPrefs.showToast(RegisterActivity.this, getString(R.string.pls_enter_pwd));
            return;
        }
        if(pwd.length()<6 || pwd.length()>12) {
            AppPrefs.showToast(RegisterActivity.this, getString(R.string.pwd_rule));
            return;
        }
        if(pwdV.length() < 6 || pwdV.length() > 12) {
            AppPrefs.showToast(RegisterActivity.this, getString(R.string.pwd_rule));
            return;
        }
        if (!pwd.equals(pwdV)){
            AppPrefs.showToast(RegisterActivity.this,getString(R.string.pwd_not_same));
            return;
        }
    }

    /**
     * Only the code must be non-empty; the mailbox is sent as it stands, even if it is empty.
     */
    public final void verifyCode() {
        String mailbox = mailboxInput.getText().toString().replaceAll(" ","");
        String code = codeInput.getText().toString().replaceAll(" ","");
        if (TextUtils.isEmpty(code)) {
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).addInterceptor(new AuthInterceptor(this)).build();
        RequestBody formBody = new FormBody.Builder()
                .add("mailbox", mailbox)
                .add("code",code)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getIsRightCodeUrl())
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败时的回调
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // 请求成功时的回调
                String responseData = response.body().string();
                JSONObject json = JSON.parseObject(responseData);
                int code = json.getInteger("code");
                Log.e("code====",json.toJSONString());
                // A missing "data" counts as false, so a success reply without it still shows
                // auth_code_error; non-zero codes and network failures show nothing.
                if (code == 0 && !json.getBooleanValue("data")) {
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RegisterActivity.this, getString(R.string.auth_code_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Cancelling keeps ticks from touching the button after the screen is gone; the null check
     * covers a screen where no code was ever requested.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
