/*
 * Builds a game-center list. It has task rows from the app's own backend, and each provider row
 * can show up to four preview games fetched from three third-party services. refresh drives the
 * work: it starts the three preview-list requests, each of which signs its query and keeps the
 * signature in a field, then it requests the tasks. When tasks arrive, the rows are replaced and a
 * chain starts (xianwan, then duoyou, then yuwan). Each step appends to the shared attendsList,
 * and the last step inserts an attends row at the top. Row and game clicks check login and the
 * storage-permission request before they hand off to the per-provider open methods.
 */
package com.obbevel.mygold;

import butterknife.internal.DebouncingOnClickListener;
import retrofit2.Response;
import retrofit2.Call;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.DuoyuServiceBackend;
import com.obbevel.mygold.service.TasksServiceBackend;
import com.obbevel.mygold.service.XianwanServiceBackend;
import com.obbevel.mygold.service.YuwanServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.DeviceInfo;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;

import com.obbevel.mygold.event.LoginEvent;
import com.obbevel.mygold.event.LoginRequiredEvent;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import ad.util.PermissionUtils;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.utils.WindowUtil;

import com.google.common.base.Strings;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;



import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements Refreshable so that outside code can trigger the same reload that onCreateView,
 * onResume and the login event use.
 */
public class GameCenterFragment extends BaseFragment implements Refreshable {

    public RecyclerView recyclerView;
    public RecyclerView attendsRecyclerView;
    public View rootView;
    public View footerView;
    public QuickAdapter adapter;
    public AtendsQuickAdapter attendsAdapter;
    /**
     * Pending request for the task rows. refresh cancels it before issuing a new one, and
     * onDestroyView cancels it too.
     */
    public Call<TasksServiceBackend.TasksResponse> tasksCall;
    /**
     * Each list-call field keeps the in-flight preview request for one provider, so that the next
     * load can cancel it before starting another.
     */
    public Call<XianwanServiceBackend.GetListRes> xianwanListCall = null;
    public Call<DuoyuServiceBackend.GetListRes> duoyouListCall = null;
    public Call<YuwanServiceBackend.GetListRes> yuwanListCall = null;
    public TasksServiceBackend.TasksResponse tasksResponse;
    /**
     * Preview games per provider. These are null until the first successful response, and each
     * success replaces them with a new list. bindGames reads them while binding rows.
     */
    public List<GameItem> xianwanList;
    public List<GameItem> duoyouList;
    public List<GameItem> yuwanList;
    /**
     * Attends-chain requests. Every chain step cancels all three fields before it starts, so at
     * most one step's request is pending at a time.
     */
    public Call<DuoyuServiceBackend.GetListRes> duoyouAttendsCall = null;
    public Call<XianwanServiceBackend.GetListRes> xianwanAttendsCall = null;
    public Call<YuwanServiceBackend.GetListRes> yuwanAttendsCall = null;
    /**
     * Shared by every attends step and by the attends row's inner adapter. refresh assigns a new
     * list, and then the chain appends to it provider by provider.
     */
    public List<AttendItem> attendsList;
    /**
     * Signatures computed by the list loaders and reused unchanged by the matching attends
     * requests. An attends step therefore depends on its list loader having run first in the same
     * refresh.
     */
    public String duoyouSign;
    public String xianwanSign;
    public String yuwanSign;
    /**
     * URL-encoded JSON of device identifiers, built in loadDuoyouList. The same string is signed
     * there and sent again by loadDuoyouAttends.
     */
    public String deviceIdsParam;
    /**
     * Set once the storage permission has been requested. Nothing shown resets it, so each
     * fragment instance asks at most once.
     */
    public boolean permissionRequested = false;

    // 计算签名
    static public String buildSignedQuery(Map<String, String> params, String key) throws Exception {

        // Sorts the parameter names so the string does not depend on map order, and drops any
        // "sign" entry. It joins the rest as name=value& and appends key=<key>, then returns the
        // lowercased md5. Example: {user_id=5, device_type=2, sign=x} with key k gives
        // "device_type=2&user_id=5&key=k" before hashing. An empty map hashes just "key=k", and a
        // null value is appended as the text "null".
        Set<String> kS = params.keySet();
        String keys[] = kS.toArray(new String[kS.size()]);
        Arrays.sort(keys);

        StringBuilder str = new StringBuilder();
        for (String k : keys) {

            if (k.equals("sign")) {
                continue;
            }
            str.append(k).append("=").append(params.get(k)).append("&");
        }

        str.append("key=").append(key);

        return AppServer.md5(str.toString()).toLowerCase();
    }

    // 请求存储权限
    public final boolean requestStoragePermission() {
        // Returns true only when this call actually launches a request. Callers treat true as
        // "stop handling this click", so the click that triggers the prompt does not open
        // anything.
        if (permissionRequested)
            return false;
        // When the permission is already granted, nothing is asked and the click proceeds.
        if (PermissionUtils.hasPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }
        // Only a BaseActivity can issue the request. In any other host the method returns false
        // and the click goes on without the permission.
        if (!(getContext() instanceof BaseActivity)) {
            return false;
        }
        // Set before the request is sent, so a second click while the prompt is showing does not
        // ask again.
        permissionRequested = true;

        BaseActivity activePage = (BaseActivity) getContext();

        // The result callback is empty, so the grant or denial is not acted on here. The user has
        // to click again after answering.
        activePage.requestOnePermission(activePage.getPermissionModel(Manifest.permission.WRITE_EXTERNAL_STORAGE), status -> {
        });

        return true;
    }

