package com.eltetro.ringtones.navigation;

/**
 * Lets screens inside the main activity open a search or a list without holding the activity.
 */
public class Navigator {

    public interface Host {
        void onCategorySelected(String title);

        void onCategorySelectedWithId(String title, String id);
    }

    /**
     * Only one host at a time; registering replaces the previous one.
     */
    private static Host host;

    public static void register(Host newHost) {
        host = newHost;
    }

    /**
     * Clears whatever host is set, even one that registered after the caller.
     */
    public static void unregister() {
        host = null;
    }

    /**
     * Starts a new search for the query.
     */
    public static void openQuery(String query) {
        // With no host registered, the request is dropped without notice.
        if (host != null) {
            host.onCategorySelected(query);
        }
    }

    /**
     * Opens the items of one list.
     */
    public static void openList(String title, String id) {
        if (host != null) {
            host.onCategorySelectedWithId(title, id);
        }
    }
}
