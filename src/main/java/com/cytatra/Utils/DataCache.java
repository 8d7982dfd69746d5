/*
 * Holds one shared instance with two collections: an ordered list of picked keys and a map from
 * each key to the last template stored under it. Screens add and remove keys while picking, and
 * look templates up by key afterwards.
 */
package com.cytatra.Utils;

import com.cytatra.model.TemplateItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared between the template screen and the screens that open it: the keys picked in the
 * current pick, in pick order, and every template picked so far by its key. clear() ends a
 * pick: it empties the selection and keeps the templates, which the opened screen still looks up.
 */
public class DataCache {
    private static final DataCache instance = new DataCache();

    /**
     * Returned live by getSelectedKeys, so a caller's changes to that list change the selection
     * itself.
     */
    private final List<String> selectedKeys = new ArrayList<>();
    private final Map<String, TemplateItem> templates = new HashMap<>();

    private DataCache() {
    }

    public static DataCache getInstance() {
        return instance;
    }

    /**
     * Empties the selection only.
     */
    public synchronized void clear() {
        selectedKeys.clear();
    }

    public static List<String> getSelectedKeys() {
        return instance.selectedKeys;
    }

    public static void addKey(String key) {
        // A key picked twice keeps its first position, so the list holds no duplicates.
        if (!instance.selectedKeys.contains(key)) {
            instance.selectedKeys.add(key);
        }
    }

    public static void removeKey(String key) {
        // Removing a key that is absent changes nothing.
        instance.selectedKeys.remove(key);
    }

    /**
     * Keeps the template last tapped under its key.
     */
    public static void setCurrentTemplate(TemplateItem template) {
        synchronized (instance) {
            // A later template with the same key replaces the earlier one; a null template fails
            // on getKey.
            instance.templates.put(template.getKey(), template);
        }
    }

    /**
     * The template kept under the key, or null.
     */
    public static TemplateItem getTemplate(String key) {
        synchronized (instance) {
            return instance.templates.get(key);
        }
    }
}
