// Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * Drops the agent in this stub; the SDK's built request carries it.
         */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
