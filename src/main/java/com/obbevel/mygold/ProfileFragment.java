package com.obbevel.mygold;

import android.os.Bundle;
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
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.event.LoginRequiredEvent;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.DeviceInfo;
import com.obbevel.mygold.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A user's profile (params uid, rid, key from a video; none for the user's own) with the follow
 * button and the user's posts; a post opens the video pager at that post.
 */
public class ProfileFragment extends BaseFragment {
    public View header;
    public BaseQuickAdapter<FeedVideoItem, BaseViewHolder> adapter;
    public String uid;
    public String rid;
    public String key;
    public UgcVideoServiceBackend.GetProfileRes profile;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.s_fragment_list, container, false);
        root.findViewById(R.id.back_btn).setOnClickListener(v -> close());
        RecyclerView list = root.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseQuickAdapter<FeedVideoItem, BaseViewHolder>(R.layout.s_item_two_lines) {
            @Override
            protected void convert(BaseViewHolder helper, FeedVideoItem item) {
                helper.setText(R.id.title, Strings.nullToEmpty(item.title))
                        .setText(R.id.desc, Strings.nullToEmpty(item.date))
                        .setText(R.id.value, "0".equals(item.stars) ? "赞" : Strings.nullToEmpty(item.stars))
                        .setVisible(R.id.image, true);
                if (!Strings.isNullOrEmpty(item.img)) {
                    ApiClient.getImageLoader().load(item.img).into((ImageView) helper.getView(R.id.image));
                }
            }
        };
        header = inflater.inflate(R.layout.s_profile_header, list, false);
        header.findViewById(R.id.button).setOnClickListener(v -> onButtonClick());
        adapter.addHeaderView(header);
        adapter.bindToRecyclerView(list);
        adapter.setOnLoadMoreListener(() -> loadPosts(true), list);
        adapter.setOnItemClickListener((a, view, position) ->
                EventBus.getDefault().post(new GotoPageEvent("duoduo_video", ImmutableMap.of("source", 4, "uid", uid, "list", new ArrayList<>(adapter.getData()), "pos", position))));
        return root;
    }

    @Override
    public void onEvent(Object o0, Object o1, Object o2) {
        uid = Strings.isNullOrEmpty((String) o0) ? AppServer.getUid() : (String) o0;
        rid = Strings.nullToEmpty((String) o1);
        key = Strings.nullToEmpty((String) o2);
        if (header == null) {
            return;
        }
        ((TextView) header.findViewById(R.id.button)).setText(isSelf() ? "编辑资料" : "关注");
        loadProfile();
        loadPosts(false);
    }

    private boolean isSelf() {
        return uid.equals(AppServer.getUid());
    }

    private void onButtonClick() {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new LoginRequiredEvent());
        } else if (isSelf()) {
            EventBus.getDefault().post(new GotoPageEvent("edit_profile"));
        } else if (profile != null) {
            UgcVideoServiceBackend service = ApiClient.getInstance().create(UgcVideoServiceBackend.class);
            boolean follow = profile.state == 0;
            (follow ? service.follow(uid, key, rid, 0L) : service.unFollow(uid, key, rid, 0L)).enqueue(new ApiCallback<Void>(getContext()) {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        profile.state = follow ? 1 : 0;
                        ((TextView) header.findViewById(R.id.button)).setText(follow ? "已关注" : "关注");
                    } else {
                        ToastUtils.show(getContext(), "网络异常，请稍候再试");
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    ToastUtils.show(getContext(), "网络异常，请稍候再试");
                }
            });
        }
    }

    private void loadProfile() {
        ApiClient.getInstance().create(UgcVideoServiceBackend.class).getProfile(uid).enqueue(new ApiCallback<UgcVideoServiceBackend.GetProfileRes>(getContext()) {
            @Override
            public void onResponse(Call<UgcVideoServiceBackend.GetProfileRes> call, Response<UgcVideoServiceBackend.GetProfileRes> response) {
                profile = response.body();
                if (!response.isSuccessful() || profile == null) {
                    ToastUtils.show(getContext(), "网络异常，请稍候再试");
                    return;
                }
                ((TextView) header.findViewById(R.id.nickname)).setText(Strings.nullToEmpty(profile.nickname));
                ((TextView) header.findViewById(R.id.userdesc)).setText(Strings.isNullOrEmpty(profile.desc) ? "还没有简介" : profile.desc);
                ((TextView) header.findViewById(R.id.stats)).setText(profile.follower + " 粉丝   " + profile.follow + " 关注   " + profile.stars + " 获赞");
                if (!isSelf()) {
                    ((TextView) header.findViewById(R.id.button)).setText(profile.state == 0 ? "关注" : "已关注");
                }
                if (!Strings.isNullOrEmpty(profile.avatar)) {
                    ApiClient.getImageLoader().load(profile.avatar).into((ImageView) header.findViewById(R.id.avatar));
                }
            }

            @Override
            public void onFailure(Call<UgcVideoServiceBackend.GetProfileRes> call, Throwable t) {
                ToastUtils.show(getContext(), "网络异常，请稍候再试");
            }
        });
    }

    private void loadPosts(boolean more) {
        int start = more ? adapter.getData().size() : 0;
        ApiClient.getInstance().create(UgcVideoServiceBackend.class).getPostList(DeviceInfo.getUuid(getContext()), uid, start, 10).enqueue(new ApiCallback<List<FeedVideoItem>>(getContext()) {
            @Override
            public void onResponse(Call<List<FeedVideoItem>> call, Response<List<FeedVideoItem>> response) {
                List<FeedVideoItem> items = response.body();
                if (!response.isSuccessful() || items == null) {
                    adapter.loadMoreFail();
                    return;
                }
                if (more) {
                    adapter.addData(items);
                } else {
                    adapter.setNewData(items);
                }
                if (items.size() < 10) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(Call<List<FeedVideoItem>> call, Throwable t) {
                adapter.loadMoreFail();
            }
        });
    }
}
