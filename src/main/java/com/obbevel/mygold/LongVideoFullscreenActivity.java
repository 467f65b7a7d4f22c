package com.obbevel.mygold;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.ui.LongVideoView;

/**
 * Plays one video full screen with its comments: "info" is the FeedVideoItem as JSON, "pos" the
 * start position; a chat video also brings "roomType", "roomId", "msgId", "msgUid" and "roomInfo".
 * The result (request 7001 in the chat room) carries the position reached and the message, so
 * the room can show its video-stop ad.
 */
public class LongVideoFullscreenActivity extends BaseActivity {
    public LongVideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        statusBarEnabled = false;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        FeedVideoItem item = new Gson().fromJson(intent.getStringExtra("info"), FeedVideoItem.class);
        String roomInfo = intent.getStringExtra("roomInfo");
        ChatsServiceBackend.GetInfoRes info = Strings.isNullOrEmpty(roomInfo) ? null : new Gson().fromJson(roomInfo, ChatsServiceBackend.GetInfoRes.class);

        videoView = new LongVideoView(this, intent.getStringExtra("roomType"), intent.getStringExtra("roomId"), String.valueOf(intent.getIntExtra("msgId", 0)), info);
        setContentView(videoView);
        videoView.setGoBackCallback(this::onBackPressed);
        videoView.bindFeedItem(item, intent.getIntExtra("pos", 0));
        videoView.startPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView.isVideoPlaying()) {
            videoView.pausePlayback(false);
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("pos", videoView.getVideoPosition());
        data.putExtra("isAdShow", false);
        data.putExtra("msgId", String.valueOf(getIntent().getIntExtra("msgId", 0)));
        data.putExtra("msgUid", getIntent().getStringExtra("msgUid"));
        data.putExtra("adPos", "1");
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        videoView.release();
        super.onDestroy();
    }
}
