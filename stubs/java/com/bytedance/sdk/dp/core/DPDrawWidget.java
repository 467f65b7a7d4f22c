// Stand-in for the DP content SDK draw (full-screen video) feed: a plain page with one short
// video's title. Shown, it requests and plays that video; hidden and shown again, it pauses and
// continues; each step goes to the app's listener as a real feed reports it.
package com.bytedance.sdk.dp.core;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPDrawListener;
import com.bytedance.sdk.dp.IDPWidget;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DPDrawWidget implements IDPWidget {
    private final DPWidgetDrawParams params;
    private DrawFragment fragment;

    public DPDrawWidget(DPWidgetDrawParams params) {
        this.params = params;
    }

    @Override
    public Fragment getFragment() {
        if (fragment == null) {
            fragment = new DrawFragment();
            fragment.listener = params.mListener;
        }
        return fragment;
    }

    @Override
    public Fragment getReportFragment() {
        // A bare text page: no report can be sent, so onDPReportResult never fires.
        return TextFragment.create("举报");
    }

    @Override
    public void refresh() {
        // Acts only while the page is resumed. It then reports a new video with the next group id,
        // as if one had been fetched.
        if (fragment != null && fragment.isResumed()) {
            fragment.request();
        }
    }

    @Override
    public void destroy() {
        if (fragment != null) {
            fragment.listener = null;
        }
    }

    public static class TextFragment extends Fragment {
        public static TextFragment create(String text) {
            TextFragment f = new TextFragment();
            Bundle args = new Bundle();
            args.putString("text", text);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.BLACK);
            view.setText(getArguments() == null ? "" : getArguments().getString("text"));
            return view;
        }
    }

    public static class DrawFragment extends TextFragment {
        private static long lastGroupId = 7000000000L;
        IDPDrawListener listener;
        private Map<String, Object> video;

        public DrawFragment() {
            Bundle args = new Bundle();
            args.putString("text", "短视频");
            setArguments(args);
        }

        void request() {
            if (listener == null) {
                return;
            }
            video = new HashMap<>();
            video.put("group_id", ++lastGroupId);
            video.put("title", "短视频");
            // No timer runs out this duration, so onDPVideoCompletion and onDPVideoOver never
            // follow.
            video.put("video_duration", 15);
            listener.onDPRequestStart(null);
            listener.onDPRequestSuccess(Collections.singletonList(video));
            listener.onDPVideoPlay(video);
        }

        @Override
        public void onResume() {
            super.onResume();
            if (video == null) {
                request();
            } else if (listener != null) {
                listener.onDPVideoContinue(video);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (video != null && listener != null) {
                listener.onDPVideoPause(video);
            }
        }
    }
}
