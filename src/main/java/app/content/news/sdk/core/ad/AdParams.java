/*
 * Describes one news-page ad slot. create sets the source page, and the fluent setters fill the
 * rest, each returning this so a slot is built in one chain. AdManager keys listeners and loaded
 * ads by codeId, so a slot without one gets no ad.
 */
package app.content.news.sdk.core.ad;

/** One ad slot of a news page: code id, where it shows and its size in dp. */
public class AdParams {
    public String sourcePage;
    public String codeId;
    public String origin;
    public int hash;
    public String category;
    public int width;
    public int height;

    public static AdParams create(String sourcePage) {
        AdParams p = new AdParams();
        p.sourcePage = sourcePage;
        return p;
    }

    public AdParams setCodeId(String codeId) {
        this.codeId = codeId;
        return this;
    }

    public AdParams setOrigin(String origin) {
        this.origin = origin;
        return this;
    }

    public AdParams setHash(int hash) {
        this.hash = hash;
        return this;
    }

    public AdParams setCategory(String category) {
        this.category = category;
        return this;
    }

    public AdParams setWidth(int width) {
        this.width = width;
        return this;
    }

    public AdParams setHeight(int height) {
        this.height = height;
        return this;
    }
}
