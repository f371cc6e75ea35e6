/*
 * Keeps one process-wide list of bidders and the last deep link. register stores the link and
 * passes it to every current bidder, and add replays the stored link to a newly added bidder.
 */
package bd;

import deeplink.DeepLinkData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each deep link to the registered bidders; a bidder registered later hears the last one. */
public class BidderManager {
    private static final BidderManager instance = new BidderManager();
    /**
     * Copy-on-write lets register loop over the list while bidders are added or removed, without a
     * lock.
     */
    private final List<Bidder> bidders = new CopyOnWriteArrayList<>();
    private volatile DeepLinkData last;

    public static BidderManager getInstance() {
        return instance;
    }

    public void register(DeepLinkData link) {
        last = link;
        for (Bidder bidder : bidders) {
            bidder.onDeepLink(link);
        }
    }

    public void add(Bidder bidder) {
        bidders.add(bidder);
        if (last != null) {
            bidder.onDeepLink(last);
        }
    }

    /**
     * Removing a bidder leaves last in place, so adding the same bidder again replays the stored
     * link.
     */
    public void unregister(Bidder bidder) {
        bidders.remove(bidder);
    }
}
