/*
 * Stand-in for Firebase Cloud Messaging and Installations, which are not served here: only the
 * members FCMManager and FCMMessageService call, reaching no server.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** Keeps the topics this installation subscribes to, and its registration token. */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();
    private String token = null;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return new Task<>(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return new Task<>(null);
    }

    /** The registration token pushes are sent to, made once and kept until deleteToken(). */
    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return new Task<>(token);
    }

    /** FirebaseInstallations.delete() calls this. */
    public synchronized Task<Void> deleteToken() {
        token = null;
        return new Task<>(null);
    }

    public synchronized Set<String> getTopics() {
        return new LinkedHashSet<>(topics);
    }
}
