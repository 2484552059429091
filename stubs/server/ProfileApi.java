/*
 * The stand-in server's profile endpoints (see ApiServer): the account's general profile, with its
 * picture and password, and its settings (units and e-mail choices, "settings" in data.json).
 */
package server;

import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

final class ProfileApi {
	static final String[] GENERAL = {"firstname", "lastname", "email", "gender", "birthdate", "country", "province", "city", "timezone", "height"};
	static final String[] SETTINGS = {"lengthUnit", "distanceUnit", "weightUnit", "email_message", "email_weekly_recap", "email_questionnaire_correction", "email_expire"};

	static void register(ApiServer server) {
		server.on("profile/getGeneral.php", (account, request) -> {
			JSONObject reply = new JSONObject();
			for (String field : GENERAL)
				reply.put(field, account.opt(field));
			String picture = server.fileUrl(account.getString("picture"));
			return reply.put("picture_full", picture).put("picture_thumb", picture);
		});
		server.on("profile/setGeneral.php", (account, request) -> {
			String email = request.optString("email");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				throw new ApiServer.ApiError("EMAIL_INVALID", "Not an e-mail address: " + email);
			JSONObject owner = server.account(email);
			if (owner != null && owner != account)
				throw new ApiServer.ApiError("EMAIL_USED", "Another account has " + email);
			if (request.has("picture"))
				account.put("picture", picture(server, account, request.getJSONObject("picture")));
			for (String field : GENERAL)
				if (request.has(field))
					account.put(field, request.get(field));
			if (request.has("password"))
				account.put("password", request.getString("password"));
			return null;
		});
		server.on("getSettings.php", (account, request) -> account.getJSONObject("settings"));
		server.on("setSettings.php", (account, request) -> {
			JSONObject settings = account.getJSONObject("settings");
			for (String field : SETTINGS)
				if (request.has(field))
					settings.put(field, request.get(field));
			return null;
		});
	}

	/** Keeps an uploaded picture {encoding:"base64", filename, data} under a new name and returns it. */
	static String picture(ApiServer server, JSONObject account, JSONObject upload) throws ApiServer.ApiError, JSONException {
		String filename = upload.optString("filename");
		String type = filename.endsWith(".png") ? "image/png" : filename.matches(".*\\.jpe?g") ? "image/jpeg" : null;
		if (!upload.optString("encoding").equals("base64") || type == null)
			throw new ApiServer.ApiError("INVALID PICTURE FORMAT", "Not a base64 JPEG or PNG: " + filename);
		try {
			String name = "picture-" + account.getString("id") + "-" + server.newId() + filename.substring(filename.lastIndexOf('.'));
			server.putFile(name, new ApiServer.Raw(type, Base64.getDecoder().decode(upload.getString("data"))));
			return name;
		} catch (IllegalArgumentException e) {
			throw new ApiServer.ApiError("PICTURE ERROR", "Bad base64 data");
		}
	}
}
