// Stand-in for Firebase Authentication (com.google.firebase.auth): what PhoneAuthProvider needs to
// send a code.
package com.google.firebase.auth;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

public class PhoneAuthOptions {
    final FirebaseAuth auth;
    final String phoneNumber;
    final Activity activity;
    final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    private PhoneAuthOptions(Builder b) {
        this.auth = b.auth;
        this.phoneNumber = b.phoneNumber;
        this.activity = b.activity;
        this.callbacks = b.callbacks;
    }

    public static Builder newBuilder(FirebaseAuth auth) {
        return new Builder(auth);
    }

    public static final class Builder {
        private final FirebaseAuth auth;
        private String phoneNumber;
        private Long timeoutSeconds;
        private Activity activity;
        private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

        private Builder(FirebaseAuth auth) {
            if (auth == null) {
                throw new NullPointerException("FirebaseAuth instance cannot be null");
            }
            this.auth = auth;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setTimeout(Long timeout, TimeUnit unit) {
            // The converted timeout is checked in build but not carried into the built options, so
            // no auto-retrieval wait is applied. In Firebase it sets how long automatic SMS code
            // retrieval is awaited before its time-out callback.
            this.timeoutSeconds = TimeUnit.SECONDS.convert(timeout, unit);
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** Needs a timeout of 0 to 120 seconds, callbacks, an activity and a phone number. */
        public PhoneAuthOptions build() {
            if (timeoutSeconds == null) {
                throw new NullPointerException("A timeout is required (setTimeout)");
            }
            if (callbacks == null) {
                throw new NullPointerException("Callbacks are required (setCallbacks)");
            }
            if (activity == null) {
                throw new NullPointerException("An activity is required (setActivity)");
            }
            if (timeoutSeconds < 0L || timeoutSeconds > 120L) {
                throw new IllegalArgumentException("The timeout must be 0 to 120 seconds");
            }
            if (phoneNumber == null || phoneNumber.isEmpty()) {
                throw new IllegalArgumentException("A non-empty phone number is required (setPhoneNumber)");
            }
            return new PhoneAuthOptions(this);
        }
    }
}
