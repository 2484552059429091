/*
 * A Measure that reads and writes itself as a JSON object: a "unit" key holds the enum name and a
 * "value" key holds the number. loadJSON turns a missing key, and also an unknown unit name, into
 * RuntimeJSONException. convertTo returns the same object typed as JSONMeasure so that calls can
 * be chained.
 */
package com.renvizo.tools;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONMeasure
		extends Measure
		implements JSONizable {
    public JSONMeasure(Measure.Unit u, double v) {
        super(u, v);
    }

    public JSONMeasure(Measure m) {
        super(m);
    }

    /**
     * Starts from Measure's empty constructor, so unit and value are set only by loadJSON.
     */
    public JSONMeasure(JSONObject json) throws RuntimeJSONException {
        loadJSON(json);
    }

    public void loadJSON(JSONObject data) throws RuntimeJSONException {
        try {
            unit = Measure.Unit.valueOf(data.getString("unit"));
            value = data.getDouble("value");
        } catch (JSONException e) {
            throw new RuntimeJSONException("Error loading data from JSON: missing unit or value key");
        } catch (IllegalArgumentException e) {
            throw new RuntimeJSONException("Unknown unit from JSON");
        }
    }

    public JSONObject toJSON() {
        JSONObject data = new JSONObject();
        try {
            data.put("unit", unit.name());
            data.put("value", value);
        } catch (JSONException e) {
        }

        return data;
    }

    public JSONMeasure convertTo(Unit u) {
        super.convertTo(u);
        return this;
    }
}
