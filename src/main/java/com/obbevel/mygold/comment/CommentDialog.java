/*
 * Shows a bottom sheet listing the comments of one post and lets the user add one. onCreateView
 * inflates the layout, binds the views and builds an adapter over the shared comments list.
 * onStart triggers load, which fetches the comments, refills that list in place and then updates
 * the list, the title count and the empty note. send posts the trimmed input text. When the server
 * answers with error 0, it clears the input and calls load again so the new comment shows. Both
 * network calls use targetId as the room id, reading it when each request is made.
 */
package com.obbevel.mygold.comment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Strings;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The comment sheet of a post: targetId is the post key, targetType its rid. Comments are those of
 * the room "post"/targetId, newest first; note shows while there are none.
 */
public class CommentDialog extends BaseBottomSheetDialog {
    public static final String ROOM_TYPE = "post";

    public String targetId;
    public String targetType;
    /**
     * The adapter is built over this same list object, so load clears and refills it rather than
     * assigning a new list; a new list would leave the adapter showing the old contents.
     */
    public List<ChatsServiceBackend.Message> comments = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextView tvTitle;
    public RelativeLayout note;
    public BaseQuickAdapter<ChatsServiceBackend.Message, BaseViewHolder> adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.s_dialog_comment, container, false);
        new CommentDialog_ViewBinding(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseQuickAdapter<ChatsServiceBackend.Message, BaseViewHolder>(R.layout.s_item_two_lines, comments) {
            @Override
            protected void convert(BaseViewHolder helper, ChatsServiceBackend.Message item) {
                // The name is rendered as HTML, while text and timestamp are plain strings. Nulls
                // become empty strings so setText never receives null.
                helper.setText(R.id.title, Html.fromHtml(Strings.nullToEmpty(item.name)))
                        .setText(R.id.desc, Strings.nullToEmpty(item.text))
                        .setText(R.id.value, Strings.nullToEmpty(item.timestamp))
                        .setVisible(R.id.image, true);
                // The image loader is only called when a URL is present.
                if (!Strings.isNullOrEmpty(item.avatar)) {
                    ApiClient.getImageLoader().load(item.avatar).into((ImageView) helper.getView(R.id.image));
                }
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        EditText input = view.findViewById(R.id.text_input);
        view.findViewById(R.id.send).setOnClickListener(v -> send(input));
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart refetches the comments each time the sheet starts, not only when its
        // view is first created.
        load();
    }

    private void load() {
        ApiClient.getInstance().create(ChatsServiceBackend.class).getComments(ROOM_TYPE, targetId, "", -1, -20).enqueue(new ApiCallback<ChatsServiceBackend.GetCommentsRes>(getContext()) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.GetCommentsRes> call, Response<ChatsServiceBackend.GetCommentsRes> response) {
                ChatsServiceBackend.GetCommentsRes res = response.body();
                // The response is dropped when the call failed, the body is empty or recyclerView
                // is not set, so no view is touched in those cases.
                if (!response.isSuccessful() || res == null || recyclerView == null) {
                    return;
                }
                comments.clear();
                if (res.items != null) {
                    comments.addAll(res.items);
                    // Reverses the server's order in place: items a, b, c come back as c, b, a.
                    Collections.reverse(comments);
                }
                adapter.notifyDataSetChanged();
                // The title is the count followed by "条评论"; for example, three comments give
                // "3条评论".
                tvTitle.setText(comments.size() + "条评论");
                // The note is visible only when the list is empty, which includes a response whose
                // items is null.
                note.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.GetCommentsRes> call, Throwable t) {
                ToastUtils.show(getContext(), "网络异常，请稍后再试");
            }
        });
    }

    private void send(EditText input) {
        // Input made only of whitespace trims to empty and sends nothing.
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        ChatsServiceBackend.NewComment comment = new ChatsServiceBackend.NewComment();
        comment.roomType = ROOM_TYPE;
        comment.roomId = targetId;
        comment.type = "text";
        comment.text = text;
        ApiClient.getInstance().create(ChatsServiceBackend.class).postComments(comment).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(getContext()) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                ChatsServiceBackend.BaseRes res = response.body();
                if (!response.isSuccessful() || res == null) {
                    ToastUtils.show(getContext(), "网络异常，请稍后再试");
                    return;
                }
                // Error 0 counts as success. Any other value shows the server's message and keeps
                // the typed text in the input.
                if (res.error == 0) {
                    input.getText().clear();
                    // The input is cleared first, then the list is reloaded from the server
                    // instead of the comment being added locally.
                    load();
                } else {
                    ToastUtils.show(getContext(), res.message);
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                ToastUtils.show(getContext(), "网络异常，请稍后再试");
            }
        });
    }
}
