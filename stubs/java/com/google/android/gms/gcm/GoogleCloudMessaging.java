// Stand-in for Google Cloud Messaging (Play services), which is not served: registering gives a
// local id, and no message ever arrives from a server.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    /** The type of a data message. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging instance;

    private final String registrationId = "local-" + UUID.randomUUID();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Gives this process's local registration id; no server is asked, so it never fails.
     */
    public String register(String... senderIds) throws IOException {
        // Returns at once and ignores the sender ids, where GCM blocks on the network to register
        // with them.
        return registrationId;
    }

    /**
     * The message_type extra of a received intent, or MESSAGE_TYPE_MESSAGE when it has none.
     */
    public String getMessageType(Intent intent) {
        final String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
