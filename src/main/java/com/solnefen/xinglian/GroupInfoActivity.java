/*
 * Shows the signed-in user's group state and lets them create a group or join one by scanning a
 * code. Four panels (empty, create form, pending, group info) are switched by setting visibility.
 * loadGroups picks the first panel from the server's group list when the screen starts. The create
 * button swaps the empty panel for the form, and submitting the form posts the user id and group
 * name. A scan from the "add" text goes through onActivityResult to a confirm dialog, which posts
 * to the same apply URL with mode "1". Every request reads the user id from AppPrefs under "id"
 * and builds its own OkHttp client with AuthInterceptor.
 */
package com.solnefen.xinglian;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solnefen.xinglian.fragment.ScanActivity;

import app.bracelet.ApiUrls;
import app.bracelet.AppPrefs;
import app.bracelet.AuthInterceptor;
import com.alibaba.fastjson.JSON;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GroupInfoActivity extends AppCompatActivity {

    /**
     * These four layouts are the panels the handlers below switch between, and this code only ever
     * shows or hides them by visibility.
     */
    public LinearLayout emptyLayout;
    public Button showCreateButton;
    public LinearLayout createGroupLayout;
    public EditText groupNameEdit;
    public Button confirmCreateButton;
    public LinearLayout pendingLayout;
    public LinearLayout groupInfoLayout;
    public TextView groupNameText;

    /**
     * Created in initScanner and used by the add text's click handler to start a scan.
     */
    public IntentIntegrator scanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);

        // initViews runs before loadGroups because the load callback writes to the panels and name
        // text it looks up.
        initViews();
        loadGroups();
        bindClickListeners();
    }

    public final void initViews() {
        emptyLayout = findViewById(R.id.group_ll_0);
        showCreateButton = findViewById(R.id.group_btn_show_create);
        createGroupLayout = findViewById(R.id.group_ll_1);
        groupNameEdit = findViewById(R.id.edit_name);
        confirmCreateButton = findViewById(R.id.btn_submit);
        pendingLayout = findViewById(R.id.group_ll_2);
        groupInfoLayout = findViewById(R.id.group_ll_3);
        groupNameText = findViewById(R.id.group_tv_name);

        TextView tvAdd = findViewById(R.id.group_tv_add);

        // The scanner is built before the click handler that uses it is attached.
        initScanner();

        tvAdd.setOnClickListener(v -> {
            scanner.initiateScan();
        });

    }

    private void bindClickListeners() {
        showCreateButton.setOnClickListener(v -> {
            // Swaps the empty panel for the create form, with no request sent.
            emptyLayout.setVisibility(View.GONE);
            createGroupLayout.setVisibility(View.VISIBLE);
        });

        confirmCreateButton.setOnClickListener(v -> {
            // The name is not trimmed, so a name of only spaces passes the isEmpty check.
            String groupName = groupNameEdit.getText().toString();
            if (TextUtils.isEmpty(groupName)) {
                Toast.makeText(GroupInfoActivity.this, getString(R.string.group_name_empty_error), Toast.LENGTH_SHORT).show();
                return;
            }
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .addInterceptor(new AuthInterceptor(this))
                    .build();
            // Joining an empty string with the int turns the stored login id into a form value.
            FormBody requestBody = new FormBody.Builder().add("id", "" + AppPrefs.getLoginInt(GroupInfoActivity.this, "id"))
                    .add("groupName", groupName).build();
            okHttpClient.newCall(new Request.Builder().url(ApiUrls.getApplyForGroupUrl()).post(requestBody).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppPrefs.showToastOnUiThread(GroupInfoActivity.this, getString(R.string.network_error));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String string = response.body().string();
                    JSONObject jsonObject = JSON.parseObject(string);
                    int code = jsonObject.getInteger("code");
                    String message = jsonObject.getString("message");
                    Log.e("message===", code + "===" + message);
                    // Only code 0 changes the view, to the pending panel. Any other code is only
                    // logged together with the server message.
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createGroupLayout.setVisibility(View.GONE);
                                pendingLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
        });
    }

    /**
     * Asks the server for the user's groups and shows one panel from the reply. A network failure
     * or a non-zero code leaves every panel as it was.
     */
    public final void loadGroups() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(new AuthInterceptor(this))
                .build();
        FormBody requestBody = new FormBody.Builder()
                .add("id", "" + AppPrefs.getLoginInt(this, "id"))
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getGroupMessageUrl())
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppPrefs.showToastOnUiThread(GroupInfoActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                JSONObject jsonObject = JSON.parseObject(string);
                int code = jsonObject.getInteger("code");
                if (code == 0) {
                    // "data" is read as a string and parsed again into an object that holds the
                    // "groups" array.
                    JSONObject jsonObject1 = JSON.parseObject(jsonObject.getString("data"));
                    JSONArray groupsArray = jsonObject1.getJSONArray("groups");
                    Log.e("groupsArray===", groupsArray.toJSONString());
                    // Only the first group counts. passed true shows the info panel with its name,
                    // passed false shows pending, and an empty array shows the empty panel.
                    if (groupsArray.size() > 0) {
                        JSONObject jsonObject2 = groupsArray.getJSONObject(0);
                        String groupName = jsonObject2.getString("name");
                        boolean passed = jsonObject2.getBooleanValue("passed");
                        Log.e("groupsArray===", groupName + "===bu==yu==null" + passed);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (passed) {
                                    groupInfoLayout.setVisibility(View.VISIBLE);
                                    groupNameText.setText(groupName);
                                } else {
                                    pendingLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else {
                        Log.e("groupsArray===", "=====null");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        });
    }

    // 获取扫码结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those are passed on to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // handle scan result
            if (result.getContents() == null) {
                Log.e("ppp", "扫码取消！");
            } else {
                // Takes the text between the first "=" and the next "=" of the part before the
                // first "&". For example, "name=Team&x=1" gives "Team", and "a=b=c" gives "b".
                String[] fields = result.getContents().split("&")[0].split("=");
                // codes without a value after "=" are not group codes
                if (fields.length > 1) {
                    String groupName = fields[1];
                    Log.e("TAG", "扫描成功: " + groupName);
                    showJoinDialog(groupName);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public final void initScanner() {
        // Scans start from camera 0, with no beep, and use ScanActivity as the capture screen.
        scanner = new IntentIntegrator(this);
        scanner.setPrompt("请扫描");
        scanner.setCameraId(0);
        scanner.setBeepEnabled(false);
        scanner.setCaptureActivity(ScanActivity.class);
    }

    public final void showJoinDialog(String groupName) {
        // Reuses the dialog_delete_alarm layout and sets new text on its hint, body and button
        // views.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.custom_alert_dialog).create();
        View view = View.inflate(this, R.layout.dialog_delete_alarm, null);
        TextView tvHint = view.findViewById(R.id.delete_tv_hint);
        TextView tvText = view.findViewById(R.id.delete_tv_text);
        TextView tvCancel = view.findViewById(R.id.delete_tv_cancel);
        TextView tvConfirm = view.findViewById(R.id.delete_tv_confirm);
        tvHint.setText(getString(R.string.hint));
        tvText.setText("确认加入" + groupName);
        tvCancel.setText("取消");
        tvConfirm.setText("确认");
        // Gives the dialog view 50 px of spacing on the left and right, and none at top or bottom.
        dialog.setView(view, 50, 0, 50, 0);
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        tvConfirm.setOnClickListener(v -> {
            // The dialog closes before the request is sent, so the result shows only through the
            // panels or a network toast.
            if (dialog != null) dialog.dismiss();
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .addInterceptor(new AuthInterceptor(this))
                    .build();
            // This differs from the create request only in the extra mode field set to "1".
            FormBody requestBody = new FormBody.Builder().add("id", "" + AppPrefs.getLoginInt(GroupInfoActivity.this, "id"))
                    .add("groupName", groupName).add("mode", "1").build();
            Request request = new Request.Builder().url(ApiUrls.getApplyForGroupUrl()).post(requestBody).build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppPrefs.showToastOnUiThread(GroupInfoActivity.this, getString(R.string.network_error));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String string = response.body().string();
                    JSONObject jsonObject = JSON.parseObject(string);
                    int code = jsonObject.getInteger("code");
                    // A successful join shows group info at once instead of pending. The empty panel
                    // and the create form are hidden in case they were open.
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                emptyLayout.setVisibility(View.GONE);
                                createGroupLayout.setVisibility(View.GONE);
                                groupInfoLayout.setVisibility(View.VISIBLE);
                                groupNameText.setText(groupName);
                            }
                        });
                    }
                }
            });
        });
        // Nothing is sent until the user taps confirm, and cancel only closes the dialog.
        dialog.show();
    }

}
