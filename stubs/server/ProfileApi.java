/*
 * The stand-in server's profile endpoints (see ApiServer): the account's general profile.
 */
package server;

import org.json.JSONException;
import org.json.JSONObject;

final class ProfileApi {
	static final String[] GENERAL = {"firstname", "lastname", "email", "gender", "birthdate", "country", "province", "city", "timezone", "height"};

	static void register(ApiServer server) {
		server.on("profile/getGeneral.php", (account, request) -> {
			JSONObject reply = new JSONObject();
			for (String field : GENERAL)
				reply.put(field, account.opt(field));
			String picture = server.fileUrl(account.getString("picture"));
			return reply.put("picture_full", picture).put("picture_thumb", picture);
		});
	}
}
