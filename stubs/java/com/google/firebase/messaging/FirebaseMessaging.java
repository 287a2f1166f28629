// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging,
// pre-AndroidX): not served here, and topic subscriptions go through Google Play services to
// Firebase's servers. Own code written from the app's calls (getInstance, subscribeToTopic,
// unsubscribeFromTopic). The subscriptions are kept in memory for the process.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private static final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
    }

    public void unsubscribeFromTopic(String topic) {
        synchronized (topics) {
            topics.remove(topic);
        }
    }

    /**
     * Host's part, not SDK API: the topics this install is subscribed to now, in the order they
     * were first subscribed, so a run can read what the app subscribed.
     */
    public static Set<String> subscribedTopics() {
        synchronized (topics) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
        }
    }
}
