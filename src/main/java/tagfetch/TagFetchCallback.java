package tagfetch;

import java.util.Map;

/** The user's tags as the tag server keeps them, fetched once. */
public interface TagFetchCallback {
    void onTags(Map<String, String> pairs);
}
