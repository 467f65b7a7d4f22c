/*
 * Two in-memory sets of group ids answer isLiked and isFavored. Adding a present id or removing an
 * absent one changes nothing, so callers need no checks, and nothing outlives the process.
 */
package app.content.news.sdk.core.utils;

import java.util.HashSet;
import java.util.Set;

/** The articles liked and favored in this run, by group id, so every screen agrees. */
public final class ActionCache {
    private static final ActionCache INSTANCE = new ActionCache();
    /**
     * Long keys are boxed, but HashSet matches by equals, so equal ids always match.
     */
    private final Set<Long> likes = new HashSet<>();
    private final Set<Long> favors = new HashSet<>();

    public static ActionCache getInstance() {
        return INSTANCE;
    }

    public boolean isLiked(long gid) {
        return likes.contains(gid);
    }

    public void addLike(long gid) {
        likes.add(gid);
    }

    public void removeLike(long gid) {
        likes.remove(gid);
    }

    public boolean isFavored(long gid) {
        return favors.contains(gid);
    }

    public void addFavor(long gid) {
        favors.add(gid);
    }

    public void removeFavor(long gid) {
        favors.remove(gid);
    }
}
