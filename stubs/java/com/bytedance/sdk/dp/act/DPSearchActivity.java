// Stand-in for the DP content SDK search screen: a plain page naming the searched word; no
// results, no network.
package com.bytedance.sdk.dp.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPSdk;

import java.util.Map;

public class DPSearchActivity extends Activity {
    /** Opens the search page for word; does nothing before DPSdk.init. */
    public static void a(String searchId, String category, String enterFrom, long groupId, String word,
                         String groupType, String sourcePage, String fromCategory, String sceneType,
                         String componentType, Map<String, Object> extra) {
        if (DPSdk.context == null) {
            return;
        }
        Intent intent = new Intent(DPSdk.context, DPSearchActivity.class);
        intent.putExtra("word", word);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DPSdk.context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText("搜索：" + getIntent().getStringExtra("word") + "\n暂无结果");
        setContentView(view);
    }
}
