/*
 * Collects an amount, a count and a message for a red packet in a chat room and submits them. Each
 * of three text watchers copies its field into the matching string field and calls
 * refreshSendButton, and the amount watcher first clamps its text. refreshSendButton enables
 * sending only for a positive amount and count. requestSendRedpacket sends these values together
 * with the room type and id from the intent and the order id created at startup. State 0 closes
 * the screen; any other reply shows an error toast.
 */
package com.obbevel.mygold.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.SendRedpacketReq;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.SendRedpacketRes;

import com.google.common.base.Strings;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

public class SendRedpacketActivity extends BaseActivity {

    /**
     * The room this packet goes to, read from the roomType and roomId intent extras.
     */
    public String roomType;
    public String roomId;

  /**
   * The latest text of each input as copied by its watcher; each stays null until its field is
   * first edited.
   */
  public String amount;
  public String count;
  public String message;
  /**
   * Created once per screen, so every send from this screen carries the same order id.
   */
  public String orderId;
  public View sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_packet);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The first 16 characters of a random UUID string in its standard 8-4-4-4-12 form: eight
        // hex digits, a hyphen, four hex digits, a hyphen and two more hex digits.
        orderId = UUID.randomUUID().toString().substring(0, 16);
        roomType = getIntent().getStringExtra("roomType");
        roomId = getIntent().getStringExtra("roomId");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("click", "close", null);
                finish();
            }
        });
        EditText amountText = findViewById(R.id.amount);
        EditText messageText = findViewById(R.id.message);
        EditText countText = findViewById(R.id.count);
        sendButton = findViewById(R.id.send);
        TextView total = findViewById(R.id.total);

        amountText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Limit the amount to 100 with at most two decimal places
                String textString = s.toString();
                if (!Strings.isNullOrEmpty(textString)) {
                    // Examples: "150" becomes "100", "100.5" becomes "100", and "12.345" becomes
                    // "12.34". "012.345" becomes "12.34" because the integer part is rebuilt from
                    // its parsed value. ".5" and "abc" fail to parse and clear the field. "100."
                    // keeps its dot because split drops trailing empty strings, leaving only one
                    // part.
                    String [] parts = textString.split("\\.");
                    try {
                        int intValue = Integer.parseInt(parts[0]);
                        if (intValue > 100) {
                            // Each replace fires this watcher again. The replaced text passes the
                            // checks unchanged, so the recursion stops after one extra call.
                            s.replace(0, s.length(), "100");
                        } else if (parts.length > 1) {
                            if (intValue >= 100) {
                                if (parts[1].length() > 0) {
                                    s.replace(0, s.length(), "100");
                                }
                            } else if (parts[1].length() > 2) {
                                String newValue = intValue + "." + parts[1].substring(0, 2);
                                s.replace(0, s.length(), newValue);
                            }
                        }
                    } catch (Exception e) {
                        s.replace(0, s.length(), "");
                    }
                }
              amount = s.toString();
                // The total label shows the amount text after clamping.
                total.setText(Strings.nullToEmpty(amount));
                refreshSendButton();
            }
        });
        countText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count is not checked here; refreshSendButton validates it.
                count = s.toString();
                refreshSendButton();
            }
        });
        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
              message = s.toString();
              refreshSendButton();
            }
        });

        // View.findViewById checks the view itself first, so this returns sendButton.
        sendButton.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSendRedpacket();
            }
        });
    }

    /**
     * Sends the current field values as strings, with no parsing here.
     */
    public final void requestSendRedpacket() {
        SendRedpacketReq request = new SendRedpacketReq();
        request.roomType = roomType;
        request.roomId = roomId;
        request.amount = amount;
        request.count = count;
        request.message =  message;
        request.orderId = orderId;
        Call<SendRedpacketRes> call = ApiClient.getInstance().create(ChatsServiceBackend.class).sendRedpacket(request);
        call.enqueue(new ApiCallback<SendRedpacketRes>(this) {
            @Override
            public void onFailure(Call<SendRedpacketRes> call, Throwable t) {
                ToastUtils.show(SendRedpacketActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<SendRedpacketRes> call, Response<SendRedpacketRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // State 0 means success and closes the screen. Otherwise the server's message,
                    // or a fallback showing the state code, is displayed and the user can send
                    // again.
                    if (response.body().state == 0) {
                        finish();
                    } else {
                        if (!Strings.isNullOrEmpty(response.body().message)) {
                            ToastUtils.show(SendRedpacketActivity.this, response.body().message);
                        } else {
                            ToastUtils.show(SendRedpacketActivity.this, "未知错误，代码：" + response.body().state);
                        }
                    }
                } else {
                    ToastUtils.show(SendRedpacketActivity.this, "网络异常，请稍后再试");
                }
            }
        });
    }

  /**
   * Enables sending only when amount and count are both non-empty and parse to numbers above zero;
   * the message may be empty. For example, amount "0.5" with count "3" enables it, while count "0"
   * disables it.
   */
  public final void refreshSendButton() {
      if (Strings.isNullOrEmpty(amount) || Strings.isNullOrEmpty(count)) {
        sendButton.setEnabled(false);
        return;
      }
      try {
          if (Float.valueOf(amount) <= 0) {
              sendButton.setEnabled(false);
              return;
          }
          if (Float.valueOf(count) <= 0) {
              sendButton.setEnabled(false);
              return;
          }
      } catch (Exception ignored) {
          return;
      }
    sendButton.setEnabled(true);
  }
}
