// Stand-in for the DP content SDK's news feed item: an article with its page, comments and flags.
package com.bytedance.sdk.dp.core.bunews;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsItem implements Serializable {
    public static class Author implements Serializable {
        private final String name;

        public Author(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final long groupId;
    private final String title;
    private final String category;
    private final Author author;
    private final String body;
    private final String[] comments;
    private boolean liked;
    private boolean favored;

    public NewsItem(long groupId, String category, String title, String source, String body, String... comments) {
        this.groupId = groupId;
        this.category = category;
        this.title = title;
        this.author = new Author(source);
        this.body = body;
        this.comments = comments;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getItemId() {
        return groupId;
    }

    public int getGroupSource() {
        return 2;
    }

    public String getTitle() {
        return title;
    }

    public int getContentType() {
        return 0;
    }

    public int getVideoDuration() {
        return 0;
    }

    public long getVideoSize() {
        return 0;
    }

    public String getCategory() {
        return category;
    }

    public Author getAuthor() {
        return author;
    }

    public List<String> getCoverList() {
        return new ArrayList<>();
    }

    public String getShareUrl() {
        return "https://news.example.com/a/" + groupId;
    }

    /** The article page: the SDK serves it inline, so it loads without a network. */
    public String getArticleUrl() {
        return "data:text/html;charset=utf-8," + Uri.encode("<h1>" + title + "</h1><p>" + body + "</p>");
    }

    public String getCommentUrl() {
        StringBuilder html = new StringBuilder("<h3>评论 " + comments.length + "</h3>");
        for (String c : comments) {
            html.append("<p>").append(c).append("</p>");
        }
        return "data:text/html;charset=utf-8," + Uri.encode(html.toString());
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isFavored() {
        return favored;
    }

    public void setFavored(boolean favored) {
        this.favored = favored;
    }

    public boolean isStick() {
        return false;
    }

    public boolean isStickProtect() {
        return false;
    }

    public boolean useOwnGroupId() {
        return true;
    }

    @Override
    public String toString() {
        return title;
    }
}
