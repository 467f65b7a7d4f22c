/*
 * Binds CommentDialog's recyclerView, tvTitle and note fields to views found in a source view, and
 * clears them again on unbind.
 */
package com.obbevel.mygold.comment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbevel.duoduo.R;

public class CommentDialog_ViewBinding implements Unbinder {
  public CommentDialog target;

  @UiThread
  public CommentDialog_ViewBinding(CommentDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and the
    // quoted text names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.note = Utils.findRequiredViewAsType(source, R.id.note, "field 'note'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CommentDialog target = this.target;
    // A second unbind returns here, because the first one already cleared target.
    if (target == null) return;
    this.target = null;

    target.recyclerView = null;
    target.tvTitle = null;
    target.note = null;
  }
}
