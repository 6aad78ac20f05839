/*
 * Stand-in for the Google Analytics hit builders (the analytics SDK cannot be had here): each
 * builder collects its fields into the map that Tracker.send logs.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    static class HitBuilder<T extends HitBuilder<T>> {
        final Map<String, String> campos = new HashMap<>();

        HitBuilder(String tipo) {
            campos.put("tipo", tipo);
        }

        @SuppressWarnings("unchecked")
        T set(String campo, String valor) {
            campos.put(campo, valor);
            return (T) this;
        }

        /**
         * Keys here are plain names such as "tipo" and "categoria", unlike the Analytics library,
         * whose hit maps use parameter keys such as "&t" and "&ec".
         */
        public Map<String, String> build() {
            return new HashMap<>(campos);
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("categoria", category);
        }

        public EventBuilder setAction(String action) {
            return set("accion", action);
        }

        public EventBuilder setLabel(String label) {
            return set("etiqueta", label);
        }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            return set("descripcion", description);
        }
    }
}
