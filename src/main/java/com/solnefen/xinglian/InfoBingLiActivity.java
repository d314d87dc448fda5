/*
 * Collects a name, an mrn and a phone number, and sends them with the signed-in user's id to the
 * person-info URL as a JSON body. The client uses AuthInterceptor and also adds a token header
 * read from AppPrefs. On code 0 the app stores a flag of 1 through saveBingliConnectFlag and opens
 * DeviceScanActivity. Any other code shows a toast with that code.
 */
package com.solnefen.xinglian;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class InfoBingLiActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_bingli);

        EditText etName = findViewById(R.id.edit_name);
        EditText etMrn = findViewById(R.id.edit_mrn);
        EditText etPhone = findViewById(R.id.edit_phone);
        Button btnSubmit = findViewById(R.id.btn_submit);

        // The three fields are read when the button is tapped, not when the screen is created.
        btnSubmit.setOnClickListener(v -> submitBinding(
                etName.getText().toString(),
                etMrn.getText().toString(),
                etPhone.getText().toString()
        ));
    }

    public final void submitBinding(String name, String mrn, String phone) {
        // Fields are checked in order (name, mrn, phone). The first empty one shows its prompt and
        // stops, and values are not trimmed.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(InfoBingLiActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mrn)) {
            Toast.makeText(InfoBingLiActivity.this, "请输入病历号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(InfoBingLiActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(new AuthInterceptor(this))
                .build();
        // Unlike the form posts on the other screens, this one sends JSON, with the id converted
        // to a string.
        JSONObject json = new JSONObject();
        json.put("id", "" + AppPrefs.getLoginInt(InfoBingLiActivity.this, "id"));
        json.put("name", name);
        json.put("mrn", mrn);
        json.put("phone", phone);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        // The token header is read from login prefs and set explicitly on this request, in
        // addition to whatever AuthInterceptor does.
        Request request = new Request.Builder().url(ApiUrls.getUpdatePersonInfoUrl()).post(body)
                .header("token", AppPrefs.getLoginString(InfoBingLiActivity.this, "token")).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppPrefs.showToastOnUiThread(InfoBingLiActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                JSONObject jsonObject = JSON.parseObject(string);
                int code = jsonObject.getInteger("code");
                // On code 0 the flag is saved before DeviceScanActivity starts, and this screen is
                // not finished, so it stays on the back stack.
                if (code == 0) {
                    Log.e("jsonObject====", jsonObject + "==code===" + code);
                    AppPrefs.saveBingliConnectFlag(InfoBingLiActivity.this, 1);
                    Intent intent = new Intent(InfoBingLiActivity.this, DeviceScanActivity.class);
                    startActivity(intent);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Failure shows only the numeric code, for example "error==3", not the
                            // server's message.
                            Toast.makeText(InfoBingLiActivity.this, "error==" + code, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

}
