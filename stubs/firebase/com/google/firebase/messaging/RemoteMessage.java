// Stand-in for the push service's message class (firebase-messaging is not served here): a message
// is its data payload, as a map of keys to text.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Takes the data map itself, unlike the library, whose public constructor takes a Bundle.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
