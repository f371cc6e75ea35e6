package tagfilter;

/** Which user tags may be set: a tag it refuses is dropped. */
public interface TagFilter {
    boolean accept(String key);
}
