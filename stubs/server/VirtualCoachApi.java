/*
 * The stand-in server's virtual coach endpoints (see ApiServer). An account's field virtualcoaching
 * opens the feature (getAccountStatus's virtualcoachingEnabled, the drawer button; without it these
 * endpoints refuse); vcEnabled says whether a program runs (getInfo's ENABLED); create.php keeps
 * the answers as vcAnswers and starts the program.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VirtualCoachApi {
	static final String[] REQUIRED = {"type", "currentWeight", "percMuscu", "days", "trainingLength", "eq", "eqCardio"};
	static final String[] LONG = {"frequency", "duration", "intensity"};

	static void register(ApiServer server) {
		server.on("virtualcoach/getInfo.php", (account, request) -> {
			open(account);
			JSONObject reply = new JSONObject();
			JSONArray fetch = request.getJSONArray("fetch");
			for (int i = 0; i < fetch.length(); i++)
				if (fetch.getString(i).equals("ENABLED"))
					reply.put("ENABLED", account.optBoolean("vcEnabled"));
			return reply;
		});
		server.on("virtualcoach/disable.php", (account, request) -> {
			open(account);
			if (request.optBoolean("disable"))
				account.put("vcEnabled", false);
			return null;
		});
		server.on("virtualcoach/create.php", (account, request) -> {
			open(account);
			JSONObject answers = new JSONObject();
			copy(request, answers, REQUIRED);
			copy(request, answers, request.getString("type").equals("long") ? LONG : new String[] {"level"});
			if (request.getBoolean("currentWeight"))
				copy(request, answers, new String[] {"experience"});
			account.put("vcAnswers", answers).put("vcEnabled", true);
			return null;
		});
	}

	private static void open(JSONObject account) throws ApiServer.ApiError {
		if (!account.optBoolean("virtualcoaching"))
			throw new ApiServer.ApiError("VC UNAVAILABLE", "Virtual coaching is not open to this account");
	}

	private static void copy(JSONObject from, JSONObject to, String[] fields) throws ApiServer.ApiError, JSONException {
		for (String field : fields) {
			if (!from.has(field))
				throw new ApiServer.ApiError("MISSING FIELD", "Missing field: " + field);
			to.put(field, from.get(field));
		}
	}
}
