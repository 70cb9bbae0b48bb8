/* Stand-in for Google Analytics (Play services) HitBuilders: builders of hit parameter maps. */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * These builders only collect the parameters given, with none of the SDK's custom dimension,
 * custom metric or campaign setters.
 */
public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> map = new LinkedHashMap<String, String>();

        HitBuilder(String hitType) {
            map.put("&t", hitType);
        }

        /**
         * set is package-private here, unlike the SDK's HitBuilder.set, which is public so apps
         * can add any parameter.
         */
        @SuppressWarnings("unchecked")
        T set(String key, String value) {
            map.put(key, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(map);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() { super("event"); }
        public EventBuilder setCategory(String category) { return set("&ec", category); }
        public EventBuilder setAction(String action) { return set("&ea", action); }
        public EventBuilder setLabel(String label) { return set("&el", label); }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
        public ItemBuilder() { super("item"); }
        public ItemBuilder setTransactionId(String id) { return set("&ti", id); }
        public ItemBuilder setName(String name) { return set("&in", name); }
        public ItemBuilder setSku(String sku) { return set("&ic", sku); }
        public ItemBuilder setCategory(String category) { return set("&iv", category); }
        public ItemBuilder setPrice(double price) { return set("&ip", Double.toString(price)); }
        public ItemBuilder setQuantity(long quantity) { return set("&iq", Long.toString(quantity)); }
        public ItemBuilder setCurrencyCode(String code) { return set("&cu", code); }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() { super("screenview"); }
    }
}
