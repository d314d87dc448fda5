/*
 * Uploads data files from two external-storage folders to the server as multipart POSTs. Both
 * methods build the same request: the saved login id as a form field, the file as a part, and the
 * saved token as a header. Each sends it asynchronously through a client with an AuthInterceptor;
 * only the folder and the endpoint differ. When the JSON reply's code is 0 or 3, the local file is
 * deleted; any other code, or a network failure, leaves it on disk. watchDataDir is the folder
 * FileLogger writes into, and deleting its current file makes FileLogger open a new one on its
 * next write.
 */
package app.bracelet;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUploader {
    public static String watchDataDir = Environment.getExternalStorageDirectory().getPath() + System.getProperty("file.separator") + "bandsync" + "/" + "watchData";
    /**
     * A sibling of watchDataDir, read only by uploadCopyFile.
     */
    public static String copyDataDir = Environment.getExternalStorageDirectory().getPath() + System.getProperty("file.separator") + "bandsync" + "/" + "copyData";

    public static void uploadWatchFile(Activity activity, String filename, int flag) {
        // The file is only read when OkHttp writes the request body. A missing file therefore
        // shows up as an IOException in onFailure, not as an exception here.
        File f = new File(watchDataDir, filename);

        String url = ApiUrls.getUploadUrl();
        MediaType mMediaType = MediaType.parse("multipart/form-data");

        // With no login saved, the id field is "0" and the token header is "default", as the
        // AppPrefs getters return.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id", "" + AppPrefs.getLoginInt(activity, "id"))
                .addFormDataPart("file", filename,
                        RequestBody.create(mMediaType, f));

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .header("token", AppPrefs.getLoginString(activity, "token"))
                .build();

        // A new client is built for every call, with a 10 s connect timeout and a 15 s write
        // timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new AuthInterceptor(activity))
                .build();
        Call call = client.newCall(request);
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the UI
        // thread.
        call.enqueue(new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("file==failure", filename + "uploadMultiFile() e=------" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // string() reads the whole reply body and closes it.
                String jsonStr = response.body().string();
                int codeVer = JSON.parseObject(jsonStr).getInteger("code");

                Log.e("file==success", filename + "uploadMultiFile() response=------code" + codeVer);
                // Only codes 0 and 3 remove the file. With any other code the file stays in
                // watchDataDir, so a later call can send it again.
                if (codeVer == 0 || codeVer == 3) {
                    f.delete();
                }

            }
        });
    }

    /**
     * Works the same as uploadWatchFile, but takes the file from copyDataDir and posts it to the
     * history upload URL.
     */
    public static void uploadCopyFile(Activity activity, String filename) {
        String url = ApiUrls.getUploadHistoryUrl();
        File f = new File(copyDataDir, filename);

        MediaType mMediaType = MediaType.parse("multipart/form-data");

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id", "" + AppPrefs.getLoginInt(activity, "id"))
                .addFormDataPart("file", filename,
                        RequestBody.create(mMediaType, f));

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .header("token", AppPrefs.getLoginString(activity, "token"))
                .build();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new AuthInterceptor(activity))
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("fileHistory==failure", filename + "uploadMultiFile() e=------" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String jsonStr = response.body().string();
                int codeVer = JSON.parseObject(jsonStr).getInteger("code");

                Log.e("fileHistory==success", filename + "uploadMultiFile() response=------code" + codeVer);
                if (codeVer == 0 || codeVer == 3) {
                    f.delete();
                }

            }
        });
    }

}
