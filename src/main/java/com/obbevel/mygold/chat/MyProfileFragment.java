/*
 * Shows the profile header: nickname, user id, balance, avatar and a blurred copy of the avatar as
 * background. Its buttons post EventBus events to navigate. Withdraw and edit-profile first
 * require a base login and otherwise post LoginRequiredEvent. Setting navigates without that
 * check. refresh fetches the user info and fills the header. It is called when the view is
 * created, when the fragment becomes unhidden, after login, and on resume while visible. It
 * returns immediately if the user is not logged in.
 */
package com.obbevel.mygold.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.squareup.picasso.Transformation;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.event.LoginEvent;
import com.obbevel.mygold.event.LoginRequiredEvent;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class MyProfileFragment extends BaseFragment implements Refreshable {

    /**
     * Inflated once in onCreateView. The refresh callback looks up its child views later, so it
     * must be set before any refresh response arrives.
     */
    public View headerView;

    public MyProfileFragment() {
    }

    /**
     * Thin wrapper that passes straight through to applyBlur.
     */
    public static Bitmap blurBitmap(Context context, Bitmap image, int radius) {
        return applyBlur(context, image, radius);
    }


    /**
     * Blurs the bitmap in place: the result is copied back into the passed image, and that same
     * object is returned. ScriptIntrinsicBlur accepts radii above 0 and up to 25, and Element.U8_4
     * matches 4-channel 8-bit pixels such as ARGB_8888.
     */
    public static Bitmap applyBlur(Context context, Bitmap image, int radius) {
        //创建RenderScript内核对象
        RenderScript rs = RenderScript.create(context);
        // 创建一个模糊效果的RenderScript的工具对象
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // 由于RenderScript并没有使用VM来分配内存,所以需要使用Allocation类来创建和分配内存空间
        // 创建Allocation对象的时候其实内存是空的,需要使用copyTo()将数据填充进去
        Allocation tmpIn = Allocation.createFromBitmap(rs, image);
        // Output allocation with the same type as the input, so copyTo can write the result back
        // into the source bitmap.
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());

        blurScript.setInput(tmpIn);
        blurScript.setRadius(radius);
        blurScript.forEach(tmpOut);
        tmpOut.copyTo(image);
        // 销毁
        rs.destroy();
        return image;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        headerView = inflater.inflate(R.layout.item_chat_profile_header, container, false);
        headerView.findViewById(R.id.withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Withdraw needs a base login. Without one, LoginRequiredEvent is posted instead
                // of navigating.
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                } else {
                    EventBus.getDefault().post(new GotoPageEvent("withdraw"));
                }
            }
        });

        headerView.findViewById(R.id.edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same login gate as withdraw, applied to profile editing.
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                } else {
                    EventBus.getDefault().post(new GotoPageEvent("edit_profile"));
                }
            }
        });

        headerView.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings opens without any login check.
                EventBus.getDefault().post(new GotoPageEvent("setting"));
            }
        });

        // First fill of the header. It does nothing until the user is logged in.
        refresh();

        return headerView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fetches again only when the fragment is being shown, not when it is hidden.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onLogin(LoginEvent evt) {
        super.onLogin(evt);
        // After the base handling, fetches again so the header shows the newly logged-in user.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the request while hidden. onHiddenChanged covers the moment it is shown.
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        // Without a base login no request is made, and the header keeps whatever it last showed.
        if (!AppServer.hasBaseLogged()) {
            return;
        }

        ApiClient.getInstance().create(ChatsServiceBackend.class).getUserInfo().enqueue(new ApiCallback<ChatsServiceBackend.GetUserInfoRes>(getActivity()) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetUserInfoRes> call, Throwable throwable) {
                ToastUtils.show(MyProfileFragment.this.getActivity(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetUserInfoRes> call, Response<ChatsServiceBackend.GetUserInfoRes> response) {
                // A failed status or a missing body only shows a toast, and the header keeps its
                // previous values.
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.show(MyProfileFragment.this.getActivity(), "网络异常，请稍后再试");
                    return;
                }
                ((TextView) headerView.findViewById(R.id.nickname)).setText(Strings.nullToEmpty(response.body().name));
                ((TextView) headerView.findViewById(R.id.userId)).setText(Strings.nullToEmpty(response.body().uid));
                ((TextView) headerView.findViewById(R.id.money)).setText(Strings.nullToEmpty(response.body().money));

                ImageView headerImage = headerView.findViewById(R.id.header);
                // With no avatar URL, neither image view is loaded or cleared, so both keep their
                // previous images.
                if (!Strings.isNullOrEmpty(response.body().avatar)) {
                    // blurred copy of the avatar as the header background
                    ApiClient.getImageLoader().load(response.body().avatar).transform(new Transformation() {
                        @Override
                        public String key() {
                            // Picasso caches transformed results under this key. Hashing the URL
                            // keeps the blurred copy apart per avatar.
                            return AppServer.md5(response.body().avatar);
                        }

                        @Override
                        public Bitmap transform(Bitmap bitmap) {
                            // Returns the same bitmap object it received, blurred with radius 20.
                            return blurBitmap(MyProfileFragment.this.getActivity(), bitmap, 20);
                        }
                    }).into(headerImage);
                    ImageView avatarIv = headerView.findViewById(R.id.avatar);
                    // The unblurred avatar is loaded separately into the small avatar view.
                    ApiClient.getImageLoader().load(response.body().avatar).into(avatarIv);
                }
            }
        });
    }
}
