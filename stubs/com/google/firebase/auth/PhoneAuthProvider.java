// Stand-in for Firebase Authentication (com.google.firebase.auth): phone number sign-in.
// No SMS leaves the device: verifyPhoneNumber makes a 6-digit code and "delivers" it as a
// notification posted through the activity's NotificationManager (channel "sms", title the phone
// number, text "<code> is your verification code"), and logs it under the tag "PhoneAuthProvider".
// A credential from getCredential(verificationId, code) then signs in only with that code.
package com.google.firebase.auth;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PhoneAuthProvider {
    private PhoneAuthProvider() {
    }

    private static final SecureRandom random = new SecureRandom();

    /** verification id -> { phone number, code }. */
    static final Map<String, String[]> sentCodes = new HashMap<>();

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        Activity activity = options.activity;
        OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        String phoneNumber = options.phoneNumber;
        if (!phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            FirebaseException error = new FirebaseException(
                    "The phone number has an incorrect format (expected + and 7 to 15 digits): " + phoneNumber);
            new android.os.Handler(android.os.Looper.getMainLooper())
                    .post(() -> callbacks.onVerificationFailed(error));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (sentCodes) {
            sentCodes.put(verificationId, new String[] {phoneNumber, code});
        }
        Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": " + code + " is your verification code");
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(
                new NotificationChannel("sms", "SMS", NotificationManager.IMPORTANCE_HIGH));
        Notification sms = new Notification.Builder(activity, "sms")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(phoneNumber)
                .setContentText(code + " is your verification code")
                .build();
        manager.notify(verificationId.hashCode(), sms);
        ForceResendingToken token = new ForceResendingToken();
        new android.os.Handler(android.os.Looper.getMainLooper())
                .post(() -> callbacks.onCodeSent(verificationId, token));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }
}
