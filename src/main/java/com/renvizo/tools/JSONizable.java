package com.renvizo.tools;

import org.json.JSONObject;

/* Added to object that can be loaded from/deposited to JSON objects. */
public interface JSONizable {
    // load data
    public void loadJSON(JSONObject data)
            throws RuntimeJSONException;

    // export as new JSON object
    public JSONObject toJSON()
            throws RuntimeJSONException;
}
