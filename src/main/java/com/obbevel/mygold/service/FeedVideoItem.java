package com.obbevel.mygold.service;

import java.util.List;

/**
 * A video or post of the feeds (Gson). Counts and the duration come as strings.
 */
public class FeedVideoItem {
    public String key;
    public String rid;
    public String uid;
    public String img;
    public String sImg;
    public String title;
    public String avatar;
    public String author;
    public String video;
    public String stars;
    public String comment;
    public String duration;
    public String date;
    public String tag;
    public int follow;
    public int like;
    public List<UgcVideoServiceBackend.ImageItem> images;
}
