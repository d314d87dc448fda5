/*
 * Runs the reset-password screen, where a user asks for a code by mailbox and then sets a new
 * password with that code. onCreate looks up the views, makes this activity the focus listener for
 * the confirm-password and code fields, and wires the send-code and confirm buttons. Losing focus
 * on those fields runs early checks: a local check of the two passwords, or a server check of the
 * code. requestCode, its failure callback and onDestroy share countDownTimer. Each request builds
 * its own OkHttp client with a 5 s connect timeout and AuthInterceptor, and its callbacks run off
 * the UI thread, so view work is posted back with runOnUiThread.
 */
package com.solnefen.xinglian;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import okhttp3.Response;

public class FindPwdActivity extends AppCompatActivity implements View.OnFocusChangeListener {

    /**
     * These view fields are null until initViews runs from onCreate, and every handler below reads
     * them.
     */
    public EditText mailboxEdit;
    public EditText passwordEdit;
    public EditText confirmPasswordEdit;
    public EditText codeEdit;
    public Button sendCodeButton;
    public Button confirmButton;
    /**
     * A new timer is made on each send-code tap that passes the mailbox check, so this is null
     * until the first send, which is why onDestroy tests it.
     */
    public CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);

        // initViews must come first, because bindClickListeners attaches to the buttons it looks
        // up.
        initViews();
        bindClickListeners();
    }

    public final void initViews() {
        mailboxEdit = findViewById(R.id.find_edit_mailbox);
        passwordEdit = findViewById(R.id.find_edit_password);
        confirmPasswordEdit = findViewById(R.id.find_edit_confirm_password);
        codeEdit = findViewById(R.id.find_edit_code);
        sendCodeButton = findViewById(R.id.find_btn_code);
        confirmButton = findViewById(R.id.find_btn_confirm);

        // 设置焦点监听
        confirmPasswordEdit.setOnFocusChangeListener(this);
        // Both fields share this activity as their listener, and onFocusChange tells them apart by
        // view id.
        codeEdit.setOnFocusChangeListener(this);
    }

    private void bindClickListeners() {
        sendCodeButton.setOnClickListener(v -> requestCode());
        confirmButton.setOnClickListener(v -> resetPassword());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Checks run only when focus leaves a field, so a message appears as the user moves on,
        // not while typing.
        if (!hasFocus) {
            int id = v.getId();
            if (id == R.id.find_edit_confirm_password) {
                validatePasswords();
            } else if (id == R.id.find_edit_code) {
                verifyCode();
            }
        }
    }

    public final void validatePasswords() {
        // replaceAll strips every ASCII space, including inner ones: "ab c123" becomes "abc123",
        // six characters, which passes the length rule.
        String password = passwordEdit.getText().toString().replaceAll(" ", "");
        String confirmPassword = confirmPasswordEdit.getText().toString().replaceAll(" ", "");

        String message = null;
        // Only the first failing rule gives a message: empty fields come first, then length 6 to
        // 12 inclusive on both, then equality. For example, "12345" twice gives the length error,
        // not the match error.
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword)) {
            if (password.length() < 6 || password.length() > 12 || confirmPassword.length() < 6 || confirmPassword.length() > 12) {
                message = getString(R.string.pwd_length_error);
            } else if (!password.equals(confirmPassword)) {
                message = getString(R.string.pwd_match_error);
            }
        } else {
            message = getString(R.string.pwd_empty_error);
        }

        // A null message means both checks passed, so success shows nothing.
        if (message != null) {
            AppPrefs.showToast(this, message);
        }
    }

    /**
     * Only a wrong code is reported, and the mailbox is sent even if it is empty.
     */
    public final void verifyCode() {
        String mailbox = mailboxEdit.getText().toString().replaceAll(" ", "");
        String code = codeEdit.getText().toString().replaceAll(" ", "");

        // An empty code skips the request entirely, so leaving a blank field does nothing.
        if (!TextUtils.isEmpty(code)) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .addInterceptor(new AuthInterceptor(this))
                    .build();

            FormBody requestBody = new FormBody.Builder()
                    .add("mailbox", mailbox)
                    .add("code", code)
                    .build();

            Request request = new Request.Builder()
                    .url(ApiUrls.getIsRightCodeUrl())
                    .post(requestBody)
                    .build();

            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();
                    JSONObject jsonObject = JSON.parseObject(body);
                    // A non-zero code shows nothing. With code 0, a false or missing "data" value
                    // gives the code error toast.
                    if (jsonObject.getInteger("code") == 0) {
                        boolean success = jsonObject.getBooleanValue("data");
                        if (!success) {
                            // Toasts must be shown on the UI thread, and this callback runs on an
                            // OkHttp worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FindPwdActivity.this, getString(R.string.code_error), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * The 60 s resend lockout starts before the request is sent, so the button stays disabled for
     * the full minute whatever the reply, unless the request fails on the network.
     */
    public final void requestCode() {
        String mailbox = mailboxEdit.getText().toString().replaceAll(" ", "");
        // An empty mailbox stops here, before the button is locked or the timer starts.
        if (TextUtils.isEmpty(mailbox)) {
            AppPrefs.showToast(this, getString(R.string.mailbox_empty_error));
            return;
        }

        sendCodeButton.setEnabled(false);
        sendCodeButton.setBackgroundColor(Color.parseColor("#999999"));
        // 启动倒计时
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(getString(R.string.resend) + "(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                // Puts back the enabled state, colour and label. The network-failure path below
                // also calls this directly.
                sendCodeButton.setEnabled(true);
                sendCodeButton.setBackgroundColor(Color.parseColor("#1f75d5"));
                sendCodeButton.setText(R.string.send_code);
            }
        }.start();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(new AuthInterceptor(this))
                .build();
        FormBody requestBody = new FormBody.Builder()
                .add("mailbox", mailbox)
                .build();

        Request request = new Request.Builder()
                .url(ApiUrls.getResetPwdCodeUrl())
                .post(requestBody).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // cancel stops further ticks but does not run onFinish, so it is called by
                        // hand to unlock the button at once. Both calls touch views, so they stay
                        // inside this UI-thread runnable.
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                        Toast.makeText(FindPwdActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                JSONObject jsonObject = JSON.parseObject(string);
                // Only a non-zero code is reported, with the server's own message. On success the
                // user just waits for the mail.
                if (jsonObject.getInteger("code") != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FindPwdActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    /**
     * Checks run in this order: mailbox, both passwords present, each length 6 to 12, equality,
     * code. The first failure shows a toast and returns before any request is built.
     */
    public final void resetPassword() {
        String mailbox = mailboxEdit.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(mailbox)) {
            AppPrefs.showToast(this, getString(R.string.mailbox_empty_error));
            return;
        }
        String password = passwordEdit.getText().toString().replaceAll(" ", "");
        String confirmPassword = confirmPasswordEdit.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            AppPrefs.showToast(this, getString(R.string.pwd_empty_error));
            return;
        }
        if (password.length() < 6 || password.length() > 12) {
            AppPrefs.showToast(this, getString(R.string.pwd_length_error));
            return;
        }
        if (confirmPassword.length() < 6 || confirmPassword.length() > 12) {
            AppPrefs.showToast(this, getString(R.string.pwd_length_error));
            return;
        }
        if (!password.equals(confirmPassword)) {
            AppPrefs.showToast(this, getString(R.string.pwd_match_error));
            return;
        }
        String code = codeEdit.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(code)) {
            AppPrefs.showToast(this, getString(R.string.code_empty_error));
            return;
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(new AuthInterceptor(this))
                .build();
        // confirmPassword is sent as "pwd". It equals password after the equality check above, so
        // either value would be the same.
        FormBody requestBody = new FormBody.Builder().add("mailbox", mailbox)
                .add("pwd", confirmPassword).add("code", code).build();
        Request request = new Request.Builder()
                .url(ApiUrls.getResetPwdUrl())
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This callback is off the UI thread, so it uses the helper that posts the toast
                // instead of calling Toast directly.
                AppPrefs.showToastOnUiThread(FindPwdActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                JSONObject jsonObject = JSON.parseObject(string);
                // A non-zero code keeps the screen open with the server message. Code 0 falls
                // through to finish, which closes the screen.
                if (jsonObject.getInteger("code") != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FindPwdActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep updating the button after the activity
        // is gone. The timer is null if no code was ever requested.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
