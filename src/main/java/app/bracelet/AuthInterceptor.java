/*
 * Retries an OkHttp request once when the server answers 401. It logs in again with the account
 * and password stored through AppPrefs, saves the new id, token and name, and resends the original
 * request with the new token header. Any other status, an empty or missing credential, or a login
 * reply whose code is not 0 returns the first response unchanged.
 */
package app.bracelet;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 拦截器
 */
public class AuthInterceptor implements Interceptor {

    /**
     * Holds the Activity passed in; it is used only for AppPrefs reads and writes.
     */
    public Context context;

    public AuthInterceptor(Activity activity) {
        this.context = activity;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 401) {
            String account = AppPrefs.getAccountInfo(context, "account");
            String accountPwd = AppPrefs.getAccountInfo(context, "accountPwd");
            if (account != null && !account.equals("") && accountPwd != null && !accountPwd.equals("")) {
                RequestBody requestBody = new FormBody.Builder().add("account", account).add("pwd", accountPwd).build();
                Request request = new Request.Builder().url(ApiUrls.getLoginUrl()).post(requestBody).build();
                // The login goes through a fresh OkHttpClient with no interceptors, so a 401 from
                // the login call cannot re-enter this method. The call runs synchronously on the
                // thread that is running the chain.
                Response loginResponse = new OkHttpClient().newCall(request).execute();
                JSONObject jsonObject = JSON.parseObject(loginResponse.body().string());
                int newCode = jsonObject.getInteger("code");
                if (newCode == 0) {
                    JSONObject jsonData = JSON.parseObject(jsonObject.getString("data"));
                    int id = jsonData.getInteger("id");
                    String token = jsonData.getString("token");
                    String nickName = jsonData.getString("name");
                    AppPrefs.saveLoginInfo(context,
                            "id", id, "token", token, "nickName", nickName);
                    Log.e("newCode", "== token refreshed");
                    //发起重试
                    response.close();
                    // The retry reuses the original request and changes only the token header,
                    // using the value read from AppPrefs after the save.
                    Request.Builder builder = chain.request().newBuilder();
                    return chain.proceed(builder.header("token",
                            AppPrefs.getLoginString(context, "token")).build());
                }
            }
        }
        return response;
    }
}
