/*
 * Provides a comment panel for a chat room: a scrolling list with a full-height filler header, a
 * summary row for the room's author, the comments themselves, and an input bar for text, emoji or
 * recorded voice. setRoomInfo supplies the room and starts a first-page load; loadComments pages
 * older comments into messageList, and appendMessages rebuilds the adapter data from it. Every
 * post (text, emoji, voice, like, unlike) goes through postComment, and voice is uploaded first
 * through uploadAndPost. Each of these callbacks reloads the first page; voice does so only on
 * success. A parent layout calls computeHeightForInput with the visible height, which resizes the
 * filler and the list, decides whether the input box shows, and returns where the comment area
 * begins.
 */
package com.obbevel.mygold.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.collect.ImmutableMap;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.Reporter;

import com.google.common.base.Strings;
import com.lqr.audio.AudioRecordManager;
import com.lqr.audio.IAudioRecordListener;
import app.common.core.widget.ToastView;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.common.ScreenUtils;
import com.obbevel.mygold.utils.ToastUtils;
import app.shared.core.util.EmojiUtils;
import com.obbevel.mygold.utils.ApiClient;
import app.redpacket.AdRecordUtils;
import app.redpacket.FileUploader;
import app.redpacket.VoicePlayEvent;
import app.redpacket.SoundPlayer;
import app.redpacket.VoicePlayer;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Comment panel built from R.layout.chat_comments_view. Most state is kept in public fields that
 * the adapter, the listeners and the recording callbacks read and write on the UI thread.
 */
