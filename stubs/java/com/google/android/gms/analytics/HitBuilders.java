// Stand-in for Google Analytics (Play services), which is not served: hits are built and dropped,
// nothing is sent.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    private HitBuilders() {
    }

    /** Collects the fields of one hit. */
    public static class HitBuilder<T extends HitBuilder<T>> {

        /**
         * Keyed by plain names such as type, where Google Analytics uses measurement parameters
         * such as &t and &ec.
         */
        final Map<String, String> fields = new HashMap<>();

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    /** A screen view. */
    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {

        public AppViewBuilder() {
            fields.put("type", "screenview");
        }
    }

    /** An event with a category, an action and a label. */
    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            fields.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }
    }
}
