// Stand-in for the helper around Google's consent service, which can't be had here: with no
// consent server the user's location is unknown, so every check answers true (EEA or unknown).
package com.dranovo.fastdownloader;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addPrivacyPolicy(String url) {
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK();
        }
    }

    /**
     * Answers before returning; the real check answers after a network call.
     */
    public void checkConsent(ConsentCallback callback) {
        callback.onResult(true);
    }

    public void checkConsent2(ConsentCallback callback) {
        callback.onResult(true);
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }
}
