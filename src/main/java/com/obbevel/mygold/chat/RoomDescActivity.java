/*
 * Shows a chat room's description and lets the room owner edit and save it. On create it reads the
 * room id and type from the intent and fetches the room info. The response fills the edit box and
 * enables editing and the save button only when the server reports the caller as owner. Any text
 * change sets a flag, so that going back as owner with unsaved edits offers a bottom menu to save
 * or discard. Saving sends the whole text as an update request, and only a zero error code closes
 * the screen with result code 2.
 */
package com.obbevel.mygold.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import com.google.common.base.Strings;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;

public class RoomDescActivity extends BaseActivity {
    private String roomType;
    private String roomId;
    private EditText descEdit;
    /**
     * Set by the text watcher on every change, including the programmatic fill in loadRoomInfo,
     * which is why that callback clears it again.
     */
    private boolean edited;
    /**
     * Only ever set to true, and only by the load response, so a back press before loading
     * finishes never prompts.
     */
    private boolean owner;
    private TextView saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        statusBarEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_desc);
        roomId = getIntent().getStringExtra("id");
        roomType = getIntent().getStringExtra("type");

        descEdit = findViewById(R.id.desc);

        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for any change, typed or set in code.
                edited = true;
            }

        });

        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 collectAndUpdate();
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("back", "ButtonClick", null);
                // Both flags are needed: a non-owner's box is disabled, and an owner who has not
                // typed anything has nothing to lose.
                if (edited && owner) {
                    CharSequence[] operations = new CharSequence[]{"保存修改", Html.fromHtml("<font color='#ff9900'>不保存</font>")};
                    BottomMenu.show(RoomDescActivity.this, operations, new OnMenuItemClickListener() {
                        @Override
                        public void onClick(String target, int index) {
                            // The choice is matched by label, so any entry other than "保存修改" (the
                            // second, "不保存") closes without saving.
                            if ("保存修改".equals(target)) {
                                collectAndUpdate();
                            } else {
                                finish();
                            }
                        }
                    });
                } else {
                    finish();
                }
            }
        });
        loadRoomInfo();
    }

    @Override
    public void onStop(){
        super.onStop();
        // Hides the soft keyboard from this window's token when the activity stops;
        // getSystemService may return null, hence the check.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void collectAndUpdate(){
        ChatsServiceBackend.UpdateRoomReq req = new ChatsServiceBackend.UpdateRoomReq();
        req.roomId = roomId;
        req.roomType = roomType;
        // The full text is sent as typed, with no trimming, so an empty box sends an empty
        // description.
        req.desc = descEdit.getText().toString();
        sendUpdateRoom(req);
    }

    private void loadRoomInfo() {
        ApiClient.getInstance().create(ChatsServiceBackend.class).getRoomInfo(roomType, roomId, true).enqueue(new ApiCallback<ChatsServiceBackend.GetInfoRes>(this) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.GetInfoRes> call, Response<ChatsServiceBackend.GetInfoRes> response) {
                ChatsServiceBackend.GetInfoRes res = response.body();
                if (response.isSuccessful() && res != null) {
                    // A null description shows as an empty box; this setText also fires the
                    // watcher, so the flag is reset on the next line.
                    descEdit.setText(Strings.nullToEmpty(res.desc));
                    edited =  false;
                    // The owner flag from the server decides whether the box is editable and the
                    // save button is visible.
                    if (res.owner) {
                        owner = true;
                        descEdit.setEnabled(true);
                        saveButton.setVisibility(View.VISIBLE);
                    } else {
                        descEdit.setEnabled(false);
                        saveButton.setVisibility(View.GONE);
                    }
                } else {
                    // With no room info there is nothing to show, so any failed load closes the
                    // screen.
                    ToastUtils.show(RoomDescActivity.this, "网络异常,请稍后再试");
                    finish();
                }
            }
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetInfoRes> call, Throwable t) {
                ToastUtils.show(RoomDescActivity.this, "网络异常,请稍后再试");
                finish();
            }
        });
    }

    private void sendUpdateRoom(ChatsServiceBackend.UpdateRoomReq req) {
        ApiClient.getInstance().create(ChatsServiceBackend.class).updateRoom(req).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(this) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Only error 0 counts as saved; a non-zero error shows the server's message
                    // and keeps the screen open with the text intact for another try.
                    if (response.body().error == 0) {
                        setResult(2);
                        finish();
                    } else {
                        ToastUtils.show(RoomDescActivity.this, response.body().message);
                    }
                } else {
                    ToastUtils.show(RoomDescActivity.this, "网络异常请稍后再试");
                }
            }
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                // A transport failure also leaves the screen open so the edit is not lost.
                ToastUtils.show(RoomDescActivity.this, "网络异常,请稍后再试");
            }
        });
    }

}
