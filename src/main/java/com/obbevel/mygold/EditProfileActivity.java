/*
 * Edits the user's profile in three steps. On create the screen fetches the user info and fills
 * the nickname field and avatar. Picking an image uploads it at once and records its remote path.
 * Save then sends the trimmed nickname and that path. avatarUrl is the one piece of state shared
 * by the fetch, the upload and the save, so whichever of the first two finished last decides which
 * avatar is saved.
 */
package com.obbevel.mygold;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.common.base.Strings;
import com.kongzue.dialog.v3.WaitDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ImageEngines;
import com.obbevel.mygold.utils.ToastUtils;

import java.io.File;
import java.util.List;

import app.redpacket.FileUploader;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Edits the user's nickname and avatar. The avatar is uploaded as soon as it is picked; save sends
 * both and closes.
 */
public class EditProfileActivity extends BaseActivity {
    /**
     * The nickname input; its trimmed text is what save sends.
     */
    public EditText nicknameEdit;
    public ImageView avatarView;
    /**
     * The avatar URL that save sends. It starts as the server's current value, then becomes the
     * remote path of the latest successful upload. It stays null if the server had none and
     * nothing was uploaded.
     */
    public String avatarUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_edit_profile);
        nicknameEdit = findViewById(R.id.nickname);
        avatarView = findViewById(R.id.avatar);
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        avatarView.setOnClickListener(v -> pickAvatar());
        findViewById(R.id.save).setOnClickListener(v -> save());

        ApiClient.getInstance().create(ChatsServiceBackend.class).getUserInfo().enqueue(new ApiCallback<ChatsServiceBackend.GetUserInfoRes>(this) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.GetUserInfoRes> call, Response<ChatsServiceBackend.GetUserInfoRes> response) {
                ChatsServiceBackend.GetUserInfoRes res = response.body();
                if (!response.isSuccessful() || res == null) {
                    ToastUtils.show(EditProfileActivity.this, "网络异常，请稍后再试");
                    return;
                }
                nicknameEdit.setText(Strings.nullToEmpty(res.name));
                // Set even when empty, so a save without a new pick sends back the server's own
                // value unchanged.
                avatarUrl = res.avatar;
                // Loaded only when there is a URL; otherwise the layout's default image stays.
                if (!Strings.isNullOrEmpty(res.avatar)) {
                    ApiClient.getImageLoader().load(res.avatar).into(avatarView);
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.GetUserInfoRes> call, Throwable t) {
                ToastUtils.show(EditProfileActivity.this, "网络异常，请稍后再试");
            }
        });
    }

    private void pickAvatar() {
        // One image from the gallery or camera, in portrait, cropped to a 1:1 square before it
        // comes back.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageEngines.get())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .isEnableCrop(true)
                .withAspectRatio(1, 1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // The picker can return an empty list; then there is nothing to upload.
                        if (result.isEmpty()) {
                            return;
                        }
                        LocalMedia media = result.get(0);
                        // With cropping on, the cropped file is preferred, so the square image is
                        // what gets uploaded and shown.
                        String path = media.isCut() ? media.getCutPath() : media.getPath();
                        // The wait dialog covers the screen until the upload callback dismisses
                        // it, on success or failure alike.
                        WaitDialog wait = WaitDialog.show(EditProfileActivity.this, "上传中");
                        new FileUploader().upload(EditProfileActivity.this, path, media.getMimeType(), new FileUploader.UploadCallback() {
                            @Override
                            public void onResult(boolean success, String message, String remotePath) {
                                wait.doDismiss();
                                if (success) {
                                    // avatarUrl changes only on success, so a failed upload keeps
                                    // the previous avatar for save.
                                    avatarUrl = remotePath;
                                    // Shows the local file rather than downloading the remote copy
                                    // just uploaded.
                                    ApiClient.getImageLoader().load(new File(path)).into(avatarView);
                                } else {
                                    ToastUtils.show(EditProfileActivity.this, message);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Sends the profile and closes the screen only when the server accepts it.
     */
    private void save() {
        String name = nicknameEdit.getText().toString().trim();
        // A name of only spaces trims to empty and is rejected before any report or request.
        if (name.isEmpty()) {
            ToastUtils.show(this, "昵称不能为空");
            return;
        }
        // Reported before the request, so the click is logged even when the save then fails.
        report("save", "ButtonClick", null);
        ApiClient.getInstance().create(UsersServiceBackend.class).updateProfile(new UsersServiceBackend.UpdateProfileRequest(name, avatarUrl)).enqueue(new ApiCallback<Void>(this) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any non-success status keeps the screen open with the failure toast, so the user
                // can retry.
                if (response.isSuccessful()) {
                    ToastUtils.show(EditProfileActivity.this, "保存成功");
                    finish();
                } else {
                    ToastUtils.show(EditProfileActivity.this, "保存失败，请稍后再试");
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                ToastUtils.show(EditProfileActivity.this, "网络异常，请稍后再试");
            }
        });
    }
}