    // 打开闲玩广告
    public final void openXianwanAd(String advertId) {

        // pageType and advertID depend on the same Strings.isNullOrEmpty(advertId) test, so the two must change
        // together.
        XWADPageConfig.Builder config = new XWADPageConfig.Builder(AppServer.getUid())
                .pageType(!Strings.isNullOrEmpty(advertId) ? 1 : 0)
                .actionBarBgColor("#21CBEE")
                .actionBarBackImageRes(R.drawable.game_back)
                .setActionBarCloseImageRes(R.drawable.game_close)
                .actionBarTitle("玩游戏赚现金")
                .actionBarTitleColor("#FFFFFFFF")
                .msaOAID(DeviceInfo.getOaid(getContext()));

        if (!Strings.isNullOrEmpty(advertId)) {
            config.advertID(advertId);
        }

        // The builder carries the uid and the device OAID. An empty advertId leaves pageType 0
        // with no advertID, and a non-empty one sets pageType 1 and the id.
        XWADPage.jumpToAD(config.build());
    }

    // 打开yuwan广告
    public final void openYuwanAd(String gameId) {
        // Returns early when the fragment is detached from its activity.
        if (getActivity() == null)
            return;
        if (getActivity().isDestroyed() || !getActivity().isFinishing())
            return;
    }

    // 打开多游广告
    public final void openDuoyouAd(String advertId) {
    }

    public void updateIncomeBar() {
        // Skips the call while the fragment is hidden. onHiddenChanged calls this again when the
        // fragment is shown, so the setting is applied on each show.
        if (isHidden()) {
            return;
        }

        WindowUtil.setMode(getActivity(), true);
    }

    /**
     * One preview game in a provider row. reward is display text that each loader builds from the
     * provider's amount plus a unit.
     */
    public static class GameItem {
        public String title;
        public String icon;
        public String id;
        public String reward;
    }

    /**
     * One entry in the attends row. income is parsed from the provider's text. timestamp is in
     * seconds and is only filled by the xianwan step, so it stays 0 for the others.
     */
    public static class AttendItem {
        public String type; // xianwan/duoyou/yuwan
        public String title;
        public String icon;
        public String id;
        public float income;
        public long timestamp;
    }

    /**
     * Throws when building the JSON or URL encoding fails. refresh catches this, and the other
     * loaders still run.
     */
    public final void loadDuoyouList() throws Exception {

        if (getActivity() == null)
            return;

        String imei = DeviceInfo.getImei(getContext());
        boolean noIMEI = Strings.isNullOrEmpty(imei);

        Map<String, String> params = new HashMap<>();

        // Device identifiers go into one JSON object under fixed string keys. Each value comes
        // from DeviceInfo at call time.
        JSONObject deviceIds = new JSONObject();
        deviceIds.put("1", DeviceInfo.getImei(getContext()));
        deviceIds.put("3", DeviceInfo.getImsi(getContext()));
        deviceIds.put("6", DeviceInfo.getAndroidId(getContext()));
        deviceIds.put("7", DeviceInfo.getOaid(getContext()));

        // Encoded once and kept in a field, so the signature below and both duoyou requests use
        // exactly the same text.
        deviceIdsParam = URLEncoder.encode(deviceIds.toString(), "utf-8");

        params.put("device_ids", deviceIdsParam);
        params.put("device_type", "2");
        params.put("media_id", "YOUR_DUOYOU_MEDIA_ID");
        params.put("user_id", AppServer.getUid());

        String key = "YOUR_DUOYOU_APP_KEY";

        // The duoyouSign and deviceIdsParam fields are read again by loadDuoyouAttends. That call only
        // starts after the tasks response, which refresh requests after this method has run.
        duoyouSign = buildSignedQuery(params, key);

        // Cancels an earlier list request before starting another, so that two loads of this list
        // are never pending together.
        if (duoyouListCall != null) {
            duoyouListCall.cancel();
            duoyouListCall = null;
        }

        duoyouListCall = ApiClient.getThirdPartyRetrofit().create(DuoyuServiceBackend.class).getQuickEarnList("YOUR_DUOYOU_MEDIA_ID", AppServer.getUid(), deviceIdsParam, "2", 1, 4, duoyouSign);

        duoyouListCall.enqueue(new ApiCallback<DuoyuServiceBackend.GetListRes>(getActivity()) {

                             @Override
                             public void onFailure(Call<DuoyuServiceBackend.GetListRes> call, Throwable t) {
                                 // Also reached when the call is cancelled by the next load. That
                                 // case is reported like any other failure.
                                 report("onFailure", "loadDuoyouList", ImmutableMap.of("error", Strings.nullToEmpty(t.getMessage())));
                             }

                             @Override
                             public void onResponse(Call<DuoyuServiceBackend.GetListRes> call, Response<DuoyuServiceBackend.GetListRes> response) {

                                 // An HTTP error or an empty body leaves duoyouList as it was, and
                                 // the row keeps its previous previews.
                                 if (!response.isSuccessful() || response.body() == null) {
                                     report("onResponseFailure", "loadDuoyouList", ImmutableMap.of("error", Strings.nullToEmpty(response.message())));
                                     return;
                                 }

                                 // This service signals success with status_code 200 in the body.
                                 // Any other code is reported, and the list stays as it was.
                                 if (response.body().status_code != 200) {
                                     report("onFailure", "loadDuoyouList", ImmutableMap.of("status", Integer.toString(response.body().status_code), "error", Strings.nullToEmpty(response.body().message)));
                                     return;
                                 }

                                 // A successful response with no data also keeps the previous list
                                 // rather than clearing it.
                                 if (response.body().data != null) {

                                     duoyouList = new LinkedList<>();
                                     for (DuoyuServiceBackend.AdItem adItem : response.body().data) {

                                         GameItem item = new GameItem();
                                         item.title = adItem.title;
                                         item.icon = adItem.product_icon;
                                         // Appends the unit to the description text. A null
                                         // description shows as "null元".
                                         item.reward = adItem.fast_earn_price_desc + "元";
                                         item.id = Integer.toString(adItem.advert_id);
                                         duoyouList.add(item);
                                     }
                                 }

                                 if (adapter != null) {

                                     // Redraws only when a row with type "duoyu" is present. If
                                     // the tasks have not arrived yet, the data is empty and
                                     // nothing redraws, but the list is used when setNewData binds
                                     // the rows later.
                                     if (Iterators.indexOf(adapter.getData().iterator(), x -> "duoyu".equals(x.type)) >= 0) {
                                         adapter.notifyDataSetChanged();
                                     }
                                 }
                             }
                         }
        );
    }

