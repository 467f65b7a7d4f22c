/*
 * Room settings screen. onCreate wires the member, description and delete actions, reads the saved
 * mute state, then calls loadRoomInfo(). loadRoomInfo() fills the views from getRoomInfo and runs
 * again when RoomDescActivity reports a saved description. The mute switch writes its value
 * locally first and then sends it to the server. The delete action asks for confirmation, calls
 * deleteRoom(), and on status 0 finishes with RESULT_OK.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.common.base.Strings;
import com.kongzue.dialog.v3.MessageDialog;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;
import com.tencent.mmkv.MMKV;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Settings of a chat room (extras "type" and "id"): its info, members, description, mute switch
 * and, for the owner, dissolving it. Muting is kept under "rooom_silent:" plus the room id, where
 * the chat list and the room read it, and is also sent to the server.
 */
public class RoomSettingActivity extends BaseActivity {
    private String roomType;
    private String roomId;
    private SwitchCompat silentSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_room_setting);
        roomType = getIntent().getStringExtra("type");
        roomId = getIntent().getStringExtra("id");

        findViewById(R.id.back_btn).setOnClickListener(v -> {
            report("back", "ButtonClick", null);
            finish();
        });
        findViewById(R.id.members_row).setOnClickListener(v -> {
            Intent intent = new Intent(this, RoomMembersActivity.class);
            intent.putExtra("type", roomType);
            intent.putExtra("id", roomId);
            startActivity(intent);
        });
        findViewById(R.id.desc_row).setOnClickListener(v -> {
            Intent intent = new Intent(this, RoomDescActivity.class);
            intent.putExtra("type", roomType);
            intent.putExtra("id", roomId);
            // Request code 1 is not checked on return; only the result code decides whether to
            // reload.
            startActivityForResult(intent, 1);
        });

        silentSwitch = findViewById(R.id.silent);
        // The saved state is set before the listener is attached, so this initial setChecked does
        // not call setSilent.
        silentSwitch.setChecked(MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("rooom_silent:" + roomId, false));
        silentSwitch.setOnCheckedChangeListener((b, checked) -> setSilent(checked));

        findViewById(R.id.delete).setOnClickListener(v ->
                MessageDialog.show(this, "解散群聊", "解散后群成员和聊天记录将被删除，且无法恢复", "确认解散", "取消")
                        .setOnOkButtonClickListener((d, b) -> {
                            deleteRoom();
                            return false;
                        }));
        loadRoomInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RoomDescActivity returns 2 after a saved description.
        if (resultCode == 2) {
            // Reloads so the new description shows here.
            loadRoomInfo();
        }
    }

    private void loadRoomInfo() {
        ApiClient.getInstance().create(ChatsServiceBackend.class).getRoomInfo(roomType, roomId, true).enqueue(new ApiCallback<ChatsServiceBackend.GetInfoRes>(this) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.GetInfoRes> call, Response<ChatsServiceBackend.GetInfoRes> response) {
                ChatsServiceBackend.GetInfoRes res = response.body();
                // A failed or empty reply leaves the views as they were and only shows a toast.
                if (!response.isSuccessful() || res == null) {
                    ToastUtils.show(RoomSettingActivity.this, "网络异常,请稍后再试");
                    return;
                }
                ((TextView) findViewById(R.id.name)).setText(Html.fromHtml(Strings.nullToEmpty(res.name)));
                ((TextView) findViewById(R.id.room_id)).setText("ID: " + Strings.nullToEmpty(res.id));
                ((TextView) findViewById(R.id.members)).setText(res.members + "/" + res.maxMembers);
                ((TextView) findViewById(R.id.desc)).setText(Html.fromHtml(Strings.nullToEmpty(res.desc)));
                if (!Strings.isNullOrEmpty(res.avatar)) {
                    ApiClient.getImageLoader().load(res.avatar).into((ImageView) findViewById(R.id.avatar));
                }
                // Private chats have neither members nor a description to edit.
                int roomRows = "user".equals(res.type) ? View.GONE : View.VISIBLE;
                findViewById(R.id.members_row).setVisibility(roomRows);
                findViewById(R.id.desc_row).setVisibility(roomRows);
                // Only the owner sees the delete action.
                findViewById(R.id.delete).setVisibility(res.owner ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.GetInfoRes> call, Throwable t) {
                ToastUtils.show(RoomSettingActivity.this, "网络异常,请稍后再试");
            }
        });
    }

    private void setSilent(boolean silent) {
        report("silent", silent ? "on" : "off", null);
        // The local value is committed before the request, so the list and the room see the new
        // mute state whatever the server answers.
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("rooom_silent:" + roomId, silent).commit();
        // Both callbacks are empty: the server's answer is neither shown nor used to roll back the
        // local value.
        ApiClient.getInstance().create(ChatsServiceBackend.class).keepSilent(roomType, roomId, silent).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    private void deleteRoom() {
        ChatsServiceBackend.DeleteRoomReq req = new ChatsServiceBackend.DeleteRoomReq();
        req.roomType = roomType;
        req.roomId = roomId;
        ApiClient.getInstance().create(ChatsServiceBackend.class).deleteRoom(req).enqueue(new ApiCallback<ChatsServiceBackend.DeleteRoomRes>(this) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.DeleteRoomRes> call, Response<ChatsServiceBackend.DeleteRoomRes> response) {
                ChatsServiceBackend.DeleteRoomRes res = response.body();
                if (!response.isSuccessful() || res == null) {
                    ToastUtils.show(RoomSettingActivity.this, "网络异常,请稍后再试");
                    return;
                }
                // The server's message is shown whatever the status; only status 0 closes the
                // screen.
                ToastUtils.show(RoomSettingActivity.this, res.message);
                if (res.status == 0) {
                    // RESULT_OK tells the opening screen that the room was dissolved.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.DeleteRoomRes> call, Throwable t) {
                ToastUtils.show(RoomSettingActivity.this, "网络异常,请稍后再试");
            }
        });
    }
}
