package app.news.detail;

/** A trending search word shown under an article. */
public class SearchWordItem {
    public String word;
    public String searchId;

    public SearchWordItem(String word, String searchId) {
        this.word = word;
        this.searchId = searchId;
    }

    @Override
    public String toString() {
        return word;
    }
}
