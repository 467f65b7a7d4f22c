/*
 * Shows a full-screen image preview built on PictureExternalPreviewActivity, with a comments panel
 * for one chat message. onCreate sets up the status bar before the base class creates the view,
 * then passes the room and message from the intent extras to the CommentsView. MyRelativeLayout
 * clamps its measured size to the screen for the current orientation and, after each measure,
 * posts a resize that shows the comments and sizes the container when the area is taller than
 * wide, or hides the comments otherwise.
 */
package com.obbevel.mygold.chat;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.app.core.ui.ActivityHelper;
import com.obbevel.mygold.common.ScreenUtils;
import app.common.core.util.StatusBarConfig;
import com.app.core.utils.StatusBarUtil;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureExternalPreviewActivity;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import com.google.common.base.Strings;
import com.orhanobut.logger.Logger;

public class ChatImagePreviewActivity extends PictureExternalPreviewActivity {

    @Override
    public int getResourceId() {
        // onCreate and MyRelativeLayout look up commentsView and container by id, so this layout
        // must provide both.
        return R.layout.activity_chat_image_preview;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Logs whether the touch was consumed and returns the base class's answer unchanged.
        boolean b = super.dispatchTouchEvent(ev);
        Logger.d("dispatchTouchEvent " + b);
        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public static class MyRelativeLayout extends RelativeLayout {
        /**
         * Looked up lazily on the first measure; if no view has that id it stays null and no
         * resize is posted.
         */
        public CommentsView commentsView;

        public MyRelativeLayout(Context context) {
            super(context);
        }

        public MyRelativeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (commentsView == null) {
                commentsView = findViewById(R.id.commentsView);
            }
            // getDefaultSize returns the spec's size in every mode here, since the size passed in
            // comes from the same spec.
            int width = getDefaultSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec);
            int height = getDefaultSize(MeasureSpec.getSize(heightMeasureSpec), heightMeasureSpec);

            Configuration configuration = getResources().getConfiguration();
            int screenWidth = ScreenUtils.getScreenWidth(getContext());
            int screenHeight = ScreenUtils.getScreenHeight(getContext());
            int max = Math.max(screenWidth, screenHeight);
            int min = Math.min(screenWidth, screenHeight);
            // In portrait a 1200 by 2500 measure on a 1080 by 2340 screen becomes 1080 by 2340; in
            // landscape the long side bounds the width instead. Other orientations keep the sizes
            // as measured.
            switch (configuration.orientation) {
                case Configuration.ORIENTATION_PORTRAIT: {
                    if (height > max) {
                        height = max;
                    }
                    if (width > min) {
                        width = min;
                    }
                    break;
                }
                case Configuration.ORIENTATION_LANDSCAPE: {
                    if (width > max) {
                        width = max;
                    }
                    if (height > min) {
                        height = min;
                    }
                    break;
                }
            }

            // The clamped values only feed the resize; the base measure still gets the original
            // specs.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (commentsView == null) {
                return;
            }
            if (width == 0 || height == 0) {
                return;
            }
            int finalWidth = width;
            int finalHeight = height;
            // Posting moves the container change to a later turn of the message queue, so its
            // layout params are not changed inside this measure pass.
            postDelayed(() -> resizeLater(finalWidth, finalHeight), 0);
        }

        private void resizeLater(int width, int height) {
            resizeVideoView(width, height);
        }

        public void resizeVideoView(int width, int height) {
            Logger.d("resizeVideoView " + width + "," + height);
            View container = findViewById(R.id.container);
            // A square area takes the else branch, hiding the comments and giving the container
            // the full height.
            if (height > width) {
                // Taller than wide: show the comments and resize the container
                if (commentsView.getVisibility() != View.VISIBLE) {
                    commentsView.setVisibility(View.VISIBLE);
                }
                int currentWidth = container.getLayoutParams().width;
                int currentHeight = container.getLayoutParams().height;
                // The height comes from CommentsView.computeHeightForInput for the clamped size;
                // requestLayout runs only when it differs, so repeated measures at the same size
                // do not trigger another layout.
                int tmpHeight = commentsView.computeHeightForInput(width, height);
                if (currentHeight != tmpHeight) {
                    container.getLayoutParams().height = tmpHeight;
                    container.requestLayout();
                }
            } else {
                if (container.getLayoutParams().height != height) {
                    container.getLayoutParams().height = height;
                    container.requestLayout();
                }
                commentsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarConfig statusBarConfig = new StatusBarConfig.Builder().build();
        if (statusBarConfig.enabled) {
            StatusBarUtil.setTranslucent(this);
            StatusBarUtil.setDarkMode(this, statusBarConfig.darkMode);
            if (statusBarConfig.navigationBarEnabled) {
                StatusBarUtil.setNavigationBarEnabled(this, true);
                StatusBarUtil.setNavigationBarColor(this, statusBarConfig.color);
            } else {
                if (statusBarConfig.statusBarColorEnabled) {
                    StatusBarUtil.setStatusBarColor(this, statusBarConfig.color);
                }
            }
            // API 19 to 22 also get the translucent status flag on the window.
            if ((Build.VERSION.SDK_INT >= 19) && (Build.VERSION.SDK_INT < 23)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        super.onCreate(savedInstanceState);

        ActivityHelper.setup(this);
        // Turns dark mode off after setup, whatever statusBarConfig.darkMode applied above.
        StatusBarUtil.setDarkMode(this, false);

        CommentsView commentsView = findViewById(R.id.commentsView);
        commentsView.setAlwaysShowTitle(true);

        String roomType = getIntent().getStringExtra("roomType");
        String roomId = getIntent().getStringExtra("roomId");
        // A missing msgId extra becomes 0 and is passed on as "0".
        int msgId = getIntent().getIntExtra("msgId", 0);
        String msgUid = getIntent().getStringExtra("msgUid");
        String roomInfoStr = getIntent().getStringExtra("roomInfo");
        ChatsServiceBackend.GetInfoRes roomInfo = null;
        // roomInfo stays null unless the extra passes the Strings.isNullOrEmpty check. Gson throws on malformed
        // JSON.
        if (!Strings.isNullOrEmpty(roomInfoStr)) {
            roomInfo = new Gson().fromJson(roomInfoStr, ChatsServiceBackend.GetInfoRes.class);
        }
        commentsView.setRoomInfo(roomType, roomId, msgId + "", roomInfo);
    }


}
