/*
 * Publishes a local video file as a post through three asynchronous steps chained by callbacks.
 * upload() asks the backend for an upload target, put() sends the file there over OkHttp, and
 * create() registers the post with the typed text and the file's md5. Each step starts the next
 * one only from its success branch. Every failure goes through fail(), which closes the wait
 * dialog opened in upload() and shows a toast. videoPath and duration are read once in onCreate
 * and used by all three steps.
 */
package com.obbevel.mygold;

import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.kongzue.dialog.v3.WaitDialog;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.redpacket.FileUploader;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Publishes the video picked in AppServer.selectVideoToUpload (extras "video" = local path,
 * "duration" = ms): one upload path for "mp4_<duration>", PUT of the file, then the post is
 * created with the text and the file's md5.
 */
public class UploadVideoActivity extends BaseActivity {
    public String videoPath;
    public long duration;
    public EditText contentEdit;
    public WaitDialog waitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_upload_video);
        videoPath = getIntent().getStringExtra("video");
        // A missing extra leaves duration at 0, so the upload path is then requested for "mp4_0".
        duration = getIntent().getLongExtra("duration", 0);
        contentEdit = findViewById(R.id.edit);
        ((ImageView) findViewById(R.id.video)).setImageBitmap(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND));
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        findViewById(R.id.ok).setOnClickListener(v -> upload());
    }

    private void upload() {
        report("upload", "ButtonClick", null);
        // Kept in a field because the dialog is closed later, from a different callback: create()
        // closes it on success and fail() on any error.
        waitDialog = WaitDialog.show(this, "上传中");
        // The file type string carries the length in milliseconds; for example, a 15000 ms clip
        // asks for "mp4_15000".
        ApiClient.getInstance().create(UgcVideoServiceBackend.class).getUploadPathV2(0, "mp4_" + duration).enqueue(new ApiCallback<List<UgcVideoServiceBackend.GetUploadPathRes>>(this) {
            @Override
            public void onResponse(Call<List<UgcVideoServiceBackend.GetUploadPathRes>> call, Response<List<UgcVideoServiceBackend.GetUploadPathRes>> response) {
                // An empty list counts as a failure, because the next step needs at least one
                // target.
                if (!response.isSuccessful() || response.body() == null || response.body().isEmpty()) {
                    fail("网络异常, 请稍后再试");
                    return;
                }
                // Only the first returned target is used; any further entries are ignored.
                put(response.body().get(0));
            }

            @Override
            public void onFailure(Call<List<UgcVideoServiceBackend.GetUploadPathRes>> call, Throwable t) {
                fail("网络异常, 请稍后再试");
            }
        });
    }

    private void put(UgcVideoServiceBackend.GetUploadPathRes path) {
        File file = new File(videoPath);
        // The PUT uses the url and content type from the backend's answer, and the body is the
        // file itself.
        Request request = new Request.Builder().url(path.url).put(RequestBody.create(MediaType.parse(path.contentType), file)).build();
        // OkHttp runs these callbacks on a background thread, so every UI change below goes
        // through runOnUiThread.
        ApiClient.httpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                runOnUiThread(() -> fail("上传失败:" + e.getLocalizedMessage()));
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                // Status and message are copied out before close(), so the response is released
                // here and the UI lambda only captures plain values.
                boolean ok = response.isSuccessful();
                String message = response.message();
                response.close();
                runOnUiThread(() -> {
                    if (ok) {
                        // The md5 is computed only after a successful PUT, and it is what ties the
                        // uploaded file to the post created next.
                        create(FileUploader.md5(file));
                    } else {
                        fail("上传失败:" + message);
                    }
                });
            }
        });
    }

    private void create(String md5) {
        ApiClient.getInstance().create(UgcVideoServiceBackend.class).createVideoV2(0, "", contentEdit.getText().toString(), md5).enqueue(new ApiCallback<FeedVideoItem>(this) {
            @Override
            public void onResponse(Call<FeedVideoItem> call, Response<FeedVideoItem> response) {
                // A non-2xx reply ends in fail(), so the dialog closes and the user stays on this
                // screen to retry.
                if (!response.isSuccessful()) {
                    fail("发布失败, 请稍后再试");
                    return;
                }
                waitDialog.doDismiss();
                ToastUtils.show(UploadVideoActivity.this, "发布成功");
                // RESULT_OK tells the starting screen that a post was created.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call<FeedVideoItem> call, Throwable t) {
                fail("网络异常, 请稍后再试");
            }
        });
    }

    /**
     * fail() is reached only from callbacks started after upload() set waitDialog; the check
     * avoids a crash if it runs earlier.
     */
    private void fail(String message) {
        if (waitDialog != null) {
            waitDialog.doDismiss();
        }
        ToastUtils.show(this, message);
    }
}
