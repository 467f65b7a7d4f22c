/*
 * Shows one user's profile, looked up by the uid passed in the intent, and offers actions on it:
 * full-screen avatar preview, copying the uid, opening a chat, and deleting the contact. The
 * profile is fetched again on every onResume unless skipNextReload is set, and a failed fetch
 * closes the screen. friendInfo holds the latest response; the avatar preview uses it and it
 * controls whether the delete button is shown. Deleting asks for confirmation first and closes the
 * screen once the server accepts.
 */
package com.obbevel.mygold.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.utils.WindowUtil;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ImageEngines;
import com.obbevel.mygold.utils.ToastUtils;

import com.google.common.base.Strings;
import com.kongzue.dialog.v3.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class FriendInfoActivity extends BaseActivity {
    public String friendUid;
    /**
     * When true, the next onResume skips the fetch once and resets the flag, so only a single
     * reload is suppressed.
     */
    public boolean skipNextReload;
    /**
     * Set when this screen was opened from a chat, so the chat button can return to that chat
     * instead of opening a new one.
     */
    public boolean openFromChat;
    public ChatsServiceBackend.GetFriendInfoRes friendInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        statusBarEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info);
        WindowUtil.prepareWindow(this);
        friendUid = getIntent().getStringExtra("uid");
        openFromChat = getIntent().getBooleanExtra("openFromChat", false);
        findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the profile loads, or when it has no avatar, the tap does nothing.
                if (friendInfo != null && !Strings.isNullOrEmpty(friendInfo.avatar)) {
                    List<LocalMedia> selectList = new ArrayList<>();
                    // A one-item list holding only the remote avatar URL, which is previewed at
                    // index 0.
                    selectList.add(new LocalMedia(friendInfo.avatar, 0, false,
                            0, 0, 0));

                    PictureSelector.create(FriendInfoActivity.this)
                            .themeStyle(R.style.picture_WeChat_style)
                            .isGif(true)
                            .isNotPreviewDownload(true)
                            .imageEngine(ImageEngines.get())
                            .openExternalPreview(0, selectList);
                }
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("back", "ButtonClick", null);
                finish();
            }
        });
        findViewById(R.id.chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing goes back to the chat already open underneath rather than stacking a
                // second one.
                if (openFromChat) {
                    finish();
                    return;
                }

                EventBus.getDefault().post(new GotoPageEvent("chat",  "user",
                        friendUid));
            }
        });
        ((TextView)findViewById(R.id.number)).setText(friendUid);
        findViewById(R.id.number_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("copy", "ButtonClick", null);
                if (!Strings.isNullOrEmpty(friendUid)) {
                    try {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The uid serves as both the clip label and the copied text.
                        cm.setPrimaryClip(ClipData.newPlainText(friendUid,
                                friendUid));
                        ToastUtils.show(FriendInfoActivity.this, "已复制到剪切板");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion only happens after the user confirms; cancelling does nothing.
                MessageDialog.show(FriendInfoActivity.this, "删除联系人",
                        "删除后无法再收到对方的消息，同时将删除聊天记录",
                        "确定" + "删除联系人", "取消")
                        .setOnOkButtonClickListener((baseDialog, v1) -> {
                            deleteFriend();
                            return false;
                        })
                        .setOnCancelButtonClickListener((baseDialog, v1) -> false)
                        .setButtonPositiveTextInfo(new com.kongzue.dialog.util.TextInfo().setBold(false)
                                .setFontColor(getResources().getColor(R.color.main_color)))
                        .setButtonTextInfo(new com.kongzue.dialog.util.TextInfo().setBold(false)
                                .setFontColor(Color.rgb(128, 128, 128)));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning early also leaves the currently displayed profile in place.
        if (skipNextReload) {
            skipNextReload = false;
            return;
        }

        loadFriendInfo();
    }

    public final void deleteFriend() {
        ApiClient.getInstance().create(ChatsServiceBackend.class).deleteFriend(friendUid).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                ToastUtils.show(FriendInfoActivity.this, "网络异常请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.show(FriendInfoActivity.this, "网络异常请稍后再试");
                    return;
                }
                // Only error 0 counts as success and closes the screen; any other code shows the
                // server's message and leaves the screen open.
                if (response.body().error == 0) {
                    finish();
                } else {
                    ToastUtils.show(FriendInfoActivity.this, response.body().message);
                }
            }
        });
    }

    public final void loadFriendInfo() {
        ApiClient.getInstance().create(ChatsServiceBackend.class).getFriendInfo(friendUid).enqueue(new ApiCallback<ChatsServiceBackend.GetFriendInfoRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetFriendInfoRes> call, Throwable t) {
                // Without profile data the screen has nothing to show, so every failure path
                // closes it.
                ToastUtils.show(FriendInfoActivity.this, "网络异常,请稍后再试");
                finish();
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetFriendInfoRes> call, Response<ChatsServiceBackend.GetFriendInfoRes> response) {
                // Assigned before the check, so a failed response also clears any previously
                // loaded data just before the screen closes.
                friendInfo = response.body();
                if (!response.isSuccessful() || friendInfo == null) {
                    ToastUtils.show(FriendInfoActivity.this, "网络异常,请稍后再试");
                    finish();
                    return;
                }
                ChatsServiceBackend.GetFriendInfoRes res = friendInfo;
                ((TextView)findViewById(R.id.name)).setText(Strings.nullToEmpty(res.name));
                ImageView avatar = findViewById(R.id.avatar);
                // With no avatar URL, the image view keeps whatever it showed before.
                if (!Strings.isNullOrEmpty(res.avatar)) {
                    ApiClient.getImageLoader().load(res.avatar).into(avatar);
                }
                // The delete action is offered only when the server reports the user is already a
                // contact.
                if (res.isFriend) {
                    findViewById(R.id.delete).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.delete).setVisibility(View.GONE);
                }
            }
        })
        ;
    }
}
