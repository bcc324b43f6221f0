// Stand-in for Google App Invites: builds the invite Intent (action
// "com.google.android.gms.appinvite.ACTION_APP_INVITE") with the
// extras "title", "message" and "trackingId".
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteInvitation {
    private static final String ACTION_APP_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";

    private AppInviteInvitation() {
    }

    public static class IntentBuilder {
        private static final String EXTRA_TITLE = "title";
        private static final String EXTRA_MESSAGE = "message";
        private static final String EXTRA_TRACKING_ID = "trackingId";

        private final CharSequence title;
        private CharSequence message;
        private String trackingId;

        public IntentBuilder(CharSequence title) {
            this.title = title;
        }

        /**
         * Any message length is accepted here, unlike Google's builder, which throws
         * IllegalArgumentException for a message over its maximum length.
         */
        public IntentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setGoogleAnalyticsTrackingId(String trackingId) {
            this.trackingId = trackingId;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(ACTION_APP_INVITE);
            intent.putExtra(EXTRA_TITLE, title);
            if (message != null) {
                intent.putExtra(EXTRA_MESSAGE, message);
            }
            if (trackingId != null) {
                intent.putExtra(EXTRA_TRACKING_ID, trackingId);
            }
            return intent;
        }
    }
}
