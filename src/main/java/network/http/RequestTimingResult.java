/*
 * Carries one HTTP call's url, method, outcome and phase durations as public final fields, filled
 * only through Builder. A caller sets what it measured and calls build, which copies every value
 * at that moment into a new, unchangeable result. Nothing is checked: values left unset stay 0,
 * false or null, and success, the status code and the durations need not agree.
 */
package network.http;

/** The timings and outcome of one HTTP call, in whole milliseconds. */
public class RequestTimingResult {
    public final String url;
    public final String method;
    public final boolean success;
    public final int httpStatusCode;
    /**
     * Stays null unless set; the builder does not fill it in when success is false.
     */
    public final String failReason;
    public final String moAbTag;
    public final String moAbFlowDomain;
    /**
     * Every duration is stored as handed in; the class neither sums the phases into totalDuration
     * nor rejects negative values.
     */
    public final long dnsDuration;
    public final long beforeConnectDuration;
    public final long tcpDuration;
    public final long tlsDuration;
    public final long connectDuration;
    public final long requestDuration;
    public final long ttfbDuration;
    public final long headerDuration;
    public final long wfbDuration;
    public final long bodyDuration;
    /**
     * An unset total stays 0 even when the phases above were set.
     */
    public final long totalDuration;

    /**
     * Copies each builder value once, so later setter calls on the same builder change only
     * results built after them.
     */
    private RequestTimingResult(Builder b) {
        url = b.url;
        method = b.method;
        success = b.success;
        httpStatusCode = b.httpStatusCode;
        failReason = b.failReason;
        moAbTag = b.moAbTag;
        moAbFlowDomain = b.moAbFlowDomain;
        dnsDuration = b.dnsDuration;
        beforeConnectDuration = b.beforeConnectDuration;
        tcpDuration = b.tcpDuration;
        tlsDuration = b.tlsDuration;
        connectDuration = b.connectDuration;
        requestDuration = b.requestDuration;
        ttfbDuration = b.ttfbDuration;
        headerDuration = b.headerDuration;
        wfbDuration = b.wfbDuration;
        bodyDuration = b.bodyDuration;
        totalDuration = b.totalDuration;
    }

    /**
     * Each setter stores one value and returns this builder, so calls chain in any order, and a
     * later call for the same field overwrites the earlier one.
     */
    public static class Builder {
        private String url;
        private String method;
        private boolean success;
        private int httpStatusCode;
        private String failReason;
        private String moAbTag;
        private String moAbFlowDomain;
        private long dnsDuration;
        private long beforeConnectDuration;
        private long tcpDuration;
        private long tlsDuration;
        private long connectDuration;
        private long requestDuration;
        private long ttfbDuration;
        private long headerDuration;
        private long wfbDuration;
        private long bodyDuration;
        private long totalDuration;

        /**
         * The url is stored as given; no query string or parameters are stripped or added.
         */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Any string is kept; nothing restricts it to known HTTP verbs.
         */
        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        /**
         * No range is enforced, so any int passes through, including 0 when unset.
         */
        public Builder setHttpStatusCode(int httpStatusCode) {
            this.httpStatusCode = httpStatusCode;
            return this;
        }

        public Builder setFailReason(String failReason) {
            this.failReason = failReason;
            return this;
        }

        public Builder setMoAbTag(String moAbTag) {
            this.moAbTag = moAbTag;
            return this;
        }

        public Builder setMoAbFlowDomain(String moAbFlowDomain) {
            this.moAbFlowDomain = moAbFlowDomain;
            return this;
        }

        public Builder setDnsDuration(long dnsDuration) {
            this.dnsDuration = dnsDuration;
            return this;
        }

        public Builder setBeforeConnectDuration(long beforeConnectDuration) {
            this.beforeConnectDuration = beforeConnectDuration;
            return this;
        }

        public Builder setTcpDuration(long tcpDuration) {
            this.tcpDuration = tcpDuration;
            return this;
        }

        public Builder setTlsDuration(long tlsDuration) {
            this.tlsDuration = tlsDuration;
            return this;
        }

        public Builder setConnectDuration(long connectDuration) {
            this.connectDuration = connectDuration;
            return this;
        }

        public Builder setRequestDuration(long requestDuration) {
            this.requestDuration = requestDuration;
            return this;
        }

        public Builder setTtfbDuration(long ttfbDuration) {
            this.ttfbDuration = ttfbDuration;
            return this;
        }

        public Builder setHeaderDuration(long headerDuration) {
            this.headerDuration = headerDuration;
            return this;
        }

        public Builder setWfbDuration(long wfbDuration) {
            this.wfbDuration = wfbDuration;
            return this;
        }

        public Builder setBodyDuration(long bodyDuration) {
            this.bodyDuration = bodyDuration;
            return this;
        }

        public Builder setTotalDuration(long totalDuration) {
            this.totalDuration = totalDuration;
            return this;
        }

        /**
         * The builder can be reused after build: a second build gives a separate result holding
         * the builder's values as they stand then.
         */
        public RequestTimingResult build() {
            return new RequestTimingResult(this);
        }
    }
}
