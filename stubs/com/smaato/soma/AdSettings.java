// Stand-in for the Smaato ad SDK's ad settings: the account and the adspace an ad is asked for.
package com.smaato.soma;

public class AdSettings {

    private long publisherId;
    private long adspaceId;

    public long getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public long getAdspaceId() {
        return adspaceId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }
}
