/*
 * Static helpers over org.json data: they copy a JSONArray into an ArrayList, sort lists of
 * objects by a property, and deep-copy objects and arrays. The clone methods recurse into nested
 * JSONObject and JSONArray values and put every other value in by reference, so each container in
 * the copy is new. clone passes a JSONException on to the caller, while cloneSafe leaves out the
 * entry that raised it.
 */
package com.renvizo.tools;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONTools {
    /**
     * The cast to T is unchecked, so a wrong element type fails only where an element is used. A
     * JSONException from get stops the copy, and the method returns the elements read so far.
     */
    public static <T> ArrayList<T> arrayToCollection(JSONArray array) {
        int n = array.length();
        ArrayList<T> collect = new ArrayList<T>(n);

        for (int i = 0; i < n; ++i) {
            try {
                collect.add((T) array.get(i));
            } catch (JSONException e) {
                break;
            }
        }

        return collect;
    }

    public static void sortByStringProperty(List<JSONObject> list, final String prop) {
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                // Collator.getInstance uses the default locale's rules, so the order can differ
                // between locales. Objects missing prop compare as "", which sorts them first.
                return Collator.getInstance().compare(a.optString(prop, ""), b.optString(prop, ""));
            }
        });
    }

    /**
     * Missing or non-numeric values count as 0; for example, values 3, missing and -2 sort as -2,
     * missing, 3.
     */
    public static void sortByIntProperty(List<JSONObject> list, final String prop) {
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                // Integer.compare does not overflow for values far apart, such as MAX_VALUE and -1.
                return Integer.compare(a.optInt(prop, 0), b.optInt(prop, 0));
            }
        });
    }

    public static JSONObject clone(JSONObject source)
            throws JSONException {
        JSONObject clone = null;
        // Only code that also synchronizes on the source is kept out while the copy runs.
        synchronized (source) {
            clone = new JSONObject();
            Iterator it = source.keys();
            while (it.hasNext()) {
                String name = (String) it.next();
                Object obj = source.get(name);
                if (obj instanceof JSONObject) {
                    clone.put(name, JSONTools.clone((JSONObject) obj));
                } else if (obj instanceof JSONArray) {
                    clone.put(name, JSONTools.clone((JSONArray) obj));
                } else {
                    // Other values, such as strings, numbers, booleans and JSONObject.NULL, go
                    // into the copy as the same references.
                    clone.put(name, obj);
                }
            }
        }
        return clone;
    }

    public static JSONArray clone(JSONArray source)
            throws JSONException {
        JSONArray clone = null;
        synchronized (source) {
            clone = new JSONArray();
            for (int i = 0; i < source.length(); ++i) {
                Object obj = source.get(i);
                if (obj instanceof JSONObject) {
                    clone.put(JSONTools.clone((JSONObject) obj));
                } else if (obj instanceof JSONArray) {
                    clone.put(JSONTools.clone((JSONArray) obj));
                } else {
                    clone.put(obj);
                }
            }
        }
        return clone;
    }


    /**
     * Makes the same copy as clone, but an entry whose get or put throws is left out and copying
     * goes on, so the result can have fewer keys than the source.
     */
    public static JSONObject cloneSafe(JSONObject source) {
        JSONObject clone = null;
        synchronized (source) {
            clone = new JSONObject();
            Iterator it = source.keys();
            while (it.hasNext()) {
                String name = (String) it.next();
                try {
                    Object obj = source.get(name);
                    if (obj instanceof JSONObject) {
                        clone.put(name, JSONTools.cloneSafe((JSONObject) obj));
                    } else if (obj instanceof JSONArray) {
                        clone.put(name, JSONTools.cloneSafe((JSONArray) obj));
                    } else {
                        clone.put(name, obj);
                    }
                } catch (JSONException e) {
                }
            }
        }
        return clone;
    }

    /**
     * A skipped element shifts the later ones down by one index; for example, a failure at index 1
     * of [a, b, c] gives [a, c].
     */
    public static JSONArray cloneSafe(JSONArray source) {
        JSONArray clone = null;
        synchronized (source) {
            clone = new JSONArray();
            for (int i = 0; i < source.length(); ++i) {
                try {
                    Object obj = source.get(i);
                    if (obj instanceof JSONObject) {
                        clone.put(JSONTools.cloneSafe((JSONObject) obj));
                    } else if (obj instanceof JSONArray) {
                        clone.put(JSONTools.cloneSafe((JSONArray) obj));
                    } else {
                        clone.put(obj);
                    }
                } catch (JSONException e) {
                }
            }
        }
        return clone;
    }
}
