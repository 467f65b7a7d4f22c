/*
 * Collects the settings for a new chat room and submits them to the chat backend. On start it
 * requests default room info from the server and opens the room-type picker straight away; the
 * picked type returns through onActivityResult. An avatar can be chosen, cropped and uploaded, and
 * its remote URL is kept for the request. Every input change calls updateSubmitButton, which
 * enables the submit button only when all conditions hold. A successful create closes the screen
 * and posts an event that navigates to the new room.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.WebviewActivityPlus;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.event.GotoPageEvent;
import app.redpacket.FileUploader;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ImageEngines;
import com.obbevel.mygold.utils.ToastUtils;

import com.google.common.base.Strings;
import com.lxj.xpopup.XPopup;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class CreateRoomActivity extends BaseActivity {
    /**
     * Set only from the picker result in onActivityResult; while null or empty the submit button
     * stays disabled.
     */
    public String typeId;
    /**
     * Null until loadData succeeds; this gates both the readme link and the submit button.
     */
    public ChatsServiceBackend.CreateRoomInfo roomInfo;
    /**
     * Remote URL returned by the uploader, not the local file path; it stays null if no avatar was
     * uploaded, and that null is sent as the request's avatar.
     */
    public String avatarUrl;
    public FileUploader uploader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        statusBarEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_room);
        uploader = new FileUploader();
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.upload_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadAvatar();
            }
        });
        findViewById(R.id.type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CreateRoomActivity.this, SelectRoomTypeActivity.class);
                // Request code 1 is also used for the automatic launch in onCreate, but
                // onActivityResult checks only resultCode, so both launches are handled alike.
                startActivityForResult(i, 1);
            }
        });
        findViewById(R.id.readme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the server info arrives there is no readme URL, so the tap is ignored.
                if (roomInfo != null) {
                    Intent i = new Intent(CreateRoomActivity.this, WebviewActivityPlus.class);
                    i.putExtra("url", roomInfo.readme);
                    startActivity(i);
                }
            }
        });
        ((CheckBox) findViewById(R.id.checkbox_1))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        updateSubmitButton();
                    }
                });
        ((EditText) findViewById(R.id.name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including the setText that loadData does, so the
                // two-character name rule is checked again on each change.
                updateSubmitButton();
            }
        });
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRoom();
            }
        });
        // The info request and the type picker run at the same time; the button stays disabled
        // until both have delivered, whichever finishes last.
        loadData();

        // Ask for the room type right away
        Intent i = new Intent(this, SelectRoomTypeActivity.class);
        startActivityForResult(i, 1);
    }

    public final void loadData() {
        // Any failure, whether a network error, an unsuccessful status or an empty body, shows the
        // same fixed error toast and leaves roomInfo null, so the form cannot be submitted.
        ApiClient.getInstance().create(ChatsServiceBackend.class).getCreateRoomInfo().enqueue(new ApiCallback<ChatsServiceBackend.CreateRoomInfo>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.CreateRoomInfo> call, Throwable t) {
                ToastUtils.show(CreateRoomActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.CreateRoomInfo> call, Response<ChatsServiceBackend.CreateRoomInfo> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.show(CreateRoomActivity.this, "网络异常，请稍后再试");
                    return;
                }
                // roomInfo is assigned before the name is filled in, so the TextWatcher fired by
                // setText already sees the loaded info.
                roomInfo = response.body();
                ((TextView) findViewById(R.id.title)).setText(Strings.nullToEmpty(roomInfo.title));
                ((EditText)findViewById(R.id.name)).setText(Strings.nullToEmpty(roomInfo.name));
                ((TextView)findViewById(R.id.button)).setText(Strings.nullToEmpty(roomInfo.button));
                ImageView avatar = findViewById(R.id.avatar);
                // With no server avatar, the layout's own image is left in place.
                if (!Strings.isNullOrEmpty(roomInfo.avatar)) {
                    ApiClient.getImageLoader().load(roomInfo.avatar).into(avatar);
                }
                updateSubmitButton();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 with data is accepted; a cancelled picker returns 0, so any earlier
        // type and its label stay unchanged.
        if (resultCode ==1 && data != null) {
            typeId = data.getStringExtra("typeId");
            ((TextView) findViewById(R.id.type)).setText(data.getStringExtra("typeName"));
            updateSubmitButton();
        }
    }

    public void uploadAvatar() {
        // Single-image pick with camera allowed, no GIFs or video, and a forced 1:1 crop to
        // 256×256, so the uploaded avatar is always square.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageEngines.get())
                .isWithVideoImage(false)
                .isGif(false)
                .isUseCustomCamera(false)
                .isWeChatStyle(true)
                .isEnableCrop(true)
                .isDragFrame(true)
                .scaleEnabled(true)
                .freeStyleCropEnabled(false)
                .showCropGrid(false)
                .showCropFrame(true)
                .rotateEnabled(false)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .selectionMode(PictureConfig.SINGLE)
                .isPreviewImage(true)
                .isCamera(true)
                .isCompress(true)
                .cutOutQuality(90)
                .minimumCompressSize(100)//小于xxkb 的图片不压缩
                .cropImageWideHigh(256, 256)
                .withAspectRatio(1, 1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // An empty selection uploads nothing.
                        if (result.isEmpty()) {
                            return;
                        }
                        LocalMedia media = result.get(0);
                        String path;
                        // The file is chosen in order of preference: the cropped file, then the
                        // compressed file, then the original. For example, a compressed but
                        // uncropped image uploads its compressed path.
                        if (media.isCut()) {
                            path = media.getCutPath();
                        } else {
                            if (media.isCompressed()) {
                                path = media.getCompressPath();
                            } else {
                                path = media.getPath();
                            }
                        }
                        // The modal loading popup cannot be dismissed by touch or by back, so the
                        // user cannot leave mid-upload; only the upload callback closes it.
                        BasePopupView popup = new XPopup.Builder(CreateRoomActivity.this)
                                .popupAnimation(PopupAnimation.NoAnimation)
                                .dismissOnTouchOutside(false)
                                .hasShadowBg(true)
                                .dismissOnBackPressed(false)
                                .asLoading(null, R.layout.loading)
                                .show();
                        uploader.upload(CreateRoomActivity.this, path, media.getMimeType(), new FileUploader.UploadCallback() {
                            @Override
                            public void onResult(boolean success, String message, String photoUrl) {
                                // Dismissed first on both outcomes so a failure never leaves the
                                // screen blocked.
                                popup.dismiss();
                                if (success) {
                                    avatarUrl = photoUrl;
                                    ImageView avatar = findViewById(R.id.avatar);
                                    // The preview loads the local file rather than the returned
                                    // URL, which avoids downloading the image just uploaded.
                                    File file = new File(path);

                                    ApiClient.getImageLoader().load(file).into(avatar);
                                } else {
                                    // On failure avatarUrl keeps its earlier value, so a previous
                                    // successful upload is still sent.
                                    ToastUtils.show(CreateRoomActivity.this, message);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    // The button is enabled only when the terms are accepted, a type is chosen,
    // the room info is loaded and the name has at least two characters.
    public final void updateSubmitButton() {
        CheckBox c= findViewById(R.id.checkbox_1);
        TextView button = findViewById(R.id.button);
        EditText name = findViewById(R.id.name);

        // Checks run in a fixed order and the first failing one disables the button. For example,
        // with terms accepted, a type chosen, info loaded and the name "A", only the length check
        // fails and the button stays off.
        if (!c.isChecked()) {
            button.setEnabled(false);
            return;
        }
        if (Strings.isNullOrEmpty(typeId)) {
            button.setEnabled(false);
            return;
        }
        if (roomInfo == null) {
            button.setEnabled(false);
            return;
        }
        if (name.getText().length() < 2) {
            button.setEnabled(false);
            return;
        }
        button.setEnabled(true);
    }

    public final void submitRoom() {
        // Disabled at once to block duplicate submissions; every failure branch below turns it
        // back on.
        findViewById(R.id.button).setEnabled(false);
        EditText name = findViewById(R.id.name);
        EditText desc = findViewById(R.id.desc);
        ChatsServiceBackend.CreateRoomReq req = new ChatsServiceBackend.CreateRoomReq();
        req.avatar = avatarUrl;
        req.name = name.getText().toString();
        req.desc = desc.getText().toString();
        req.type = typeId;
        // param0 is taken unchanged from the launching intent and may be null if the caller did
        // not set it.
        req.param0 = getIntent().getStringExtra("param0");
        ApiClient.getInstance().create(ChatsServiceBackend.class).createRoom(req).enqueue(new ApiCallback<ChatsServiceBackend.CreateRoomRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.CreateRoomRes> call, Throwable t) {
                findViewById(R.id.button).setEnabled(true);
                ToastUtils.show(CreateRoomActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.CreateRoomRes> call, Response<ChatsServiceBackend.CreateRoomRes> response) {
                ChatsServiceBackend.CreateRoomRes res = response.body();
                if (!response.isSuccessful() || res == null) {
                    findViewById(R.id.button).setEnabled(true);
                    ToastUtils.show(CreateRoomActivity.this, "网络异常，请稍后再试");
                    return;
                }
                // A well-formed reply with a nonzero error code is a server-side rejection, and
                // its message is shown instead of the generic network text.
                if (res.error != 0) {
                    findViewById(R.id.button).setEnabled(true);
                    ToastUtils.show(CreateRoomActivity.this, Strings.nullToEmpty(res.message));
                    return;
                }

                // The screen closes before the event is posted, so whatever handles the navigation
                // opens the room without this form left underneath.
                finish();
                EventBus.getDefault().post(new GotoPageEvent("chat", res.roomType,
                        res.roomId));
            }
        });
    }
}
