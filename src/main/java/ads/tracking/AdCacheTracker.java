package ads.tracking;

/** Something that holds a cached ad of the in-house engine. */
public interface AdCacheTracker {
    Object getCachedAd();
}
