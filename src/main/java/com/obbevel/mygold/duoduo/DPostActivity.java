/*
 * Lets the user compose a post of text plus either several images or a single video, upload the
 * media, and register the post with the backend. The pickers fill selectedMedia and mediaType. The
 * submit button builds a descriptor string and asks the backend for one upload target per file.
 * Files are then PUT one at a time from the last index to the first, with uploadRemaining as the
 * shared countdown and uploadCallback driving each next step. The final successful upload, or the
 * submit itself for a text-only post, calls createVideo, and its success returns the created item
 * to the caller through setResult before finishing.
 */
package com.obbevel.mygold.duoduo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.duoduo.DImageView;

import com.lxj.xpopup.XPopup;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ImageEngines;
import com.obbevel.mygold.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;


import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class DPostActivity extends BaseActivity {

    public EditText contentEdit;
    public TextView submitButton;
    public TextView tagText;
    public DImageView imageView;
    public ConstraintLayout videoView;
    /**
     * Hex MD5 of the video file, computed in putMedia only when mediaType is 0 and then sent by
     * createVideo. It stays empty until then, and computeMd5 also returns an empty string on any
     * read error.
     */
    public String fileMd5 = "";
    /**
     * Created by requestUploadPaths on each media submit, so it is null for a text-only post; that
     * is why the failure paths check it before dismissing.
     */
    public BasePopupView loadingPopup;

    /**
     * Set from the tag picker's result in onActivityResult and sent with createVideo.
     */
    public String tag = "";
    /**
     * Captured from the edit box at submit time, not kept in sync while typing.
     */
    public String content = "";
    /**
     * Besides 0 and 1, the submit handler sets 2 for a text-only post. The value is sent both when
     * requesting upload paths and when creating the post.
     */
    public int mediaType = 0;  //0:视频  1:图片  其他: 无
    /**
     * Count of files whose upload has not yet been confirmed, which is also one more than the
     * index of the file in flight. With 3 images it starts at 3, uploads index 2, and after each
     * success drops to 2 and then 1.
     */
    public int uploadRemaining = 0;
    public ImageView videoThumb;
    /**
     * Each picker result replaces this list rather than adding to it. Its indexes pair one-to-one
     * with uploadPaths.
     */
    public List<LocalMedia> selectedMedia = new LinkedList<>();
    /**
     * Upload targets returned by the backend, each holding a url and a contentType. Entry i is
     * used for selectedMedia entry i.
     */
    public List<UgcVideoServiceBackend.GetUploadPathRes> uploadPaths = new LinkedList<>();
    /**
     * Replaced by createVideo's response body on success, then copied into the result Intent
     * before finishing.
     */
    public FeedVideoItem uploadItem = new FeedVideoItem();

    /**
     * Reports the outcome of one upload or create step; on failure the message is what the user is
     * shown.
     */
    public interface UploadCallback {
        void onUploadResult(boolean success, String message);
    }

    /**
     * OkHttp delivers its callbacks on a background thread, so the result is posted to the UI
     * thread, where uploadCallback touches views and finishes the activity.
     */
    private void notifyCallback(final UploadCallback callback, final boolean success, final String message) {
        runOnUiThread(() -> callback.onUploadResult(success, message));
    }

    public static void uploadMedia(DPostActivity activity, String filePath, String uploadPath, String contentType, UploadCallback callback) {
        activity.putMedia(filePath, uploadPath, contentType, callback);
    }

    //计算md5
    public final String computeMd5(String path) {
        // Reads the file in 1 KB chunks into the digest. Any failure, including a missing file or
        // an unavailable algorithm, is swallowed and yields an empty string.
        byte[] buffer = new byte[1024];
        String value = "";
        try {
            InputStream fis = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;

            while (true) {
                numRead = fis.read(buffer);
                // FileInputStream.read returns -1 at end of file, which ends the loop; a zero
                // count can only come from an empty buffer.
                if (numRead <= 0) {
                    break;
                }

                digest.update(buffer, 0, numRead);
            }

            fis.close();
            byte[] md5Bytes = digest.digest();
            // Signum 1 keeps the 16 digest bytes positive. The format pads with leading zeros, so a
            // digest that starts with byte 0x0f still gives 32 hex digits.
            BigInteger bi = new BigInteger(1, md5Bytes);
            value = String.format("%032x", bi);
        } catch (Exception e) {
            value = "";
        }
        return value;
    }

    /**
     * Builds the PUT body from either a plain path or a content URI. A null path throws
     * IllegalArgumentException, which putMedia catches and turns into a toast.
     */
    public final RequestBody buildRequestBody(final String contentType, final String filePath) throws IOException {
        if (filePath == null) {
            throw new IllegalArgumentException();
        }
        Uri fileUri = Uri.parse(filePath);
        String scheme = fileUri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            File file = new File(fileUri.getPath());
            return RequestBody.create(MediaType.parse(contentType), file);
        } else {
            final ContentResolver resolver = getContentResolver();
            AssetFileDescriptor fd = null;
            try {
                // The descriptor is opened only to learn the length up front, so OkHttp can send a
                // Content-Length, and it is closed right away.
                fd = resolver.openAssetFileDescriptor(fileUri, "r");
                final long length = fd.getLength();
                fd.close();
                return new RequestBody(){
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse(contentType);
                    }

                    @Override
                    public long contentLength() throws IOException {
                        return length;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // A fresh stream is opened on every write, so the body can be written more
                        // than once and each write closes its own stream.
                        try (Source source = Okio.source(resolver.openInputStream(fileUri))) {
                            sink.writeAll(source);
                        }
                    }
                };
            } catch (Exception e) {
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException e2) {
                    }
                }

                // If the content URI cannot be opened, the whole URI string is treated as a file
                // path. That request body then fails only when OkHttp tries to read the file.
                File file = new File(fileUri.toString());
                return RequestBody.create(MediaType.parse(contentType), file);
            }
        }
    }

    /**
     * Opens a multi-select image gallery with camera capture and a size cap, and with all cropping
     * turned off.
     */
    public void pickImages() {
        try {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(ImageEngines.get())
                    .isWithVideoImage(false)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .queryMaxFileSize(10.0F)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .isPreviewImage(true)
                    .isCamera(true)
                    .enableCrop(false)
                    .setCircleStrokeWidth(3)
                    .circleDimmedLayer(false)
                    .showCropFrame(false)
                    .showCropGrid(false)
                    .rotateEnabled(false)
                    .scaleEnabled(false)
                    .isWeChatStyle(true)
                    .isDragFrame(false)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            if (result.isEmpty()) {
                                return;
                            }
                            // A new selection discards any earlier images or video and switches
                            // the post to image mode.
                            selectedMedia = result;
                            mediaType = 1;
                            imageView.setStyleV2(selectedMedia);
                            imageView.setVisibility(View.VISIBLE);
                            videoView.setVisibility(View.GONE);

                            if (selectedMedia.size() > 0) {
                                submitButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } catch (Exception e) {
            ToastUtils.show(DPostActivity.this, "权限不足");
        }
    }

    /**
     * Opens a single-select video gallery with no camera and a duration cap. The chosen video gets
     * a thumbnail from its first frame.
     */
    public void pickVideo() {
        try {
            PictureSelector.create(DPostActivity.this)
                    .openGallery(PictureMimeType.ofVideo())
                    .imageEngine(ImageEngines.get())
                    .isWithVideoImage(true)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .queryMaxFileSize(100.0F)
                    .selectionMode(PictureConfig.SINGLE)
                    .isPreviewVideo(true)
                    .isCamera(false)
                    .isWeChatStyle(true)
                    .videoMaxSecond(610)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            if (result.isEmpty()) {
                                return;
                            }

                            selectedMedia = result;
                            mediaType = 0;
                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                            try {
                                // A failure here only shows a toast and the handler carries on.
                                // The frame may then be null, which the check below handles by
                                // leaving the old thumbnail.
                                media.setDataSource(DPostActivity.this, Uri.parse(selectedMedia.get(0).getRealPath()));
                            } catch (Exception e) {
                                ToastUtils.show(DPostActivity.this, "无法读取文件，请检查是否已授予存储空间权限");
                            }
                            Bitmap bm = media.getFrameAtTime(0);
                            try {
                                // The IOException that release can declare is ignored, because the
                                // thumbnail has already been taken.
                                media.release();
                            } catch (IOException e) {
                            }
                            if (bm != null) {
                                videoThumb.setImageBitmap(bm);
                            }
                            videoView.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);
                            if (selectedMedia.size() > 0) {
                                submitButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } catch (Exception e) {
            ToastUtils.show(DPostActivity.this, "权限不足");
        }
    }

    /**
     * Shows a blocking loading popup, which cannot be dismissed by touch or back, then requests
     * upload targets for the given descriptor. On success it starts the upload chain.
     */
    public final void requestUploadPaths(String descriptor) {
        //获取上传路径
        loadingPopup = new XPopup.Builder(DPostActivity.this).popupAnimation(PopupAnimation.NoAnimation).dismissOnTouchOutside(false).hasShadowBg(true).dismissOnBackPressed(false).asLoading(null, R.layout.loading).show();
        // The descriptor is passed through extensionOf, which leaves it unchanged when it contains
        // no '.', as with mp4_15000. A null descriptor becomes an empty string first.
        String extension = extensionOf(com.google.common.base.Strings.nullToEmpty(descriptor));
        ApiClient.getInstance()
                .create(UgcVideoServiceBackend.class).getUploadPathV2(mediaType, extension)
                .enqueue(new ApiCallback<List<UgcVideoServiceBackend.GetUploadPathRes>>(this) {
                    public void onFailure(retrofit2.Call<List<UgcVideoServiceBackend.GetUploadPathRes>> call, Throwable t) {
                        loadingPopup.smartDismiss();
                        ToastUtils.show(DPostActivity.this, "网络异常, 请稍后再试");
                    }

                    public void onResponse(retrofit2.Call<List<UgcVideoServiceBackend.GetUploadPathRes>> call, retrofit2.Response<List<UgcVideoServiceBackend.GetUploadPathRes>> res) {
                        if (!res.isSuccessful()    //回包失败
                                || res.body() == null) {    //回包无数据
                            loadingPopup.smartDismiss();
                            ToastUtils.show(DPostActivity.this, "网络异常, 请稍后再试");
                        } else {
                            // Uploading starts with the last entry. With 2 paths, uploadRemaining
                            // becomes 2 and index 1 goes first, and uploadCallback later walks
                            // down to index 0.
                            uploadPaths = res.body();
                            uploadRemaining = uploadPaths.size();
                            uploadMedia(DPostActivity.this, selectedMedia.get(uploadRemaining - 1).getRealPath(), uploadPaths.get(uploadRemaining - 1).url, uploadPaths.get(uploadRemaining - 1).contentType, uploadCallback);
                        }
                    }
                });
    }

    /**
     * PUTs one file to its upload URL. On success it either reports back so the next file can go,
     * or, for the final file, creates the post.
     */
    public final void putMedia(final String filePath, String uploadUrl, final String contentType, final UploadCallback callback) {
        if (mediaType == 0) {
            // Only videos are hashed, and the hash is taken on the calling thread before the
            // request is sent.
            this.fileMd5 = computeMd5(filePath);
        }

        // A null callback stays null, so every result below is dropped; otherwise each result is
        // routed through notifyCallback to the UI thread.
        final UploadCallback cb = callback != null ? (success, message) -> notifyCallback(callback, success , message) : null;
        RequestBody body = null;
        try {
            body = buildRequestBody(contentType, filePath);
        } catch (Exception e) {
            // When the body cannot be built the callback is never called, so the chain stops here
            // with a toast and the popup is closed.
            ToastUtils.show(DPostActivity.this, "上传失败1:" + e.getLocalizedMessage());
            if (loadingPopup != null) {
                loadingPopup.dismiss();
            }
            return;
        }

        Request request = new Request.Builder()
                .url(uploadUrl)
                .put(body)
                .build();

        ApiClient.httpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Once the activity is finishing or destroyed, the result is dropped and no
                // further uploads or create call happen.
                if (DPostActivity.this.isDestroyed() || DPostActivity.this.isFinishing()) {
                    return;
                }

                if (cb != null) {
                    cb.onUploadResult(false, "上传失败2:" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status is read, so the response is released at once.
                response.close();
                if (DPostActivity.this.isDestroyed() || DPostActivity.this.isFinishing()) {
                    return;
                }
                if (response.isSuccessful()) { // 请求是否成功，如code=200，表示成功
                    // uploadRemaining is 1 only for the file at index 0, the last in the chain, so
                    // its success creates the post instead of reporting. createVideo's own result
                    // then reaches the callback, which decrements the count to 0 and finishes.
                    if (DPostActivity.this.uploadRemaining == 1) {
                        createVideo(cb);
                    } else {
                        if (cb != null) {
                            cb.onUploadResult(true, "");
                        }
                    }
                } else {
                    if (cb != null) {
                        cb.onUploadResult(false, "上传失败3:" + response.message());
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The tag picker is matched on resultCode 1002, the value DSelectTagActivity must return,
        // not on the request code.
        if (resultCode == 1002) {
            if (data != null) {
                tag = data.getStringExtra("tag");
                if (tag != null) {
                    tagText.setText(tag);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        videoThumb = findViewById(R.id.video);
        videoView = findViewById(R.id.VideoView);
        imageView = findViewById(R.id.imgView);
        submitButton = findViewById(R.id.ok);
        // Submit stays disabled until there is text or media, as enforced by textWatcher and the
        // pickers.
        submitButton.setEnabled(false);
        tagText = findViewById(R.id.tag);
        contentEdit = findViewById(R.id.edit);
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        contentEdit.addTextChangedListener(textWatcher);

        //删除特定图片
        imageView.setDeleteListener(new DImageView.DeleteListener() {
            @Override
            public void onDelete(long id) {
                // Removes only the first item whose id matches the deleted image. The submit
                // button is disabled once the list is empty.
                for(int i = 0; i < selectedMedia.size(); i++) {
                    if( selectedMedia.get(i).getId() == id) {
                        selectedMedia.remove(i);
                        if (selectedMedia.size() == 0) {
                            submitButton.setEnabled(false);
                        }
                        break;
                    }
                }
            }
        });

        //添加标签
        findViewById(R.id.tagView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DPostActivity.this, DSelectTagActivity.class);
                startActivityForResult(intent, 1002);
            }
        });

        //返回
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getWindow().peekDecorView();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
            }
        });

        //点击上传
        findViewById(R.id.ok).setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            // The debounced listener drops rapid repeat taps, which would otherwise start parallel
            // upload chains.
            public void doClick(View v) {
                report("click", "upload", null);
                EditText editText = findViewById(R.id.edit);
                content = editText.getText().toString();

                int count = selectedMedia.size();
                if (count > 0)
                {
                    String extension = "";
                    if (mediaType == 0)
                    {
                        // Each video contributes its extension and duration, joined by
                        // underscores. A single mp4 gives mp4_ followed by its duration.
                        for(int i = 0; i < count; i++) {
                            long duration = selectedMedia.get(i).getDuration();
                            extension += extensionOf(selectedMedia.get(i).getRealPath()) + "_" + duration;
                            if (i != count - 1) {
                                extension += "_";
                            }
                        }
                        requestUploadPaths(extension);
                    }
                    else
                    {
                        // Each image contributes extension, width, height and a long-image flag,
                        // and the groups are joined by underscores. Two images give a string like
                        // jpg_1080_1920_0_png_720_720_1.
                        for(int i = 0; i < count; i++) {
                            int width = selectedMedia.get(i).getWidth();
                            int height = selectedMedia.get(i).getHeight();
                            int isLong = selectedMedia.get(i).isLongImage? 1 : 0;
                            extension += extensionOf(selectedMedia.get(i).getRealPath()) + "_" + width + "_" + height  + "_" + isLong;
                            if (i != count - 1) {
                                extension += "_";
                            }
                        }
                        requestUploadPaths(extension);
                    }
                } else if (!content.isEmpty()){
                    // A text-only post skips uploading. uploadCallback is a field initialised at
                    // construction, so this wrapper is always built and delivers the result on the
                    // UI thread.
                    UploadCallback cb = uploadCallback != null ? (success, message) -> postResult(success, message) : null;
                    // Marks the post as having no media before createVideo sends the type.
                    // uploadRemaining is then not above 1, so uploadCallback's decrement lands in
                    // its finish-or-fail branch.
                    mediaType = 2;
                    createVideo(cb);
                }
            }

            private void postResult(final boolean success, final String message) {
                runOnUiThread(() -> deliverResult(success, message));
            }

            private void deliverResult(boolean success, String message) {
                uploadCallback.onUploadResult(success, message);
            }
        });

        //添加图片
        findViewById(R.id.addImg).setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View v) {
                pickImages();
            }
        });

        //添加视频
        findViewById(R.id.addVideo).setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View v) {
                pickVideo();
            }
        });

        //查看视频
        findViewById(R.id.VideoView).setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View v) {
                // Plays the selected video in the library's external player, using the first
                // selected item.
                PictureSelector.create(DPostActivity.this).externalPictureVideo(selectedMedia.get(0).getRealPath());
            }
        });

        //删除视频
        findViewById(R.id.close).setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View v) {
                // Clears the selection and disables submit, but leaves mediaType and the thumbnail
                // bitmap as they were.
                selectedMedia.clear();
                videoView.setVisibility(View.GONE);
                submitButton.setEnabled(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //创建
    public final void createVideo(final UploadCallback callback) {
        // Registers the post with mediaType, tag, content and fileMd5. Failures and the success
        // flag go to the callback, which may be null, in which case the outcome is dropped.
        ApiClient.getInstance().create(UgcVideoServiceBackend.class)
                .createVideoV2(mediaType, tag, content, fileMd5).enqueue(new ApiCallback<FeedVideoItem>(this) {
                    public void onFailure(retrofit2.Call<FeedVideoItem> call, Throwable t) {
                        if (callback != null) {
                            callback.onUploadResult(false, "网络异常:" + t.getLocalizedMessage());
                        }
                    }

                    public void onResponse(retrofit2.Call<FeedVideoItem> call, retrofit2.Response<FeedVideoItem> rsp) {
                        // uploadItem is only stored when a callback is given, and the finish
                        // branch reads it.
                        if (rsp.isSuccessful()) {
                            if (callback != null) {
                                uploadItem = rsp.body();
                                callback.onUploadResult(true, "");
                            }
                        } else {
                            // Only an error body whose type prints exactly as application/json,
                            // with no charset parameter, gets the phone-binding message; any other
                            // error gets the generic network message.
                            String contentType = rsp.errorBody() != null ? rsp.errorBody().contentType().toString() : "";
                            if (contentType.equals("application/json")) {
                                if (callback != null) {
                                    callback.onUploadResult(false, "请先绑定手机号");
                                }
                            } else {
                                if (callback != null) {
                                    callback.onUploadResult(false, "网络异常，请稍后再试");
                                }
                            }
                        }
                    }
                });
    }

    //取文件扩展名
    public final String extensionOf(String uri) {
        // Returns the text after the last '.', as in a/b.mp4 giving mp4. Input with no dot, or
        // ending in a dot, is returned whole, and null or empty input is returned unchanged.
        String extension = uri;
        if (extension != null && extension.length() > 0) {
            int e = extension.lastIndexOf('.');
            if (e > -1 && e < extension.length() - 1) {
                extension = extension.substring(e + 1);
            }
        }
        return extension;
    }

    //输入内容监听
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps submit enabled while there is either text or selected media, and disables it
            // only when both are empty.
            if (contentEdit.getText().length() > 0) {
                submitButton.setEnabled(true);
            } else if (selectedMedia.size() > 0) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    //上传的业务逻辑
    public UploadCallback uploadCallback = new UploadCallback() {
        @Override
        public void onUploadResult(boolean success, String message) {
            // Decrementing first makes uploadRemaining both the count still to finish and, when
            // above 0, one more than the index to upload next. For example, after index 1 succeeds
            // with the count at 2, it drops to 1 and index 0 is uploaded.
            --uploadRemaining;
            // A failed upload ends the chain and is reported below; only a success moves on.
            if (success && uploadRemaining > 0) { //上传下一个
                String uploadPath = uploadPaths.get(uploadRemaining - 1).url;
                uploadMedia(DPostActivity.this, selectedMedia.get(uploadRemaining - 1).getRealPath(), uploadPath, uploadPaths.get(uploadRemaining - 1).contentType, uploadCallback);
            } else { //全部上传OK, 或上传失败
                if (success) {
                    ToastUtils.show(DPostActivity.this, "发布成功");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // Each image is flattened into five consecutive strings: image, simage, width,
                    // height and isLong. Two images therefore give ten entries.
                    if (uploadItem != null) {
                        ArrayList<String> aryImages = new ArrayList<>();
                        for(UgcVideoServiceBackend.ImageItem x : uploadItem.images) {
                            aryImages.add(x.image);
                            aryImages.add(x.simage);
                            aryImages.add(String.valueOf(x.width));
                            aryImages.add(String.valueOf(x.height));
                            aryImages.add(String.valueOf(x.isLong));
                        }
                        Intent intent = new Intent();
                        intent.putExtra("key",    uploadItem.key);
                        intent.putExtra("img",    uploadItem.img);
                        intent.putExtra("sImg",   uploadItem.sImg);
                        intent.putExtra("title",  uploadItem.title);
                        intent.putExtra("avatar", uploadItem.avatar);
                        intent.putExtra("author", uploadItem.author);
                        intent.putExtra("video",  uploadItem.video);
                        intent.putExtra("stars",  uploadItem.stars);
                        intent.putExtra("duration",uploadItem.duration);
                        intent.putExtra("date",   uploadItem.date);
                        intent.putExtra("uid",    uploadItem.uid);
                        intent.putExtra("rid",    uploadItem.rid);
                        intent.putExtra("tag",    uploadItem.tag);
                        if(aryImages.size() != 0) {
                            intent.putStringArrayListExtra("images", aryImages);
                        }
                        // Result code 1001 hands the created item to the launching screen. It is
                        // only set when uploadItem is non-null, but finish runs either way.
                        setResult(1001, intent);
                    }

                    finish();
                } else { //视频创建失败
                    // Closes the loading popup so the user can edit and submit again, and shows
                    // the failing step's message.
                    if (loadingPopup != null) {
                        loadingPopup.dismiss();
                    }
                    ToastUtils.show(DPostActivity.this, message);
                }
            }
        }
    };
}
