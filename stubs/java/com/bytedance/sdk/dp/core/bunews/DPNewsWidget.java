// Stand-in for the DP content SDK news feed: a list of the SDK's articles; tapping one opens the
// SDK's news-detail screen. The articles are the stand-in's own, kept in memory.
package com.bytedance.sdk.dp.core.bunews;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.act.DPNewsDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DPNewsWidget implements IDPWidget {
    public static final List<NewsItem> NEWS = Arrays.asList(
            new NewsItem(6900000001L, "__all__", "春耕时节田间忙", "乡村日报",
                    "各地农户抓住晴好天气翻地播种，农机合作社提供上门服务。", "今年雨水足", "收成一定好"),
            new NewsItem(6900000002L, "__all__", "城市绿道全线贯通", "都市晨报",
                    "全长六十公里的绿道串起沿江公园，周末骑行的市民明显增多。", "周末去骑车"),
            new NewsItem(6900000003L, "__all__", "夏季用电高峰提前到来", "能源观察",
                    "电网公司提醒错峰用电，空调温度不低于二十六度。"));

    private final DPWidgetNewsParams params;

    public DPNewsWidget(DPWidgetNewsParams params) {
        this.params = params;
    }

    /** The articles shown beside one: every other one. */
    public static List<NewsItem> related(NewsItem item) {
        List<NewsItem> list = new ArrayList<>();
        for (NewsItem n : NEWS) {
            if (item == null || n.getGroupId() != item.getGroupId()) {
                list.add(n);
            }
        }
        return list;
    }

    @Override
    public Fragment getFragment() {
        NewsListFragment f = new NewsListFragment();
        f.params = params;
        return f;
    }

    @Override
    public Fragment getReportFragment() {
        return null;
    }

    /**
     * Empty in this stub, unlike the SDK's widget, where refresh reloads the feed; here the rows
     * always come from the fixed NEWS list.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void destroy() {
    }

    public static class NewsListFragment extends Fragment {
        DPWidgetNewsParams params;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout list = new LinearLayout(inflater.getContext());
            list.setOrientation(LinearLayout.VERTICAL);
            for (NewsItem item : NEWS) {
                TextView row = new TextView(inflater.getContext());
                row.setText(item.getTitle());
                row.setPadding(32, 32, 32, 32);
                row.setOnClickListener(v -> {
                    DPNewsDetailActivity.widgetParams = params;
                    Intent intent = new Intent(v.getContext(), DPNewsDetailActivity.class);
                    intent.putExtra("news_item", item);
                    startActivity(intent);
                });
                list.addView(row);
            }
            return list;
        }
    }
}
