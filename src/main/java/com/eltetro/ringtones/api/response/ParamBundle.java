/*
 * Chainable key-value bag with an enabled flag; the getters return 0 or "" for keys that are
 * absent.
 */
package com.eltetro.ringtones.api.response;

import java.util.HashMap;

public class ParamBundle {
    public boolean enabled = false;
    private HashMap<String, Object> values = new HashMap<>();

    public ParamBundle setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * The cast unboxes the stored value, so a non-Integer value throws ClassCastException and a
     * stored null throws NullPointerException.
     */
    public int getInt(String s) {
        if (values.containsKey(s))
            return (int) values.get(s);
        return 0;
    }

    public ParamBundle put(String s, Object o) {
        values.put(s, o);
        return this;
    }

    public String getString(String s) {
        if (values.containsKey(s))
            return (String) values.get(s);
        return "";
    }
}
