/*
 * The stand-in server's training-log endpoints (see ApiServer). Each account keeps its log items
 * in "items"; an item's day is "date" (a UTC midnight in seconds), or "day" (days after today) in
 * the seed data. The activity database and the custom data types come from data.json. An animated
 * item names its session template ("session_id" in "animatedSessions") until the app saves the
 * session's exercises on the item.
 */
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TrainingApi {
	static final int DAY = 24 * 3600;
	static final double LBS_PER_KG = 2.20462;

	static void register(ApiServer server) {
		server.on("training/getDay.php", (account, request) -> {
			JSONArray items = new JSONArray();
			for (JSONObject item : items(account))
				if (date(item) == day(request.getLong("dateTimestamp")))
					items.put(served(server, item));
			return new JSONObject().put("items", items);
		});
		server.on("training/getItem.php", (account, request) -> {
			if (request.has("lastOf")) {
				JSONObject last = lastBiometric(account);
				if (last == null)
					throw new ApiServer.ApiError("NO ITEM FOUND", "No " + request.getString("lastOf") + " item yet");
				return withDate(last);
			}
			return served(server, item(account, request));
		});
		server.on("training/updateItem.php", (account, request) -> {
			JSONObject item = item(account, request);
			JSONObject reply = new JSONObject();
			if (request.has("done")) {
				item.put("done", request.getBoolean("done"));
				// A finished activity needs at least its duration.
				reply.put("needMoreInfo", item.getBoolean("done") && item.getString("type").equals("activity") && item.optInt("duration") == 0);
			}
			if (request.has("feedback_level"))
				item.put("feedback_level", request.getInt("feedback_level")).put("feedback_comment", request.optString("feedback_comment"));
			if (request.has("dateTimestamp"))
				setDate(item, request);
			return reply;
		});
		server.on("training/duplicateItem.php", (account, request) -> {
			JSONObject copy = new JSONObject(item(account, request).toString()).put("id", server.newId());
			setDate(copy, request);
			account.getJSONArray("items").put(copy);
			return new JSONObject().put("id", copy.getString("id"));
		});
		server.on("training/deleteItem.php", (account, request) -> {
			JSONArray items = account.getJSONArray("items");
			items.remove(items(account).indexOf(item(account, request)));
			return null;
		});
		server.on("training/listDbActivities.php", (account, request) -> new JSONObject()
				.put("userWeight_kg", weightKg(account))
				.put("activities", server.data().getJSONArray("activities")));
		server.on("training/addActivity.php", (account, request) -> {
			JSONObject activity = find(server.data().getJSONArray("activities"), request.optString("db_activity"));
			return save(server, account, request, "activity", activity.getString("name"), "db_activity", "duration", "calories", "effort", "distance");
		});
		server.on("training/addBiometricData.php", (account, request) ->
				save(server, account, request, "biometric_data", "Weight and waistline", "weight", "waistline"));
		server.on("training/listCustomData.php", (account, request) -> new JSONObject()
				.put("datas", server.data().getJSONArray("customData")));
		server.on("training/addCustomData.php", (account, request) -> {
			JSONObject data = find(server.data().getJSONArray("customData"), request.optString("data_id"));
			request.put("unit", data.getString("unit")).put("editable", data.getBoolean("member_entry"));
			return save(server, account, request, "custom_data", data.getString("name"), "data_id", "value", "unit", "editable");
		});
		server.on("training/addAnimatedSession.php", (account, request) -> {
			if (request.has("id"))
				keepPreviousLoads(served(server, item(account, request)).getJSONObject("session"), request.getJSONObject("session"));
			return save(server, account, request, "animated", request.getJSONObject("session").getString("name"), "session", "week", "duration", "calories");
		});
	}

	/**
	 * Creates the item, or updates the one the request names, with the given fields of the
	 * request; the reply carries its id.
	 */
	static JSONObject save(ApiServer server, JSONObject account, JSONObject request, String type, String name, String... fields) throws ApiServer.ApiError, JSONException {
		JSONObject item;
		if (request.has("id")) {
			item = item(account, request);
		} else {
			item = new JSONObject().put("id", server.newId()).put("type", type).put("groupID", JSONObject.NULL)
					.put("feedback_level", 0).put("feedback_comment", "");
			account.getJSONArray("items").put(item);
		}
		item.put("name", name).put("done", request.optBoolean("done", true));
		setDate(item, request);
		for (String field : fields)
			item.put(field, request.get(field));
		return new JSONObject().put("id", item.getString("id"));
	}

	static List<JSONObject> items(JSONObject account) throws JSONException {
		if (!account.has("items"))
			account.put("items", new JSONArray());
		JSONArray items = account.getJSONArray("items");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < items.length(); i++)
			list.add(items.getJSONObject(i));
		return list;
	}

	static JSONObject item(JSONObject account, JSONObject request) throws ApiServer.ApiError, JSONException {
		items(account);
		return find(account.getJSONArray("items"), request.optString("id"));
	}

	static JSONObject find(JSONArray list, String id) throws ApiServer.ApiError {
		JSONObject found = ApiServer.find(list, "id", id);
		if (found == null)
			throw new ApiServer.ApiError("INVALID ID", "Unknown id " + id);
		return found;
	}

	static long day(long timestamp) {
		return timestamp - Math.floorMod(timestamp, DAY);
	}

	static long date(JSONObject item) {
		return item.has("date") ? item.optLong("date") : day(System.currentTimeMillis() / 1000) + item.optLong("day") * DAY;
	}

	static void setDate(JSONObject item, JSONObject request) throws JSONException {
		item.remove("day");
		item.put("date", day(request.getLong("dateTimestamp")));
	}

	static JSONObject withDate(JSONObject item) throws JSONException {
		return new JSONObject(item.toString()).put("date", date(item));
	}

	/**
	 * The item as the app reads it, with its date; an animated one also gets its session, the
	 * session's notes and each exercise's static image (for the day's list).
	 */
	static JSONObject served(ApiServer server, JSONObject item) throws ApiServer.ApiError, JSONException {
		JSONObject served = withDate(item);
		if (!item.getString("type").equals("animated"))
			return served;
		JSONObject session = item.has("session") ? item.getJSONObject("session") : template(server, item.getString("session_id"));
		JSONArray previews = new JSONArray();
		for (int i = 0; i < session.getJSONArray("exercises").length(); i++)
			previews.put(new JSONObject().put("format_static", session.getJSONArray("exercises").getJSONObject(i).getJSONObject("anim").opt("format_static")));
		return served.put("session", session).put("notes", session.getString("notes")).put("exercises", previews);
	}

	/** The app sends no previous loads: the server keeps the ones it had, set by set. */
	static void keepPreviousLoads(JSONObject old, JSONObject session) throws JSONException {
		JSONArray oldExercises = old.getJSONArray("exercises"), exercises = session.getJSONArray("exercises");
		for (int e = 0; e < exercises.length() && e < oldExercises.length(); e++) {
			JSONArray oldWeeks = oldExercises.getJSONObject(e).optJSONArray("weeks"), weeks = exercises.getJSONObject(e).optJSONArray("weeks");
			for (int w = 0; weeks != null && oldWeeks != null && w < weeks.length() && w < oldWeeks.length(); w++) {
				JSONArray oldSets = oldWeeks.getJSONObject(w).optJSONArray("sets"), sets = weeks.getJSONObject(w).optJSONArray("sets");
				for (int i = 0; sets != null && oldSets != null && i < sets.length() && i < oldSets.length(); i++)
					if (!sets.getJSONObject(i).has("previousLoad"))
						sets.getJSONObject(i).putOpt("previousLoad", oldSets.getJSONObject(i).opt("previousLoad"));
			}
		}
	}

	/** A copy of a session template, its animation files named by their URL. */
	static JSONObject template(ApiServer server, String id) throws ApiServer.ApiError, JSONException {
		JSONObject session = new JSONObject(find(server.data().getJSONArray("animatedSessions"), id).toString());
		for (int i = 0; i < session.getJSONArray("exercises").length(); i++) {
			JSONObject anim = session.getJSONArray("exercises").getJSONObject(i).getJSONObject("anim");
			for (String file : new String[] {"format_mp4", "thumbnail", "format_static"})
				if (anim.has(file))
					anim.put(file, server.fileUrl(anim.getString(file)));
			if (anim.has("format_vidLink"))
				anim.getJSONObject("format_vidLink").put("url", server.fileUrl(anim.getJSONObject("format_vidLink").getString("url")));
		}
		return session;
	}

	static JSONObject lastBiometric(JSONObject account) throws JSONException {
		JSONObject last = null;
		for (JSONObject item : items(account))
			if (item.getString("type").equals("biometric_data") && (last == null || date(item) >= date(last)))
				last = item;
		return last;
	}

	/** The weight of the account's last biometric record, in kg; 0 when it has none. */
	static double weightKg(JSONObject account) throws JSONException {
		JSONObject last = lastBiometric(account);
		if (last == null)
			return 0;
		JSONObject weight = last.getJSONObject("weight");
		return weight.getString("unit").equals("lbs") ? weight.getDouble("value") / LBS_PER_KG : weight.getDouble("value");
	}
}
