// Stand-in for the Xianwan game-wall page: a plain page with the wall's title and no games.
package com.xianwan.sdklibrary.page;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.xianwan.sdklibrary.helper.XWADPageConfig;

public class XWPageFragment extends Fragment {
    public static XWPageFragment newInstance(XWADPageConfig config) {
        XWPageFragment fragment = new XWPageFragment();
        Bundle args = new Bundle();
        args.putString("title", config.title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        String title = getArguments() == null ? null : getArguments().getString("title");
        view.setText((title == null ? "" : title + "\n") + "暂无游戏");
        return view;
    }
}