    public final void loadXianwanList() {

        String imei = DeviceInfo.getImei(getContext());
        boolean noIMEI = Strings.isNullOrEmpty(imei);

        // An empty IMEI is replaced with "0", and that value is both signed and sent.
        // loadXianwanAttends applies the same fallback so its request matches xianwanSign.
        if (noIMEI)
            imei = "0";

        String sdkAppId = "YOUR_XIANWAN_APP_ID";
        String platform = "2";
        String key = "YOUR_XIANWAN_APP_KEY";
        String oaid = DeviceInfo.getOaid(getContext());

        int version = Build.VERSION.SDK_INT;
        String sdkVersion = Integer.toString(version);
        // Signature input is the plain concatenation in this fixed order: app id, imei, oaid, SDK
        // level, platform, uid, key. Changing any of these values or their order changes the hash
        // that both xianwan requests send.
        String finalSign = sdkAppId + imei + oaid + sdkVersion + platform + AppServer.getUid() + key;

        String md5sign = AppServer.md5(finalSign);

        // Kept for loadXianwanAttends. That method rebuilds the imei and SDK level the same way,
        // so the request parameters agree with this signature.
        xianwanSign = md5sign;

        if (xianwanListCall != null) {
            xianwanListCall.cancel();
            xianwanListCall = null;
        }

        xianwanListCall = ApiClient.getThirdPartyRetrofit().create(XianwanServiceBackend.class).getQuickEarnList(platform,
                imei, sdkVersion, DeviceInfo.getOaid(getContext()), sdkAppId, AppServer.getUid(), platform, md5sign, 1, 4);
        xianwanListCall.enqueue(new ApiCallback<XianwanServiceBackend.GetListRes>(getActivity()) {

                              @Override
                              public void onFailure(Call<XianwanServiceBackend.GetListRes> call, Throwable t) {
                                  report("onFailure", "QuickEarnListCall", ImmutableMap.of("error", Strings.nullToEmpty(t.getMessage())));
                              }

                              @Override
                              public void onResponse(Call<XianwanServiceBackend.GetListRes> call, Response<XianwanServiceBackend.GetListRes> response) {

                                  if (!response.isSuccessful() || response.body() == null) {
                                      report("onResponseFailure", "QuickEarnListCall", ImmutableMap.of("error", Strings.nullToEmpty(response.message())));
                                      return;
                                  }

                                  // This service signals success with status 0 in the body.
                                  if (response.body().status != 0) {
                                      report("onXianwanFailure", "QuickEarnListCall", ImmutableMap.of("status", Integer.toString(response.body().status), "error", Strings.nullToEmpty(response.body().msg)));
                                      return;
                                  }

                                  // Replaces the preview list on each success, so rows bound
                                  // afterwards see only the newest games.
                                  xianwanList = new LinkedList<>();
                                  for (XianwanServiceBackend.AdItem adItem : response.body().list) {
                                      GameItem item = new GameItem();
                                      item.title = adItem.adnamecut;
                                      item.icon = adItem.imgurl;
                                      item.reward = adItem.earnmoney + "元";
                                      item.id = adItem.adid;
                                      xianwanList.add(item);
                                  }

                                  if (adapter != null) {

                                      // Redraws only if a "xianwan" row is already in the adapter.
                                      // Otherwise the list is picked up when the rows are first
                                      // bound.
                                      if (Iterators.indexOf(adapter.getData().iterator(), x -> "xianwan".equals(x.type)) >= 0) {
                                          adapter.notifyDataSetChanged();
                                      }
                                  }
                              }

                          }
        );
    }

