/*
 * Builds the help and settings screen: a list of FAQ entries fetched from the backend, followed by
 * one local row that toggles sound effects, plus buttons for the user and privacy policies,
 * logout, account deletion and device login. The FAQ list starts empty and is filled
 * asynchronously, and the sound row is appended only after a successful fetch. The inner adapter
 * both draws the rows and handles row clicks, choosing a dialog, a web page or another screen from
 * each entry's action string. Logout and successful account deletion follow the same steps: clear
 * the token, uid and push flag in AppServer, unbind the push alias, then close the screen.
 */
package com.obbevel.mygold;

import retrofit2.Response;
import retrofit2.Call;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.igexin.sdk.PushManager;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FaqsServiceBackend;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.utils.DeviceInfo;
import com.tencent.mmkv.MMKV;

import ui.click.ClickListener;

import com.google.common.base.Strings;
import com.kongzue.dialog.v3.MessageDialog;
import com.orhanobut.logger.Logger;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.ApiClient;

import java.util.ArrayList;
import java.util.List;


public class HelpActivity extends BaseActivity {
    /**
     * Created in onCreate before the FAQ request is sent, so the response callback always has an
     * adapter to fill.
     */
    public FaqAdapter faqAdapter;
    // Extra row appended to the FAQ list that toggles sound effects
    public FaqsServiceBackend.Faq keepSilentItem = new FaqsServiceBackend.Faq();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        faqAdapter = new FaqAdapter(this);
        final ListView listView = findViewById(R.id.faqs);
        // Sets this adapter on the list and installs the row click handler; rows show nothing
        // until replaceFaqs is called.
        faqAdapter.bind(this, listView);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("click", "close", null);
                finish();
            }
        });

        TextView textView = findViewById(R.id.version);
        textView.setText("版本号: v3.0.7.211222");

        findViewById(R.id.user_policy).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                report("click", "userpolicy", null);
                Intent intent = new Intent(HelpActivity.this, PrivacyWebActivity.class);
                intent.putExtra("url", "https://www.app-site.example/html/user-policy.html");
                startActivity(intent);
            }
        });

        findViewById(R.id.privacy_policy).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                report("click", "privacypolicy", null);
                Intent intent = new Intent(HelpActivity.this, PrivacyWebActivity.class);
                intent.putExtra("url", "https://www.app-site.example/html/privacy-policy.html");
                startActivity(intent);
            }
        });

        // When not logged in, the exit and delete buttons are hidden with INVISIBLE, which keeps
        // their layout space.
        if (!AppServer.hasBaseLogged()) {
            findViewById(R.id.exit).setVisibility(View.INVISIBLE);
            findViewById(R.id.delete).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.exit).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // On confirm, the uid is read before it is cleared so the push alias being unbound
                // is the user's old id.
                MessageDialog.show(HelpActivity.this, "是否退出登录", "请确认是否退出登录，退出不会删除任何数据，下次登录依然可以使用本帐号", "确认", "取消").setOnOkButtonClickListener((dialog, v1) -> {
                    AppServer.setToken("");
                    String uid = AppServer.getUid();
                    AppServer.setUid("");
                    AppServer.setPush(false);
                    // Any Throwable from the push SDK is ignored so that finish() still runs and
                    // the screen closes after logout.
                    try {
                        PushManager.getInstance().unBindAlias(HelpActivity.this, uid, false);
                    } catch (Throwable e) {
                    }
                    finish();
                    return false;
                }).setOnCancelButtonClickListener((dialog, v1) -> false);
            }
        });

        // The device login button is made visible only for the "baidu" channel; otherwise its
        // visibility is whatever the layout sets.
        if ("baidu".equals(DeviceInfo.getChannel(this))) {
            findViewById(R.id.loginDevice).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.loginDevice).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                loginWithDevice();
            }
        });

        findViewById(R.id.delete).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Confirming only enqueues the delete request; the dialog's callback returns at
                // once and the outcome is handled in the ApiCallback below.
                MessageDialog.show(HelpActivity.this, "确认是否注销帐号", "注销后帐号相关数据将被永久删除，且无法恢复，包括但不限于:\n 1. 帐号上所有未提现金币将被永久清零\n 2. 收藏、评论、关注等数据将被永久删除\n 3. 同一微信帐号6个月内无法再次注册", "确认永久删除", "取消").setOnOkButtonClickListener((dialog, v1) -> {
                    // Local credentials are cleared only on a successful response. A network
                    // failure or an error status shows a toast and leaves the user logged in.
                    ApiClient.getInstance().create(UsersServiceBackend.class).deleteUser().enqueue(new ApiCallback<Void>(HelpActivity.this) {
                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            ToastUtils.show(HelpActivity.this, "网络异常，请稍后再试");
                        }

                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (!response.isSuccessful()) {
                                ToastUtils.show(HelpActivity.this, "注销失败：" + response.message());
                                return;
                            }
                            ToastUtils.show(HelpActivity.this, "注销成功");
                            AppServer.setToken("");
                            // Same clearing order as logout: read the uid first, then blank it, so
                            // unBindAlias receives the old id.
                            String uid = AppServer.getUid();
                            AppServer.setUid("");
                            AppServer.setPush(false);
                            try {
                                PushManager.getInstance().unBindAlias(HelpActivity.this, uid, false);
                            } catch (Throwable e) {
                            }
                            finish();
                        }
                    });
                    return false;
                }).setOnCancelButtonClickListener((dialog, v1) -> false);
            }
        });

        // The FAQ request runs asynchronously. On failure or an error status it is only logged, so
        // the list stays empty and the sound row is not shown either.
        ApiClient.getInstance().create(FaqsServiceBackend.class).getFaqs().enqueue(new ApiCallback<List<FaqsServiceBackend.Faq>>(this) {
            @Override
            public void onFailure(Call<List<FaqsServiceBackend.Faq>> call, Throwable t) {
                Logger.e("FaqsServiceBackend getFaqs failed2,%s", t.getMessage());
            }

            @Override
            public void onResponse(Call<List<FaqsServiceBackend.Faq>> call, Response<List<FaqsServiceBackend.Faq>> response) {
                if (!response.isSuccessful()) {
                    Logger.e("FaqsServiceBackend getFaqs failed1,%s", response.message());
                    return;
                }
                // A successful response can still have a null body; in that case the list is left
                // unchanged.
                List<FaqsServiceBackend.Faq> faqs = response.body();
                if (faqs != null) {
                    // The local sound row is appended to the end of the server list, so three FAQs
                    // from the server give four rows with the switch last.
                    faqs.add(keepSilentItem);
                    // The entries are copied into the adapter's own list, then
                    // notifyDataSetChanged redraws the ListView.
                    faqAdapter.replaceFaqs(faqs);
                    faqAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Keeps its own ArrayList of entries, draws one faq_item row per entry and handles clicks. It
     * recognizes the sound row by comparing each entry with the activity's keepSilentItem.
     */
    public final static class FaqAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;
        public ArrayList<FaqsServiceBackend.Faq> faqs = null;
        public HelpActivity activity;
        public int selectedPosition = -1;

        public FaqAdapter(HelpActivity activity) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            faqs = new ArrayList<>();
        }

        /**
         * Row clicks dispatch on item.action. The sound row has no action set here, so clicking it
         * goes to the dialog branch.
         */
        public void bind(Context context, ListView listView) {
            listView.setAdapter(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The click position indexes faqs directly, because the list view and the
                    // adapter list share the same order.
                    FaqsServiceBackend.Faq item = faqs.get(position);
                    // Items whose action passes Strings.isNullOrEmpty show their answer in a dialog. Actions not
                    // matched below do nothing when clicked.
                    if (Strings.isNullOrEmpty(item.action)) {
                        String showText = item.answer;
                        MessageDialog.show(activity, "提示", showText);
                    } else if ("web".equals(item.action)) {
                        Intent intent = new Intent(activity, WebviewActivityPlus.class);
                        intent.putExtra("url", item.param0);
                        intent.putExtra("title", item.param1);
                        activity.startActivity(intent);
                    } else if ("privacy_config".equals(item.action)) {
                        Intent intent = new Intent(activity, PrivacyConfigActivity.class);
                        activity.startActivity(intent);
                    } else if ("editUserInformation".equals(item.action)) {
                        Intent intent = new Intent(activity, EditProfileActivity.class);
                        activity.startActivity(intent);
                    } else if ("push".equals(item.action)) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Clears the current entries and copies the new ones in order. If newFaqs were this
         * adapter's own list, clear() would empty it first and leave no rows.
         */
        public void replaceFaqs(List<FaqsServiceBackend.Faq> newFaqs) {
            faqs.clear();
            for (FaqsServiceBackend.Faq faq : newFaqs) {
                faqs.add(faq);
            }
        }

        @Override
        public int getCount() {
            return faqs.size();
        }

        @Override
        public Object getItem(int i) {
            return faqs.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The row view is reused when one is passed in, so both branches below set the
            // visibility of "more" and "checked" explicitly to undo what a previous use of the
            // view left.
            if (view == null) {
                view = inflater.inflate(R.layout.faq_item, null);
            }
            FaqsServiceBackend.Faq faq = faqs.get(i);
            // Uses an identity comparison, so a server entry with equal fields never matches; only
            // the exact keepSilentItem object gets the switch.
            if (faq == activity.keepSilentItem) {
                ((TextView) view.findViewById(R.id.question)).setText("关闭音效");
                view.findViewById(R.id.more).setVisibility(View.GONE);
                view.findViewById(R.id.checked).setVisibility(View.VISIBLE);
                SwitchCompat switchCompat = view.findViewById(R.id.checked);
                // The listener is attached before setChecked below. Restoring the stored state may
                // therefore fire it and write the same value back.
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The flag is stored under "keepsilent" in the multi-process default MMKV,
                        // and commit() is called after each change.
                        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
                        mmkv.putBoolean("keepsilent", b).commit();
                    }
                });
                // When no value has been saved yet, the switch shows off, because false is the
                // default.
                MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
                switchCompat.setChecked(mmkv.getBoolean("keepsilent", false));
            } else {
                ((TextView) view.findViewById(R.id.question)).setText(faq.question);
                view.findViewById(R.id.more).setVisibility(View.VISIBLE);
                view.findViewById(R.id.checked).setVisibility(View.GONE);
            }
            return view;
        }
    }
}
