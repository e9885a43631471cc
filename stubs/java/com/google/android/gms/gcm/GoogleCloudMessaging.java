package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Stand-in for Play services' GoogleCloudMessaging (not app code; GCM is not had here): registers
 * the app for push messages from the given senders. The registration token is derived from the
 * app's package, the sender ids and how often this process unregistered, so one app and sender
 * keep their token until it is unregistered, and then get a new one.
 */
public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final String packageName;
    private int unregistrations;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs on any thread here; Play services' register throws an IOException when called on the
     * main thread.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String source = packageName + "|" + String.join(",", senderIds) + "|" + unregistrations;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public synchronized void unregister() throws IOException {
        unregistrations++;
    }
}
