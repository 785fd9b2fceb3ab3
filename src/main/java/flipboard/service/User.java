/*
 * Holds the user's followed sections in memory and in the preferences key "user_sections", as a
 * JSON array of objects with an id and a title. The constructor reads that array back, and
 * addSection rewrites the whole array after each add. Sign-in state and muted services are read
 * straight from preferences. Service accounts live only in this object's map.
 */
package flipboard.service;

import android.content.SharedPreferences;

import flipboard.model.FeedItem;
import flipboard.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's user: the sections they follow (id and title), kept in the app's preferences.
 */
public class User {
    private final SharedPreferences prefs;
    private final List<Section> sections = new ArrayList<>();
    private final Map<String, String> serviceAccounts = new HashMap<>();

    User(SharedPreferences prefs) {
        this.prefs = prefs;
        try {
            // A missing key reads as an empty array. Sections are rebuilt with the default service
            // and a remote id equal to their id.
            JSONArray saved = new JSONArray(prefs.getString("user_sections", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject section = saved.getJSONObject(i);
                sections.add(new Section(section.getString("id"), section.optString("title", null), null, null, null, false));
            }
        } catch (JSONException e) {
            // Parsing stops at a malformed entry; the sections read before it are kept.
            Log.main.error(e);
        }
    }

    public synchronized List<Section> getSections() {
        // Returns a copy, so callers can loop over it while sections are being added.
        return new ArrayList<>(sections);
    }

    public synchronized Section findSectionById(String sectionId) {
        for (Section section : sections) {
            if (section.getSectionId().equals(sectionId)) {
                return section;
            }
        }
        return null;
    }

    public synchronized void addSection(Section section) {
        // A duplicate id is ignored, so each id is saved only once.
        if (findSectionById(section.getSectionId()) != null) {
            return;
        }
        sections.add(section);
        JSONArray saved = new JSONArray();
        try {
            for (Section s : sections) {
                // JSONObject.put drops the key when the title is null, and optString then reads it
                // back as null.
                saved.put(new JSONObject().put("id", s.getSectionId()).put("title", s.title));
            }
        } catch (JSONException e) {
            Log.main.error(e);
        }
        prefs.edit().putString("user_sections", saved.toString()).apply();
    }

    public boolean isLoggedIn() {
        return prefs.getString("user_name", null) != null;
    }

    /**
     * Signs the user in under the given account name.
     */
    public void signIn(String name) {
        prefs.edit().putString("user_name", name).apply();
    }

    public synchronized String getServiceAccountName(String service) {
        return serviceAccounts.get(service);
    }

    public synchronized void addServiceAccount(String service, String name) {
        serviceAccounts.put(service, name);
    }

    /**
     * Whether the user muted the service the item is from.
     */
    public boolean isMuted(FeedItem item) {
        return prefs.getStringSet("muted_services", Collections.<String>emptySet()).contains(item.getService());
    }
}