    public final void loadYuwanList() {

        String imei = DeviceInfo.getImei(getContext());

        // Without an IMEI the OAID is sent in that parameter instead. loadYuwanAttends uses the
        // same fallback.
        if (Strings.isNullOrEmpty(imei)) {
            imei = DeviceInfo.getOaid(getContext());
        }

        String key = "YOUR_YUWAN_APP_KEY";
        // The yuwan signature covers only the key, the uid and a fixed suffix, not the device id.
        // One uid therefore always produces the same yuwanSign.
        String str = key + AppServer.getUid() + "YOUR_YUWAN_SIGN_SUFFIX";

        yuwanSign = AppServer.md5(str).toLowerCase();

        if (yuwanListCall != null) {
            yuwanListCall.cancel();
            yuwanListCall = null;
        }

        // Integer.valueOf throws NumberFormatException for an empty, null or non-numeric uid. The
        // exception escapes before the request is made, and refresh catches it.
        yuwanListCall = ApiClient.getThirdPartyRetrofit().create(YuwanServiceBackend.class).getList(1, imei, 0, Integer.valueOf(AppServer.getUid()), yuwanSign);
        yuwanListCall.enqueue(new ApiCallback<YuwanServiceBackend.GetListRes>(getActivity()) {

                            @Override
                            public void onFailure(Call<YuwanServiceBackend.GetListRes> call, Throwable t) {
                                report("onFailure", "QuickEarnListCall", ImmutableMap.of("error", Strings.nullToEmpty(t.getMessage())));
                            }

                            @Override
                            public void onResponse(Call<YuwanServiceBackend.GetListRes> call, Response<YuwanServiceBackend.GetListRes> response) {

                                if (!response.isSuccessful() || response.body() == null) {
                                    report("onResponseFailure", "QuickEarnListCall", ImmutableMap.of("error", Strings.nullToEmpty(response.message())));
                                    return;
                                }

                                // Success here is code 200 in the body. Other codes are reported,
                                // and yuwanList stays as it was.
                                if (response.body().code != 200) {
                                    report("onYuwanFailure", "getList", ImmutableMap.of("status", Integer.toString(response.body().code), "error", Strings.nullToEmpty(response.body().msg)));
                                    return;
                                }

                                yuwanList = new LinkedList<>();
                                for (YuwanServiceBackend.AdItem adItem : response.body().data) {
                                    GameItem item = new GameItem();
                                    item.title = adItem.adName;
                                    item.icon = adItem.appIcon;
                                    // Joins the reward amount and the currency name directly, for
                                    // example 10 and "金币" give "10金币".
                                    item.reward = adItem.taskTotalReward + adItem.mediaCurrencyName;
                                    // stageId becomes the game id that the click handlers pass to
                                    // openYuwanAd.
                                    item.id = adItem.stageId + "";
                                    yuwanList.add(item);
                                }

                                if (adapter != null) {

                                    // Like the other loaders, this redraws only when a row of this
                                    // type is already showing.
                                    if (Iterators.indexOf(adapter.getData().iterator(), x -> "yuwan".equals(x.type)) >= 0) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
        );
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_center, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        rootView.findViewById(R.id.statusBar).setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Starts with no rows. The rows arrive from the tasks response in refresh.
        adapter = new QuickAdapter(null);

        // 页尾
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_task_game_center_footer, recyclerView, false);
        // The footer's text view later receives the note from the tasks response.
        adapter.addFooterView(footerView);

        recyclerView.setAdapter(adapter);

        // 绑定点击事件
        adapter.setOnItemClickListener((adapter1, view, position) -> handleItemClick(adapter1, view, position));

        // The first refresh starts here. onResume calls refresh again, and that second call
        // cancels the requests the first one started.
        refresh();

        rootView.findViewById(R.id.money_income_back).setVisibility(View.INVISIBLE);

        // Opens ImmediatelyWithdrawActivity. The debouncing listener drops rapid repeat taps.
        rootView.findViewById(R.id.logs).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                Intent intent = new Intent(GameCenterFragment.this.getContext(), ImmediatelyWithdrawActivity.class);
                GameCenterFragment.this.startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Only the task request is cancelled here. Its failure callback ignores the cancellation,
        // so no toast appears on teardown.
        if (tasksCall != null) {
            tasksCall.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs only when the fragment becomes visible, which matches the hidden check inside
        // updateIncomeBar.
        if (!hidden) {
            updateIncomeBar();
        }
    }

    /**
     * Sticky, so a LoginEvent posted before this subscriber registers is still delivered. Removing
     * it stops the same login from reloading the list again on a later registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(LoginEvent event) {
        // 清除粘性事件
        EventBus.getDefault().removeStickyEvent(event);

        // 重新加载任务
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        refresh();
        updateIncomeBar();
    }

    /**
     * Starts a full reload. attendsList starts as a new list, and the attends chain later refills it
     * in a fixed order: xianwan, then duoyou, then yuwan. Only the last step inserts the attends
     * header row. If any step fails, the chain stops there, so later providers are not loaded and
     * no header row is added.
     */
    @Override
    public void refresh() {
        if (getActivity() == null) {
            return;
        }

        // A new list, not a cleared one: the attends row still shown keeps its inner adapter's list.
        attendsList = new LinkedList<>();

        // Each loader has its own try, so a failure in one, such as a non-numeric uid in the yuwan
        // step, still lets the others and the tasks request run.
        try {
            loadDuoyouList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            loadXianwanList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            loadYuwanList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The old tasks call is cancelled and then replaced below. Its callback reaches onFailure
        // with the cancellation message and returns silently.
        if (tasksCall != null)
            tasksCall.cancel();

        // Stops any attends chain left from an earlier refresh. Without this, an old step could
        // append to the new attendsList or insert a second attends row.
        if (xianwanAttendsCall != null) {
            xianwanAttendsCall.cancel();
            xianwanAttendsCall = null;
        }

        if (duoyouAttendsCall != null) {
            duoyouAttendsCall.cancel();
            duoyouAttendsCall = null;
        }

        if (yuwanAttendsCall != null) {
            yuwanAttendsCall.cancel();
            yuwanAttendsCall = null;
        }

        // Uses ApiClient.getInstance, which is the app's own backend client. The provider requests
        // use the third-party Retrofit client instead.
        tasksCall = ApiClient.getInstance().create(TasksServiceBackend.class).getGameCenterTasks();
        tasksCall.enqueue(new ApiCallback<TasksServiceBackend.TasksResponse>(getActivity()) {

            @Override
            public void onFailure(Call<TasksServiceBackend.TasksResponse> call, Throwable t) {
                // Treats a cancelled call as the IOException with message "Canceled". Only real
                // failures show the network toast.
                if (t instanceof IOException && "Canceled".equals(t.getMessage())) {
                    return;
                }

                ToastUtils.show(GameCenterFragment.this.getActivity(), "网络异常");
            }

            @Override
            public void onResponse(Call<TasksServiceBackend.TasksResponse> call, Response<TasksServiceBackend.TasksResponse> response) {

                TasksServiceBackend.TasksResponse resObj = response.body();
                // Stored even when the response failed, in which case it becomes null.
                tasksResponse = resObj;

                if (response.isSuccessful() && resObj != null) {
                    // With no tasks or no adapter, the rows are left as they are and no attends
                    // chain starts.
                    if (adapter != null && resObj.tasks != null && resObj.tasks.size() > 0) {

                        List<TasksServiceBackend.Task> tasks = new ArrayList<>();
                        for (TasksServiceBackend.Task task : resObj.tasks) {
                            // Tasks are kept in server order. A "yuwan" task is dropped unless the
                            // config enables yuwan and the application reports yuwan as
                            // initialised. Every other action is kept as is.
                            switch (task.action) {
                                case "yuwan":
                                    if (AppServer.getConfig(AppServer.getApp()).enableYuwan && Application.get().yuwanInited) {
                                        tasks.add(task);
                                    }
                                    break;

                                default:
                                    tasks.add(task);
                                    break;
                            }
                        }
                        // Replaces every row, including an attends row from an earlier refresh.
                        // The new chain adds a fresh one when it finishes.
                        adapter.setNewData(tasks);

                        // 加载列表
                        loadXianwanAttends();
                    }

                    if (footerView != null) {
                        TextView footerTextView = footerView.findViewById(R.id.text);

                        if (footerTextView != null) {
                            // The note may contain HTML markup. A null note becomes an empty
                            // footer.
                            footerTextView.setText(Html.fromHtml(Strings.nullToEmpty(resObj.note)));
                        }
                    }
                } else {
                    ToastUtils.show(GameCenterFragment.this.getActivity(), "网络异常");
                }
            }
        });
    }

    // 依次加载闲玩、多游、yuwan 的在玩列表
    public void loadXianwanAttends() {

        String imei = DeviceInfo.getImei(getContext());
        boolean noIMEI = Strings.isNullOrEmpty(imei);

        String sdkAppId = "YOUR_XIANWAN_APP_ID";
        String platform = "2";

        int version = Build.VERSION.SDK_INT;

        // Each chain step cancels all three attends calls, not just its own, so a restarted chain
        // also stops any later step still pending from before.
        if (xianwanAttendsCall != null) {
            xianwanAttendsCall.cancel();
            xianwanAttendsCall = null;
        }

        if (duoyouAttendsCall != null) {
            duoyouAttendsCall.cancel();
            duoyouAttendsCall = null;
        }

        if (yuwanAttendsCall != null) {
            yuwanAttendsCall.cancel();
            yuwanAttendsCall = null;
        }

        // Sends the same imei fallback "0", SDK level and platform that loadXianwanList signed,
        // together with the stored xianwanSign.
        xianwanAttendsCall = ApiClient.getThirdPartyRetrofit().create(XianwanServiceBackend.class)
                .attends(platform,
                        noIMEI ? "0" : imei, Integer.toString(version), DeviceInfo.getOaid(getContext()), sdkAppId, AppServer.getUid(), "2", xianwanSign, "0", 1, 100);

        xianwanAttendsCall.enqueue(new ApiCallback<XianwanServiceBackend.GetListRes>(getActivity()) {
                                       @Override
                                       public void onFailure(Call<XianwanServiceBackend.GetListRes> call, Throwable t) {
                                           report("onFailure", "XianwanAttends", ImmutableMap.of("error", Strings.nullToEmpty(t.getMessage())));
                                       }

                                       @Override
                                       public void onResponse(Call<XianwanServiceBackend.GetListRes> call, Response<XianwanServiceBackend.GetListRes> response) {

                                           if (!response.isSuccessful() || response.body() == null) {
                                               report("onResponseFailure", "XianwanAttends", ImmutableMap.of("error", Strings.nullToEmpty(response.message())));
                                               return;
                                           }

                                           // A failure at any point in this callback returns
                                           // before loadDuoyouAttends, so the rest of the chain
                                           // and the attends row are skipped.
                                           if (response.body().status != 0) {
                                               report("onFailure", "XianwanAttends", ImmutableMap.of("status", Integer.toString(response.body().status), "error", Strings.nullToEmpty(response.body().msg)));
                                               return;
                                           }

                                           if (response.body().list != null) {
                                               for (XianwanServiceBackend.AdItem adItem : response.body().list) {

                                                   // Registration times are read as wall-clock text in
                                                   // the GMT+8 zone. The formatter is built inside the
                                                   // loop, so each item gets its own.
                                                   SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                                                   simpleDate.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

                                                   AttendItem item = new AttendItem();
                                                   item.type = "xianwan";
                                                   item.title = adItem.adnamecut;
                                                   item.icon = adItem.imgurl;
                                                   item.id = adItem.adid;
                                                   // earnmoney arrives as text and is parsed into a
                                                   // float for income.
                                                   item.income = Float.valueOf(adItem.earnmoney);

                                                   // Stores epoch seconds, which is the milliseconds
                                                   // from parse divided by 1000. A missing or malformed
                                                   // regtime throws, and the catch leaves timestamp at
                                                   // 0.
                                                   try {
                                                       item.timestamp = simpleDate.parse(adItem.regtime).getTime() / 1000;
                                                   } catch (Exception e) {
                                                   }
                                                   attendsList.add(item);
                                               }
                                           }

                                           // Only a successful xianwan response moves the chain to
                                           // the duoyou step. A response with a null list still
                                           // moves it on.
                                           loadDuoyouAttends();
                                       }
                                   }
        );
    }

    /**
     * Uses duoyouSign and deviceIdsParam from the last loadDuoyouList run. duoyou items get no
     * timestamp.
     */
    public void loadDuoyouAttends() {

        // The outer try catches anything thrown while building or enqueueing the request. The
        // chain then stops without a callback.
        try {
            if (xianwanAttendsCall != null) {
                xianwanAttendsCall.cancel();
                xianwanAttendsCall = null;
            }

            if (duoyouAttendsCall != null) {
                duoyouAttendsCall.cancel();
                duoyouAttendsCall = null;
            }

            if (yuwanAttendsCall != null) {
                yuwanAttendsCall.cancel();
                yuwanAttendsCall = null;
            }

            // Sends the deviceIdsParam and duoyouSign kept by loadDuoyouList, together with the
            // same media id, uid and device type that were signed.
            duoyouAttendsCall = ApiClient.getThirdPartyRetrofit().create(DuoyuServiceBackend.class).attends("YOUR_DUOYOU_MEDIA_ID", AppServer.getUid(), deviceIdsParam, "2", 1, 100, duoyouSign);

            duoyouAttendsCall.enqueue(new ApiCallback<DuoyuServiceBackend.GetListRes>(getActivity()) {

                                    @Override
                                    public void onFailure(Call<DuoyuServiceBackend.GetListRes> call, Throwable t) {
                                        report("onFailure", "DuoyouAttends", ImmutableMap.of("error", Strings.nullToEmpty(t.getMessage())));
                                    }

                                    @Override
                                    public void onResponse(Call<DuoyuServiceBackend.GetListRes> call, Response<DuoyuServiceBackend.GetListRes> response) {

                                        if (!response.isSuccessful() || response.body() == null) {
                                            report("onResponseFailure", "DuoyouAttends", ImmutableMap.of("error", Strings.nullToEmpty(response.message())));
                                            return;
                                        }

                                        // Success is status_code 200, the same rule the duoyou
                                        // list uses.
                                        if (response.body().status_code != 200) {
                                            report("onFailure", "DuoyouAttends", ImmutableMap.of("status", Integer.toString(response.body().status_code), "error", Strings.nullToEmpty(response.body().message)));
                                            return;
                                        }

                                        if (response.body().data != null) {
                                            for (DuoyuServiceBackend.AdItem adItem : response.body().data) {

                                                AttendItem item = new AttendItem();
                                                item.type = "duoyou";
                                                item.title = adItem.title;
                                                item.icon = adItem.product_icon;
                                                // member_income arrives as text and is parsed into
                                                // the float income.
                                                item.income = Float.valueOf(adItem.member_income);
                                                item.id = Integer.toString(adItem.advert_id);
                                                attendsList.add(item);
                                            }
                                        }

                                        // This is reached only after a successful duoyou response.
                                        // The yuwan step is the last one and is the only step that
                                        // adds the header row. Like refresh, it catches a non-numeric
                                        // uid, which ends the chain here.
                                        try {
                                            loadYuwanAttends();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
            );

        } catch (Exception e) {
            // Exceptions from the setup above end up here. The chain ends and no attends row is
            // added.
            e.printStackTrace();
        }
    }

    public void loadYuwanAttends() {

        String imei = DeviceInfo.getImei(getContext());
        boolean noIMEI = Strings.isNullOrEmpty(imei);

        // Matches loadYuwanList: the OAID replaces a missing IMEI. The stored yuwanSign does not
        // depend on this value.
        if (noIMEI) {
            imei = DeviceInfo.getOaid(getContext());
        }

        if (xianwanAttendsCall != null) {
            xianwanAttendsCall.cancel();
            xianwanAttendsCall = null;
        }

        if (duoyouAttendsCall != null) {
            duoyouAttendsCall.cancel();
            duoyouAttendsCall = null;
        }

        if (yuwanAttendsCall != null) {
            yuwanAttendsCall.cancel();
            yuwanAttendsCall = null;
        }

        // Integer.valueOf throws before enqueue for a non-numeric uid. The try in the duoyou
        // callback catches that.
        yuwanAttendsCall = ApiClient.getThirdPartyRetrofit().create(YuwanServiceBackend.class).atends(1, imei, 0, Integer.valueOf(AppServer.getUid()), yuwanSign);

        yuwanAttendsCall.enqueue(new ApiCallback<YuwanServiceBackend.GetListRes>(getActivity()) {

                                  @Override
                                  public void onFailure(Call<YuwanServiceBackend.GetListRes> call, Throwable t) {
                                      report("onFailure", "YuwanAttends", ImmutableMap.of("error", Strings.nullToEmpty(t.getMessage())));
                                  }

                                  @Override
                                  public void onResponse(Call<YuwanServiceBackend.GetListRes> call, Response<YuwanServiceBackend.GetListRes> response) {

                                      if (!response.isSuccessful() || response.body() == null) {
                                          report("onResponseFailure", "YuwanAttends", ImmutableMap.of("error", Strings.nullToEmpty(response.message())));
                                          return;
                                      }

                                      // A non-200 code returns before the row insertion, so
                                      // nothing is inserted for this refresh.
                                      if (response.body().code != 200) {
                                          report("onFailure", "YuwanAttends", ImmutableMap.of("status", Integer.toString(response.body().code), "error", Strings.nullToEmpty(response.body().msg)));
                                          return;
                                      }

                                      if (response.body().data != null) {
                                          for (YuwanServiceBackend.AdItem adItem : response.body().data) {

                                              AttendItem item = new AttendItem();
                                              item.type = "yuwan";
                                              item.title = adItem.adName;
                                              item.icon = adItem.appIcon;
                                              item.id = adItem.stageId + "";
                                              item.income = Float.valueOf(adItem.userReceivedReward);
                                              attendsList.add(item);
                                          }
                                      }

                                      // The row is inserted only when at least one provider
                                      // returned an entry. When all three lists are empty, nothing
                                      // is added.
                                      if (attendsList != null && attendsList.size() > 0) {
                                          if (adapter != null) {
                                              // 在列表顶部插入在玩列表
                                              TasksServiceBackend.Task task = new TasksServiceBackend.Task();
                                              // atends 1 makes QuickAdapter bind this task with
                                              // the attends layout. That layout reads attendsList
                                              // rather than any field of this Task.
                                              task.atends = 1;
                                              adapter.addData(0, task);
                                              // Scrolls to the top so the newly inserted row at
                                              // position 0 is visible.
                                              recyclerView.scrollToPosition(0);
                                          }
                                      }
                                  }
                              }
        );
    }

    private void handleItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Without a base login or a uid, the click posts LoginRequiredEvent and opens nothing.
        if (!AppServer.hasBaseLogged() || Strings.isNullOrEmpty(AppServer.getUid())) {

            EventBus.getDefault().post(new LoginRequiredEvent());
            return;
        }

        // 已登录
        if (requestStoragePermission())
            return;

        // Each adapter row is a Task, including the inserted attends row, so the cast holds for
        // any position.
        TasksServiceBackend.Task task = (TasksServiceBackend.Task) adapter.getItem(position);

        report("OnItemClick", task.action, null);

        // Disabled tasks are still reported but open nothing.
        if (!task.enable) {
            return;
        }

        // Calls openXianwanAd twice when param0 is set: first with an empty id, which gives
        // pageType 0, then with param0, which gives pageType 1. Without param0, only the first
        // call happens.
        if ("xianwan".equals(task.action)) {

            openXianwanAd("");

            if (!Strings.isNullOrEmpty(task.param0)) {
                openXianwanAd(task.param0);
            }
        }

        if ("duoyu".equals(task.action)) {

            openDuoyouAd("");

            if (!Strings.isNullOrEmpty(task.param0)) {
                openDuoyouAd(task.param0);
            }
        }

        if ("yuwan".equals(task.action)) {

            openYuwanAd("");

            if (!Strings.isNullOrEmpty(task.param0)) {
                openYuwanAd(task.param0);
            }
        }
    }

    /**
     * Inner adapter for the attends row. Every item uses the item_atends layout with an icon and a
     * title.
     */
    public final class AtendsQuickAdapter extends BaseQuickAdapter<AttendItem, BaseViewHolder> {

        public AtendsQuickAdapter(List<AttendItem> data) {
            super(data);
        }

        @Override
        public void convert(BaseViewHolder helper, AttendItem item) {

            ImageView icon = helper.getView(R.id.icon);
            // Loads the icon asynchronously through the shared image loader.
            ApiClient.getImageLoader().load(item.icon).into(icon);
            ((TextView) helper.getView(R.id.name)).setText(item.title);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, R.layout.item_atends);
        }
    }

    private void handleAttendClick(BaseQuickAdapter adapter, View view, int position) {

        // Uses the same login gate as task rows, so an attends entry opens nothing before login.
        if (!AppServer.hasBaseLogged() || Strings.isNullOrEmpty(AppServer.getUid())) {

            EventBus.getDefault().post(new LoginRequiredEvent());
            return;
        }

        // 已登录
        if (requestStoragePermission())
            return;

        // The type string set by each chain step decides which open method receives the stored id.
        AttendItem task = (AttendItem) adapter.getItem(position);

        if (task != null) {
            if ("xianwan".equals(task.type)) {
                openXianwanAd(task.id);
            } else if ("yuwan".equals(task.type)) {
                openYuwanAd(task.id);
            } else if ("duoyou".equals(task.type)) {
                openDuoyouAd(task.id);
            }
        }
    }

    /**
     * Outer adapter for the task rows. It binds normal task rows and the attends row through one
     * multi-type delegate.
     */
    public final class QuickAdapter extends BaseQuickAdapter<TasksServiceBackend.Task, BaseViewHolder> {

        public QuickAdapter(List<TasksServiceBackend.Task> data) {
            super(data);

            setMultiTypeDelegate(new MultiTypeDelegate<TasksServiceBackend.Task>() {
                @Override
                public int getItemType(TasksServiceBackend.Task entity) {
                    // The view type is the task's atends value: the attends row inserted by
                    // loadYuwanAttends uses 1, and any task whose atends is 0 gets the normal task
                    // layout.
                    return entity.atends;
                }
            });

            // Registers layouts only for types 0 and 1, and convert also handles only those two.
            getMultiTypeDelegate().registerItemType(0, R.layout.list_item_task_moneygames)
                    .registerItemType(1, R.layout.list_item_task_atends);
        }

        @Override
        public void convert(BaseViewHolder helper, TasksServiceBackend.Task task) {

            switch (helper.getItemViewType()) {
                case 0: {
                    TextView done = helper.getView(R.id.done);

                    // 已完成状态显示
                    if (task.done && task.enable && done != null) {
                        done.setVisibility(View.VISIBLE);
                        done.setText(task.button);
                        helper.setVisible(R.id.button, false);
                    } else {
                        if (done != null) {
                            done.setVisibility(View.GONE);
                        }
                        helper.setVisible(R.id.button, true);
                    }

                    helper.setText(R.id.title, task.title);
                    helper.setText(R.id.desc, task.desc);
                    helper.setText(R.id.button, task.button);
                    helper.setEnabled(R.id.button, task.enable);

                    // 金币显示
                    if (!Strings.isNullOrEmpty(task.coin)) {
                        helper.setVisible(R.id.coin, true);

                        helper.setText(R.id.coin_note, task.coin);
                    } else {
                        helper.setVisible(R.id.coin, false);
                    }

                    // 现金显示
                    if (!Strings.isNullOrEmpty(task.money)) {
                        helper.setVisible(R.id.money, true);

                        helper.setText(R.id.money_note, task.money);
                    } else {
                        helper.setVisible(R.id.money, false);
                    }

                    // Picks the preview list by task.type, while clicks on the whole row dispatch
                    // by task.action. Both fields have to carry the provider string for a row to
                    // behave consistently.
                    if ("xianwan".equals(task.type)) {
                        helper.setVisible(R.id.fire, task.hot);
                        bindGames("xianwan", xianwanList, helper, task);
                    } else if ("duoyu".equals(task.type)) {
                        helper.setVisible(R.id.fire, task.hot);
                        bindGames("duoyu", duoyouList, helper, task);
                    } else if ("yuwan".equals(task.type)) {
                        helper.setVisible(R.id.fire, task.hot);
                        bindGames("yuwan", yuwanList, helper, task);
                    }
                    break;
                }

                case 1: {

                    // Builds a new inner adapter on each bind and hands it the current attendsList
                    // object. An empty or null list leaves the row unbound.
                    if (attendsList != null && attendsList.size() > 0) {
                        attendsRecyclerView = helper.getView(R.id.recyclerView);
                        attendsAdapter = new AtendsQuickAdapter(null);
                        attendsRecyclerView.setAdapter(attendsAdapter);
                        attendsAdapter.setNewData(attendsList);
                        // Inner clicks go to handleAttendClick, which has its own login and
                        // permission checks.
                        attendsAdapter.setOnItemClickListener((adapter1, view, position) -> handleAttendClick(adapter1, view, position));
                    }
                } break;
                default:
                    break;
            }
        }

        public final void bindGames(String type, List<GameItem> gameItems, BaseViewHolder helper, TasksServiceBackend.Task task) {

            // A provider whose list has not loaded, or came back empty, hides the whole games
            // strip.
            if (gameItems == null || gameItems.isEmpty()) {
                helper.setVisible(R.id.games, false);
                return;
            }

            helper.setVisible(R.id.games, true);

            int[] ids = new int[]{R.id.game1, R.id.game2, R.id.game3, R.id.game4};

            // Fills up to four slots in order. With two games, game1 and game2 get the filled-slot
            // setGone value and a click listener, and game3 and game4 get the other value.
            for (int i = 0; i < 4; i++) {
                if (i >= gameItems.size()) {
                    helper.setGone(ids[i], false);
                    continue;
                }

                helper.setGone(ids[i], true);
                GameItem item = gameItems.get(i);

                // Captured for the click listener below, so each slot keeps the id of the game it
                // was bound with.
                String adId = item.id;

                ViewGroup game = helper.getView(ids[i]);
                game.setOnClickListener(new DebouncingOnClickListener() {

                    @Override
                    public void doClick(View v) {

                        // A tap that starts the permission request opens nothing.
                        if (requestStoragePermission())
                            return;

                        // Follows the same two-step pattern as handleItemClick: an empty-id call
                        // first, then a call with the game's id when it has one.
                        if ("xianwan".equals(type)) {

                            openXianwanAd("");

                            if (!Strings.isNullOrEmpty(adId)) {
                                openXianwanAd(adId);
                            }
                        }

                        if ("yuwan".equals(type)) {

                            openYuwanAd("");

                            if (!Strings.isNullOrEmpty(adId)) {
                                openYuwanAd(adId);
                            }
                        }

                        if ("duoyu".equals(type)) {

                            openDuoyouAd("");

                            if (!Strings.isNullOrEmpty(adId)) {
                                openDuoyouAd(adId);
                            }
                        }
                    }
                });

                ImageView icon = game.findViewById(R.id.icon);
                // Icon, name and reward views are looked up inside each slot's own layout, so the
                // four slots are expected to share the same child ids.
                ApiClient.getImageLoader().load(item.icon).into(icon);

                TextView title = game.findViewById(R.id.name);
                title.setText(item.title);

                TextView reward = game.findViewById(R.id.reward);
                reward.setText(item.reward);
            }
        }
    }
}
