/*
 * Uploads a local file in two network steps. upload hashes the file to a hex MD5 and asks the
 * backend for an upload path for that hash and mime type. If the server reports it already has the
 * file, upload finishes at once. Otherwise put sends the file to the returned url with an OkHttp
 * PUT. Each outcome ends in the callback with a success flag, a message that is empty on success,
 * and the remote url, which is empty on failure.
 */
package app.redpacket;

import android.app.Activity;

import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Uploads a local media file: asks the server for an upload path by the file's md5, PUTs the bytes
 * there unless the server already has them, then reports the path (it is also the file's public
 * url) on the UI thread.
 */
public class FileUploader {

    public interface UploadCallback {
        void onResult(boolean success, String message, String remotePath);
    }

    public void upload(Activity activity, String localPath, String mimeType, UploadCallback callback) {
        File file = new File(localPath);
        // The hash is computed synchronously on the caller's thread and reads the whole file
        // before any request is made.
        String md5 = md5(file);
        // An unreadable file fails at once with a read-failure message, before any network call.
        if (md5 == null) {
            callback.onResult(false, "文件读取失败", "");
            return;
        }
        ApiClient.getInstance().create(ChatsServiceBackend.class).getUploadPath(md5, mimeType).enqueue(new ApiCallback<ChatsServiceBackend.GetUploadPathRes>(activity) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.GetUploadPathRes> call, Response<ChatsServiceBackend.GetUploadPathRes> response) {
                ChatsServiceBackend.GetUploadPathRes res = response.body();
                if (!response.isSuccessful() || res == null) {
                    callback.onResult(false, "网络异常，请稍后再试", "");
                } else if (res.exist == 1) {
                    callback.onResult(true, "", res.url);
                } else {
                    // The server's contentType, when it sends one, replaces the caller's mimeType
                    // for the PUT.
                    put(activity, file, res.url, res.contentType != null ? res.contentType : mimeType, callback);
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.GetUploadPathRes> call, Throwable t) {
                callback.onResult(false, "网络异常，请稍后再试", "");
            }
        });
    }

    private void put(Activity activity, File file, String url, String contentType, UploadCallback callback) {
        Request request = new Request.Builder().url(url).put(RequestBody.create(MediaType.parse(contentType), file)).build();
        // OkHttp runs these callbacks on its own background thread, so every result is posted
        // through runOnUiThread.
        ApiClient.httpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                activity.runOnUiThread(() -> callback.onResult(false, "上传失败", ""));
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                boolean ok = response.isSuccessful();
                // Only the status is needed and the body is never read, so the response is closed
                // here to release the connection.
                response.close();
                // ok is captured before the close and decides both values: success reports the PUT
                // url as the remote path.
                activity.runOnUiThread(() -> callback.onResult(ok, ok ? "" : "上传失败", ok ? url : ""));
            }
        });
    }

    /**
     * Reads the file in 8 KB chunks into an MD5 digest. Any exception, such as a missing file or a
     * read error, returns null instead of throwing.
     */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            // BigInteger with signum 1 reads the 16-byte digest as a non-negative number. %032x
            // pads with leading zeros, so a digest that starts with zero bytes still gives 32 hex
            // characters.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return null;
        }
    }
}