public class CommentsView extends FrameLayout {
    public EditText inputText;
    public FileUploader commentSender;
    public RecyclerView emojiList;
    public RecyclerView commentsList;
    public View emojiBox;
    public View inputBox;
    /**
     * Latest vertical scroll delta from the list's scroll listener. computeHeightForInput reads it
     * and resets it to zero, so each delta is acted on once.
     */
    public int scrollOffset;
    public ChatRoomActivity.EmojisQuickAdapter emojisAdapter;
    public LinearLayoutManager layoutManager;
    /**
     * Read only by computeHeightForInput, where it combines with a downward scroll to bring a
     * hidden input box back.
     */
    public boolean wasScrolled = false;
    /**
     * True until the first computeHeightForInput after loading, which scrolls the list once by
     * 150dp minus the title band and then clears it.
     */
    public boolean pendingInitialScroll = true;
    public View sendButton;
    /**
     * Inflates the layout and wires every listener. The constructors call it, so all view fields
     * are set before any other method runs.
     */
    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_comments_view,
                this, true);
        commentSender = new FileUploader();
        commentsList = findViewById(R.id.comments);
        // Each scroll records dy and asks the parent for a fresh layout, so the height logic can
        // react to the scroll direction.
        commentsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset = dy;
                getParent().requestLayout();
            }
        });
        layoutManager = new LinearLayoutManager(getContext());
        // 设置布局管理器
        commentsList.setLayoutManager(layoutManager);

        // The data list always starts with headMessage, a blank message whose object identity
        // marks the author summary row in QuickAdapter.
        List<ChatsServiceBackend.Message> comments = new LinkedList<ChatsServiceBackend.Message>();
        headMessage = new ChatsServiceBackend.Message();
        comments.add(headMessage);

        commentAdapter = new QuickAdapter(comments);
        // Reaching the end of the list asks for older comments with loadComments(true). Pulling
        // for newer ones at the top is turned off.
        commentAdapter.setEnableLoadMore(true);
        commentAdapter.setUpFetchEnable(false);
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadComments(true);
            }
        });
        commentAdapter.bindToRecyclerView(commentsList);

        // Filler header placed above the summary row. It starts as tall as the longer screen side,
        // so it fills the screen in either orientation, until computeHeightForInput resizes it.
        backgroundLayout = new FrameLayout(getContext());
        int maxH = Math.max(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()));
        backgroundLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxH));

        commentAdapter.addHeaderView(backgroundLayout);

        // Fixed 114dp white footer, so the last comment can scroll clear of the input bar.
        FrameLayout footer = new FrameLayout(getContext());
        footer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(getContext(), 114)));
        footer.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        commentAdapter.addFooterView(footer);
        // Long-pressing a row copies the text of its R.id.text view to the clipboard and shows a
        // toast. Rows without that view still return true, so the long press is consumed with no
        // effect.
        commentAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                {
                        TextView tv = view.findViewById(R.id.text);
                        if (tv == null) return true;
                        try {
                            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText(tv.getText(), tv.getText());
                            cm.setPrimaryClip(clipData);
                            ToastView.show(getContext(), tv, "已复制", 0, 0);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    return true;
                }
            }
        });

        // A tap on a voice entry first posts a VoicePlayEvent on the default EventBus, then plays
        // it. The dialog ad is passed only when the entry sets showAd and room info has been
        // supplied. When that ad closes, AdRecordUtils is refreshed.
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            private void onVoiceAdClosed(int times) {
                AdRecordUtils.refresh((Activity) getContext());
            }

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChatsServiceBackend.Message entry = (ChatsServiceBackend.Message) adapter.getItem(position);
                if (entry != null) {
                    // The tap handler checks the entry's action field, while the adapter picks the
                    // row layout from type.
                    if ("voice".equals(entry.action)) {
                        EventBus.getDefault().post(new VoicePlayEvent());
                        VoicePlayer.play((AppCompatActivity) getContext(),
                                entry,
                                (entry.showAd && infoRes != null) ? infoRes.voiceDlgAd : null,
                                idx -> onVoiceAdClosed(idx),
                                false);
                    }
                }
            }
        });
        inputText = findViewById(R.id.text_input);
        emojiList = findViewById(R.id.emojis);
        emojiBox = findViewById(R.id.emoji_box);
        inputBox = findViewById(R.id.input_box);
        emojisAdapter = new ChatRoomActivity.EmojisQuickAdapter();

        // Emoji grid has seven columns.
        emojiList.setLayoutManager(new GridLayoutManager(getContext(), 7));

        emojisAdapter.setEnableLoadMore(false);
        emojisAdapter.setUpFetchEnable(true);
        emojisAdapter.bindToRecyclerView(emojiList);

        // Toggles the emoji panel. It takes focus when shown so that the focus listener below can
        // hide it once focus moves away.
        findViewById(R.id.emoji_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("emoji", "ButtonClick", null);
                if (emojiBox.getVisibility() == VISIBLE) {
                    emojiBox.setVisibility(GONE);
                } else {
                    emojiBox.setVisibility(VISIBLE);
                    emojiBox.requestFocus();
                }
            }
        });


        // Hides the soft keyboard whenever the text field loses focus.
        inputText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm =
                            (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        // The emoji panel closes itself as soon as it loses focus.
        emojiBox.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    emojiBox.setVisibility(GONE);
                }
            }
        });

        // Switches between voice and text input. Entering voice mode calls startRecording at once,
        // which asks for the microphone permission and installs the recording listener before the
        // first press.
        findViewById(R.id.microphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("microphone", "ButtonClick", null);
                voiceMode = !voiceMode;
                if (voiceMode) {
                    startRecording();
                }
                findViewById(R.id.microphone_img).setSelected(voiceMode);
                findViewById(R.id.voice_input).setVisibility(voiceMode ? VISIBLE : GONE);
                findViewById(R.id.text_input).setVisibility(voiceMode ? GONE : VISIBLE);
            }

        });

        inputText.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send visibility uses the same Strings.isNullOrEmpty test as the send click, so the button is
                // hidden exactly when a click would send nothing.
                if (Strings.isNullOrEmpty(s.toString()))
                    findViewById(R.id.send).setVisibility(GONE);
                else
                    findViewById(R.id.send).setVisibility(VISIBLE);
            }
        });

        // Send posts the field's text, hides the keyboard, and disables input until the server
        // replies (see sendTextAndClear). A user who is not logged in is sent to onLoginRequired
        // instead.
        sendButton = findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("send", "ButtonClick", null);
                if (!AppServer.hasBaseLogged()) {
                    onLoginRequired();
                    return;
                }

                String text = inputText.getText().toString();
                if (!Strings.isNullOrEmpty(text)) {
                    InputMethodManager imm =
                            (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    sendTextAndClear(text);
                }
            }
        });


        // Press-and-hold recording. Down starts it, moving updates the cancel state, up stops it
        // so that onFinish can send the file, and cancel discards it.
        Button voiceBtn = findViewById(R.id.voice_input);
        voiceBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Sound is silenced only when recording set-up succeeded. ACTION_UP and
                        // ACTION_CANCEL always unsilence.
                        if (startRecording()) {
                            SoundPlayer.silence();
                            AudioRecordManager.getInstance(getContext()).startRecord();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moving outside the zone tested by isTouchOutside switches AudioRecordManager to a
                        // different call than moving inside it.
                        if (isTouchOutside(v, event))
                            AudioRecordManager.getInstance(getContext()).willCancelRecord();
                        else
                            AudioRecordManager.getInstance(getContext()).continueRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        SoundPlayer.unsilence();
                        AudioRecordManager.getInstance(getContext()).stopRecord();
                        AudioRecordManager.getInstance(getContext()).destroyRecord();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A parent took the gesture over: the recording is dropped, not sent.
                        SoundPlayer.unsilence();
                        AudioRecordManager.getInstance(getContext()).destroyRecord();
                        break;
                }
                // Returning false leaves the event to the button's own handling as well.
                return false;
            }
        });
        // Tapping an emoji sends it at once as a text comment. It does not go into the input
        // field, and the panel then closes.
        emojisAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (!AppServer.hasBaseLogged()) {
                    onLoginRequired();
                    return;
                }
                String text = (String) adapter.getItem(position);

                report(text + "", "onItemClickEmoji", null);
                sendText(text);
                emojiBox.setVisibility(GONE);
            }
        });
    }

    /**
     * Prepares AudioRecordManager and returns whether a recording may start. It returns false if
     * the save folder or settings throw, or if RECORD_AUDIO is not yet granted on API 23 and up,
     * in which case it requests the permission with request code 0. The listener is installed only
     * on the first successful call; later calls return true straight away.
     */
    public final boolean startRecording() {
        try {
            AudioRecordManager.getInstance(getContext()).setMaxVoiceDuration(120);
            // Recordings go to a MYCHAT_AUDIO folder under the app's external files directory,
            // created on demand.
            File cacheFile = new File(getContext().getExternalFilesDir(null), "MYCHAT_AUDIO");
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            AudioRecordManager.getInstance(getContext()).setAudioSavePath(cacheFile.getAbsolutePath());
        } catch (Exception e) {
            ToastUtils.show(getContext(), "启动录音失败");
            return false;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            if (getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ((Activity) getContext()).requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                return false;
            }
        }

        // Because recordingStarted is never cleared here, the listener below is registered only
        // once for the life of this view.
        if (recordingStarted) {
            return true;
        }

        recordingStarted = true;

        // stateImage, stateText, timerView and popup are set together in initTipView() and cleared
        // together in destroyTipView(). A null check on one of them stands for all four.
        AudioRecordManager.getInstance(getContext()).setAudioRecordListener(new IAudioRecordListener() {

            public TextView timerView;
            public TextView stateText;
            public ImageView stateImage;
            public PopupWindow popup;

            @Override
            public void setRecordingTipView() {
                if (stateImage != null) {
                    stateImage.setVisibility(View.VISIBLE);
                    stateImage.setImageResource(R.mipmap.ic_volume_1);

                    stateText.setVisibility(View.VISIBLE);
                    stateText.setText("手指上滑，取消发送");
                    stateText.setBackgroundResource(R.drawable.bg_voice_popup);
                }

                if (timerView != null) {
                    timerView.setVisibility(View.GONE);
                }
            }

            // Countdown tip: hides the volume image and shows the time left as plain digits in the
            // timer view.
            @Override
            public void setTimeoutTipView(int time) {
                if (popup != null) {
                    stateImage.setVisibility(View.GONE);

                    stateText.setVisibility(View.VISIBLE);
                    stateText.setText("手指上滑，取消发送");
                    stateText.setBackgroundResource(R.drawable.bg_voice_popup);
                    timerView.setText(String.format("%s", time));
                    timerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void setAudioShortTipView() {
                if (stateImage != null) {
                    stateImage.setImageResource(R.mipmap.ic_volume_wraning);
                    stateText.setText("录音时间太短");
                }
            }

            @Override
            public void setCancelTipView() {
                if (timerView != null) {
                    timerView.setVisibility(View.GONE);
                }

                if (stateImage != null) {
                    stateImage.setVisibility(View.VISIBLE);
                    stateImage.setImageResource(R.mipmap.ic_volume_cancel);

                    stateText.setVisibility(View.VISIBLE);
                    stateText.setText("松开手指，取消发送");
                    stateText.setBackgroundResource(R.drawable.corner_voice_style);
                }
            }

            @Override
            public void initTipView() {
                // The popup is skipped if the view is detached or the activity is finishing or
                // destroyed, because showAtLocation needs a live window. The other tip methods
                // then see null fields and do nothing.
                if (!isAttachedToWindow()) return;
                if (((Activity) getContext()).isFinishing() || ((Activity) getContext()).isDestroyed()) return;

                View v = View.inflate(getContext(), R.layout.popup_audio_wi_vo, null);
                stateImage = v.findViewById(R.id.rc_audio_state_image);
                stateText = v.findViewById(R.id.rc_audio_state_text);
                timerView = v.findViewById(R.id.rc_audio_timer);
                // Full-screen overlay centred on this view. Because it is set not touchable, the
                // finger's events keep reaching the voice button underneath.
                popup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popup.showAtLocation(CommentsView.this, Gravity.CENTER, 0, 0);
                popup.setFocusable(true);
                popup.setOutsideTouchable(false);
                popup.setTouchable(false);
            }

            @Override
            public void destroyTipView() {
                if (popup != null) {
                    popup.dismiss();
                    popup = null;
                    stateImage = null;
                    stateText = null;
                    timerView = null;
                }
            }

            @Override
            public void setTooQuietTipView() {
                if (stateImage != null) {
                    stateImage.setImageResource(R.mipmap.ic_volume_wraning);
                    stateText.setText("声音太轻了");
                }
            }

            @Override
            public void onAudioDBChanged(int amp) {
                if (stateImage == null) return;
                // Integer division buckets the level in steps of five: 0–4 shows ic_volume_1, 12
                // gives 12/5 = 2 and shows ic_volume_3, and 35 or more falls to the default
                // ic_volume_8. A level of -5 gives -1 and also hits the default.
                switch (amp / 5) {
                    case 0:
                        stateImage.setImageResource(R.mipmap.ic_volume_1);
                        break;
                    case 1:
                        stateImage.setImageResource(R.mipmap.ic_volume_2);
                        break;
                    case 2:
                        stateImage.setImageResource(R.mipmap.ic_volume_3);
                        break;
                    case 3:
                        stateImage.setImageResource(R.mipmap.ic_volume_4);
                        break;
                    case 4:
                        stateImage.setImageResource(R.mipmap.ic_volume_5);
                        break;
                    case 5:
                        stateImage.setImageResource(R.mipmap.ic_volume_6);
                        break;
                    case 6:
                        stateImage.setImageResource(R.mipmap.ic_volume_7);
                        break;
                    default:
                        stateImage.setImageResource(R.mipmap.ic_volume_8);
                }
            }

            @Override
            public void onFinish(Uri uri, int duration) {
                // A finished recording is logged with its uri and duration, then uploaded and
                // posted by sendVoice.
                report("onFinish", "AudioRecord", ImmutableMap.of("uri", uri.toString(), "duration", "" + duration));
                sendVoice(uri, duration);
            }

            @Override
            public void onStartRecord() {
                report("onStartRecord", "AudioRecord", null);
            }

        });

        return true;
    }

    /**
     * True when the finger is left of the button, right of it, or more than 40px above its top.
     * With the button at (100, 500) and 200px wide, rawX 50 or rawY 455 is outside, while rawX 150
     * with rawY 470 is inside.
     */
    public final boolean isTouchOutside(View btn, MotionEvent event) {
        int[] location = new int[2];
        btn.getLocationOnScreen(location);

        return event.getRawX() < location[0]
                || event.getRawX() > location[0] + btn.getWidth()
                || event.getRawY() < location[1] - 40;
    }

    /**
     * Likes the room's head message once: it swaps the star for the Lottie animation if the header
     * row exists, then posts the like. Calls made while beLiked is already true do nothing.
     */
    public void likeHeader() {
        if (!beLiked) {
            beLiked = true;
            if (headerView != null) {
                headerView.findViewById(R.id.starImage1).setVisibility(INVISIBLE);
                LottieAnimationView lottieAnimationView = headerView.findViewById(R.id.starLottie);
                lottieAnimationView.setVisibility(View.VISIBLE);

                lottieAnimationView.playAnimation();

            }
            sendLike(withMsgId);
        }
    }

    /**
     * Stores the room and starts a fresh first-page load. Until both room fields pass the Strings.isNullOrEmpty
     * check, loadComments does nothing.
     */
    public void setRoomInfo(String roomType, String roomId, String withMsgId, ChatsServiceBackend.GetInfoRes infoRes) {
        this.roomType = roomType;
        this.roomId = roomId;
        this.withMsgId = withMsgId;
        this.infoRes = infoRes;

        this.loadComments(false);
    }

    /**
     * Guards loadComments so that only one page request is in flight. Both callbacks clear it.
     */
    public boolean loading;

    /**
     * Fetches a page of comments. A fresh load (more == false) replaces messageList, while more ==
     * true appends older items after the last one held. The header counts, avatar and like state
     * are refreshed from every successful reply.
     */
    public void loadComments(boolean more) {
        if (Strings.isNullOrEmpty(roomType) || Strings.isNullOrEmpty(roomId)) return;
        if (loading) return;
        loading = true;

        int prevOffset = -1;
        // The offset of the last held message marks where the next page starts. -1 is sent for a
        // fresh load or when nothing is held yet.
        if (more && !messageList.isEmpty()) {
            prevOffset = messageList.get(messageList.size() - 1).offset;
        }

        ApiClient.getInstance().create(ChatsServiceBackend.class)
                .getComments(roomType, roomId, withMsgId, prevOffset, -10)
                .enqueue(new ApiCallback<ChatsServiceBackend.GetCommentsRes>((Activity) getContext()) {
                    @Override
                    public void onFailure(retrofit2.Call<ChatsServiceBackend.GetCommentsRes> call, Throwable throwable) {
                        loading = false;
                        commentAdapter.loadMoreFail();
                    }

                    @Override
                    public void onResponse(retrofit2.Call<ChatsServiceBackend.GetCommentsRes> call, Response<ChatsServiceBackend.GetCommentsRes> resp) {
                        loading = false;
                        if (resp.isSuccessful() && resp.body() != null) {
                            // Header fields are overwritten on every successful page, including
                            // load-more pages.
                            avatar = resp.body().avatar;
                            authorName = resp.body().name;
                            comments = resp.body().comments;
                            likes = resp.body().likes;
                            beLiked = resp.body().beLiked;
                            List<ChatsServiceBackend.Message> messages = resp.body().items;
                            // Rebinds the head message row so the new counts and avatar appear.
                            commentAdapter.refreshNotifyItemChanged(0);
                            if (messages == null || messages.isEmpty()) {
                                if (!more) {
                                    messageList.clear();
                                    appendMessages(new LinkedList<>());
                                }
                                loaded = true;
                                // An empty page ends load-more for good. An empty fresh load
                                // clears the shown comments.
                                if (more) {
                                    commentAdapter.loadMoreEnd(true);
                                }
                            } else {
                                if (!more) {
                                    messageList.clear();
                                }

                                // A non-empty page is reversed and appended by appendMessages,
                                // then the adapter data is rebuilt.
                                appendMessages(resp.body().items);
                                loaded = true;
                                if (more) {
                                    commentAdapter.loadMoreComplete();
                                }
                            }
                            // Asks the parent for a layout after 500 ms, once the new rows have
                            // been laid out, unless the view has been removed by then.
                            postDelayed(() -> {
                                if (getParent() != null) getParent().requestLayout();
                            }, 500);
                        } else {
                            commentAdapter.loadMoreFail();
                        }
                    }
                });
    }

    // Sizes the header filler and the list for the given height, shows or hides the input box,
    // and returns where the comment area starts (at least 300dp).
    public int computeHeightForInput(int availableHeight, int visibleHeight) {
        // Before the first successful load nothing is resized, and the caller gets visibleHeight
        // back unchanged.
        if (!loaded) return visibleHeight;
        // Takes the scroll delta and clears it, so a later call with no new scroll treats the
        // direction as zero.
        int localOffset = scrollOffset;
        scrollOffset = 0;
        int upWaterLine = 0;
        if (alwaysShowTitle) {
            upWaterLine = ScreenUtils.dpToPx(getContext(), 60);
        }

        // The height passed in is replaced by the visible height minus the title band, which is
        // 60dp when alwaysShowTitle is set and 0 otherwise.
        availableHeight = visibleHeight - upWaterLine;

        // Bottom edge of the input area: the input box's top plus the bottom of the R.id.bottom
        // view.
        int mAfterCommentsY = inputBox.getTop() + findViewById(R.id.bottom).getBottom();

        // When the attached, visible input box ends above the available height, the filler is
        // capped so it ends where the input area does.
        if (inputBox.getVisibility() == VISIBLE &&
                inputBox.isAttachedToWindow() &&
                mAfterCommentsY > 0 &&
                availableHeight > mAfterCommentsY) {
            availableHeight = mAfterCommentsY;
        }

        // The filler's height is changed, and a layout requested, only when it differs, which
        // avoids a layout pass on every call.
        final int prevFillHeight = backgroundLayout.getLayoutParams().height;
        int newFillHeight = prevFillHeight;
        if (backgroundLayout.getLayoutParams().height != availableHeight) {
            backgroundLayout.getLayoutParams().height = availableHeight;
            backgroundLayout.requestLayout();
            newFillHeight = availableHeight;
        }
        if (commentsList.getVisibility() != VISIBLE) {
            commentsList.setVisibility(VISIBLE);
        }
        // One-time nudge after loading. With alwaysShowTitle it scrolls 150dp − 60dp = 90dp,
        // otherwise 150dp.
        if (pendingInitialScroll) {
            pendingInitialScroll = false;
            int scrollBy = ScreenUtils.dpToPx(getContext(), 150) - upWaterLine;
            commentsList.scrollBy(0, scrollBy);
        }

        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);

        {
            if (inputBox.getVisibility() == VISIBLE) {
                if (commentsList.getLayoutParams().height != mAfterCommentsY) {
                    commentsList.getLayoutParams().height = mAfterCommentsY;
                    commentsList.requestLayout();
                }
            } else {
                if (commentsList.getLayoutParams().height != visibleHeight) {
                    commentsList.getLayoutParams().height = visibleHeight;
                    commentsList.requestLayout();
                }
            }
        }

        // When the filler has scrolled off and been detached, the comment area starts at
        // visibleHeight minus its height. Otherwise it starts at the filler's window y plus its
        // height. For example, with y = -1200 and height 2000 the area starts at 800.
        int finalHeight;
        if (!backgroundLayout.isAttachedToWindow()) {
            finalHeight = visibleHeight - newFillHeight;
        } else {
            int[] location = new int[]{0, 0};
            backgroundLayout.getLocationInWindow(location);
            finalHeight = location[1] + availableHeight;
        }

        // The result never goes below 300dp. At a density of 3 that is 900px, so the 800 above
        // would become 900.
        int minH = ScreenUtils.dpToPx(getContext(), 300);
        if (finalHeight < minH)
            finalHeight = minH;

        int backY = inputBox.getTop();


        // The list counts as at its tail when the last row is visible, or when the adapter holds
        // four rows or fewer in all, counting the header and footer views.
        boolean atTail = false;
        int lastIdx = layoutManager.findLastVisibleItemPosition();
        if (lastIdx == layoutManager.getItemCount() - 1 || commentAdapter.getItemCount() <= 4) {
            atTail = true;
        }

        // At the tail, the input box is shown whenever the comment area plus 60dp still ends above
        // the box's top.
        if (atTail && finalHeight + ScreenUtils.dpToPx(getContext(), 60) < backY) {
            inputBox.setVisibility(VISIBLE);
        } else {
            // Away from the tail, a visible box is hidden on an upward scroll (negative delta)
            // once the comment area plus 60dp reaches its top.
            if (inputBox.getVisibility() == VISIBLE) {
                if (localOffset < 0 && finalHeight + ScreenUtils.dpToPx(getContext(), 60) >= inputBox.getTop())
                    inputBox.setVisibility(GONE);
            } else {
                // A hidden box returns on a downward scroll that leaves more than 150dp between
                // the comment area and the bottom, or on any downward scroll once wasScrolled is
                // set.
                if (
                        (localOffset > 0 && visibleHeight - finalHeight > ScreenUtils.dpToPx(getContext(), 150)) ||
                                (wasScrolled && localOffset > 0)
                )
                    inputBox.setVisibility(VISIBLE);
            }
        }
        return finalHeight;
    }

    public void setAlwaysShowTitle(boolean alwaysShowTitle) {
        this.alwaysShowTitle = alwaysShowTitle;
    }

    /**
     * Posts a like comment with empty text for the given message id. The reply's message, if any,
     * is shown, and the first page reloads whatever the outcome.
     */
    public void sendLike(String withMsgId) {
        ChatsServiceBackend.NewComment newComment = new ChatsServiceBackend.NewComment();
        newComment.roomId = roomId;
        newComment.roomType = roomType;
        newComment.withMsgId = withMsgId;

        newComment.text = "";
        newComment.type = "like";
        postComment(newComment, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String msg, String remoteFile) {
                if (!Strings.isNullOrEmpty(msg)) {
                    ToastUtils.show(getContext(), msg);
                }

                loadComments(false);
            }
        });
    }

    /**
     * Mirror of sendLike with type "unlike". It also reloads the first page after any reply.
     */
    public final void sendUnlike(String withMsgId) {
        ChatsServiceBackend.NewComment newComment = new ChatsServiceBackend.NewComment();
        newComment.roomId = roomId;
        newComment.roomType = roomType;
        newComment.withMsgId = withMsgId;

        newComment.text = "";
        newComment.type = "unlike";
        postComment(newComment, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String msg, String remoteFile) {
                if (!Strings.isNullOrEmpty(msg)) {
                    ToastUtils.show(getContext(), msg);
                }

                loadComments(false);
            }
        });
    }

    /**
     * Logs a UI event through Reporter, tagged with this view's name and zero values for both
     * numeric fields.
     */
    public final void report(String action, String category, Map<String, String> params) {
        Reporter.addLog("CommentsView", "", 0L, 0L, action, category, params);
    }

    /**
     * Posts text as a comment without touching the input field. The emoji grid uses it. Afterwards
     * it shows any reply message and reloads the first page.
     */
    public final void sendText(String text) {
        ChatsServiceBackend.NewComment newComment = new ChatsServiceBackend.NewComment();
        newComment.roomId = roomId;
        newComment.roomType = roomType;
        newComment.text = text;
        newComment.type = "text";
        newComment.withMsgId = withMsgId;
        postComment(newComment, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String msg, String remoteFile) {
                if (!Strings.isNullOrEmpty(msg)) {
                    ToastUtils.show(getContext(), msg);
                }

                loadComments(false);
            }
        });
    }

    /**
     * Sends the comment and reports through the callback. A network failure passes success false
     * with an empty message, then shows its own network toast, so the callers' non-empty check
     * keeps the toast from doubling. A failed or empty response passes the network message to the
     * caller. Otherwise success means error == 0, passed along with the server's message.
     */
    public final void postComment(ChatsServiceBackend.NewComment newComment, FileUploader.UploadCallback callback) {
        ApiClient.getInstance().create(ChatsServiceBackend.class)
                .postComments(newComment)
                .enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>((Activity) getContext()) {
                    @Override
                    public void onFailure(retrofit2.Call<ChatsServiceBackend.BaseRes> call, Throwable throwable) {
                        if (callback != null) {
                            callback.onResult(false, "", "");
                        }
                        ToastUtils.show(getContext(), "网络异常，请稍后再试");
                    }

                    @Override
                    public void onResponse(retrofit2.Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> resp) {
                        if (!resp.isSuccessful() || resp.body() == null) {
                            if (callback != null) {
                                callback.onResult(false, "网络异常，请稍后再试", "");
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(resp.body().error == 0, resp.body().message, "");
                            }
                        }
                    }
                });
    }

    /**
     * Uploads the local file first. On success the remote file name is stored in newComment.file
     * and the comment is posted. On failure the upload result goes straight to the callback and
     * nothing is posted.
     */
    public final void uploadAndPost(ChatsServiceBackend.NewComment newComment, String fileIn, String fileMime, FileUploader.UploadCallback callback) {
        commentSender.upload((Activity) getContext(), fileIn, fileMime, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String msg, String remoteFile) {
                if (success) {
                    newComment.file = remoteFile;
                    postComment(newComment, callback);
                } else {
                    if (callback != null) {
                        callback.onResult(success, msg, remoteFile);
                    }
                }
            }
        });
    }

    /**
     * Disables the send button and the text field so the same text cannot be posted twice while a
     * request is running. Both are re-enabled when the reply arrives.
     */
    public final void sendTextAndClear(String text) {
        sendButton.setEnabled(false);
        inputText.setEnabled(false);
        ChatsServiceBackend.NewComment newComment = new ChatsServiceBackend.NewComment();
        newComment.roomId = roomId;
        newComment.roomType = roomType;
        newComment.withMsgId = withMsgId;
        newComment.text = text;
        newComment.type = "text";
        postComment(newComment, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String msg, String remoteFile) {
                if (!Strings.isNullOrEmpty(msg)) {
                    ToastUtils.show(getContext(), msg);
                }
                sendButton.setEnabled(true);
                // The field is cleared whether or not the post succeeded. Clearing it also fires
                // afterTextChanged, which hides the send button.
                inputText.getText().clear();
                inputText.setEnabled(true);
                loadComments(false);
            }
        });
    }

    /**
     * Posts a finished recording: it checks that the file exists, then uploads it as audio/amr
     * with its duration and the room fields through uploadAndPost.
     */
    public final void sendVoice(Uri uri, int duration) {
        File voiceFile = new File(uri.getPath());
        if (!voiceFile.exists()) {
            ToastUtils.show(getContext(), "语音录制失败");
            report("fileNotExit", "AudioRecord", null);
            return;
        }

        ChatsServiceBackend.NewComment newComment = new ChatsServiceBackend.NewComment();
        newComment.type = "voice";
        newComment.roomId = roomId;
        newComment.roomType = roomType;
        newComment.duration = duration;
        newComment.withMsgId = withMsgId;
        uploadAndPost(newComment, uri.getPath(), "audio/amr", (success, message, file) -> {
            onSendVoiceResult(success, message, file);
        });
    }

    /**
     * Voice results reload the comments only on success. The text and like paths reload on every
     * result.
     */
    private void onSendVoiceResult(boolean success, String msg, String remoteFile) {
        if (!Strings.isNullOrEmpty(msg)) {
            ToastUtils.show(getContext(), msg);
        }
        if (success)
            loadComments(false);
    }

    /**
     * Appends each page in reverse order, then rebuilds the adapter data as headMessage followed
     * by messageList. A page [m0, m1, m2] is appended as m2, m1, m0, so m0 becomes the last
     * element and supplies the next page's offset.
     */
    public final void appendMessages(List<ChatsServiceBackend.Message> messages) {
        for (int i = 0; i < messages.size(); ++i) {
            messageList.add(messages.get(messages.size() - i - 1));
        }

        List<ChatsServiceBackend.Message> comments = new LinkedList<ChatsServiceBackend.Message>();
        comments.add(headMessage);
        comments.addAll(messageList);
        commentAdapter.setNewData(comments);
    }

    /**
     * Binds three row kinds: the author summary row, found by identity with headMessage, and text
     * and voice comment rows.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Message, BaseViewHolder> {

        public QuickAdapter(List<ChatsServiceBackend.Message> data) {
            super(data);
        }

        @Override
        public void convert(BaseViewHolder helper, ChatsServiceBackend.Message item) {
            // The summary row shows the room avatar, the like and comment counts, the author name
            // and the filled or empty star from beLiked. Its listeners are rebound on every bind.
            if (item == headMessage) {
                ImageView img = helper.getView(R.id.head_icon);
                if (img != null) {
                    img.setImageDrawable(null);

                    if (!Strings.isNullOrEmpty(avatar)) {
                        ApiClient.getImageLoader().load(avatar).into(img);
                    }
                }
                helper.setText(R.id.hearts, Strings.nullToEmpty(likes));
                helper.setText(R.id.messages, Strings.nullToEmpty(comments));
                helper.setText(R.id.author, Strings.nullToEmpty(authorName));
                if (beLiked) {
                    helper.setVisible(R.id.starImage1, false);
                    helper.setVisible(R.id.starImage2, true);
                } else {
                    helper.setVisible(R.id.starImage1, true);
                    helper.setVisible(R.id.starImage2, false);
                }
                helper.setVisible(R.id.starLottie, false);

                // Tapping the message box opens the input: it shows the box, focuses the field and
                // forces the keyboard, scrolling first if needed.
                helper.getView(R.id.message_box).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputBox.setVisibility(VISIBLE);
                        inputText.requestFocus();
                        // Scrolls so the filler's bottom sits 150dp above this view's bottom. At
                        // height 2400px and density 3 the line is 1950px, so a filler bottom of
                        // 2100 scrolls by 150.
                        if (backgroundLayout.isAttachedToWindow() && backgroundLayout.getBottom() > getHeight() - ScreenUtils.dpToPx(getContext(), 150)) {
                            commentsList.scrollBy(0, backgroundLayout.getBottom() - (getHeight() - ScreenUtils.dpToPx(getContext(), 150)));
                        }
                        InputMethodManager imm =
                                (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(inputText, InputMethodManager.SHOW_FORCED);
                        }
                    }
                });
                // Toggles the room like, playing the star animation when liking. beLiked changes
                // here at once, before the server replies.
                helper.getView(R.id.hearts_box).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!beLiked) {
                            beLiked = true;
                            helper.setVisible(R.id.starImage1, false);
                            LottieAnimationView lottieAnimationView = helper.getView(R.id.starLottie);
                            lottieAnimationView.setVisibility(View.VISIBLE);

                            lottieAnimationView.playAnimation();
                            sendLike(withMsgId);
                        } else {
                            helper.setVisible(R.id.starImage1, true);
                            helper.setVisible(R.id.starImage2, false);
                            helper.setVisible(R.id.starLottie, false);

                            // beLiked is cleared only after the unlike has been queued, so the
                            // request goes out before the local flag changes.
                            sendUnlike(withMsgId);
                            beLiked = false;
                        }
                    }
                });
            } else {
                // Comment rows show the item's own like count and star. A tap toggles item.beLiked
                // and sends the like or unlike with the item's offset, as a string, as its message
                // id.
                helper.setText(R.id.hearts, Strings.nullToEmpty(item.likes));
                if (item.beLiked) {
                    helper.setVisible(R.id.starImage1, false);
                    helper.setVisible(R.id.starImage2, true);
                } else {
                    helper.setVisible(R.id.starImage1, true);
                    helper.setVisible(R.id.starImage2, false);
                }
                helper.setVisible(R.id.starLottie, false);

                helper.getView(R.id.likebox).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!item.beLiked) {
                            item.beLiked = true;
                            helper.setVisible(R.id.starImage1, false);
                            LottieAnimationView lottieAnimationView = helper.getView(R.id.starLottie);
                            lottieAnimationView.setVisibility(View.VISIBLE);

                            lottieAnimationView.playAnimation();
                            sendLike(item.offset + "");
                        } else {
                            helper.setVisible(R.id.starImage1, true);
                            helper.setVisible(R.id.starImage2, false);
                            helper.setVisible(R.id.starLottie, false);

                            sendUnlike(item.offset + "");
                            item.beLiked = false;
                        }
                    }
                });
                // Before loading the avatar, the recycled image is cleared and any pending load is
                // cancelled, so an old row's picture cannot land here.
                ImageView img = helper.getView(R.id.image);
                if (img != null) {
                    img.setImageDrawable(null);
                    ApiClient.getImageLoader().cancelRequest(img);
                    if (!Strings.isNullOrEmpty(item.avatar)) {
                        ApiClient.getImageLoader().load(item.avatar).into(img);
                    }
                }

                TextView name = helper.getView(R.id.name);
                if (name != null) {
                    name.setText(EmojiUtils.parse(Strings.nullToEmpty(item.name), name));
                }

                // Only text and voice items get their text bound. Other types keep whatever the
                // recycled view already showed.
                if ("text".equals(item.type)
                        || "voice".equals(item.type)
                ) {
                    bindMessageText(helper, item);
                }
            }
        }

        /**
         * Renders emoji sequences in the message text through EmojiUtils.
         */
        public final void bindMessageText(BaseViewHolder helper, ChatsServiceBackend.Message item) {
            TextView tv = helper.getView(R.id.text);
            tv.setText(EmojiUtils.parse(item.text, tv));
        }

        /**
         * View type -1 marks the summary row, 1 a text comment and 2 a voice comment. Any other
         * type falls back to the library default.
         */
        @Override
        public int getDefItemViewType(int position) {
            ChatsServiceBackend.Message entry = getData().get(position);
            if (entry == headMessage) {
                return -1;
            }
            if ("text".equals(entry.type)) return 1;
            if ("voice".equals(entry.type)) return 2;

            return super.getDefItemViewType(position);
        }

        /**
         * Type -1 inflates the summary layout and remembers its view in headerView for likeHeader.
         * Type 2 inflates the voice layout, and every other type the normal comment layout.
         */
        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            if (viewType == -1) {
                BaseViewHolder holder = createBaseViewHolder(parent, R.layout.chat_comments_header);
                headerView = holder.itemView;

                return holder;
            } else if (viewType == 2) {
                BaseViewHolder holder = createBaseViewHolder(parent, R.layout.list_item_comment_message_voice);

                return holder;
            } else {
                BaseViewHolder holder = createBaseViewHolder(parent, R.layout.list_item_comment_message_normal);

                return holder;
            }
        }

    }

    public final void onLoginRequired() {
    }

    /**
     * True while the voice button replaces the text field.
     */
    public boolean voiceMode = false;
    /**
     * Blank message object that stands for the summary row. Only its identity is used, never its
     * contents.
     */
    public ChatsServiceBackend.Message headMessage;
    public String roomType;
    /**
     * Filler header whose height computeHeightForInput adjusts. setOnBackgroundClickListener
     * attaches taps to it.
     */
    public FrameLayout backgroundLayout;
    public String roomId;
    public String withMsgId;
    /**
     * Set by the first startRecording that gets past the permission check, and not cleared here.
     */
    public boolean recordingStarted = false;
    public QuickAdapter commentAdapter;
    /**
     * Root view of the most recently created summary row. It stays null until the adapter has
     * created one.
     */
    public View headerView;
    public String authorName;
    /**
     * Comment and like counts are kept as strings and shown as received. Both start at "0" until a
     * load succeeds.
     */
    public String comments = "0";
    public String likes = "0";
    public boolean beLiked;
    public ChatsServiceBackend.GetInfoRes infoRes;
    public boolean alwaysShowTitle = false;
    /**
     * Set after the first successful page, even an empty one. computeHeightForInput does nothing
     * until then.
     */
    public boolean loaded = false;
    public String avatar;
    /**
     * All loaded comments in display order, without the head message. A fresh load clears it and
     * load-more appends to it.
     */
    public List<ChatsServiceBackend.Message> messageList = new LinkedList<>();

    /**
     * Each constructor builds the whole view tree at once through initViews.
     */
    public CommentsView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public CommentsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommentsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Taps on the filler area above the summary row go to the given listener. Passing null
     * detaches it.
     */
    public void setOnBackgroundClickListener(@Nullable OnClickListener l) {
        backgroundLayout.setOnClickListener(l);
    }
}
