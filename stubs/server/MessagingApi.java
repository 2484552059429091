/*
 * The stand-in server's messaging endpoints (see ApiServer): threads between an account and the
 * coaches (the supervisors in data.json). A thread belongs to the users it lists; its messages keep
 * their attachments as posted (base64), and getAttachment.php serves one back decoded.
 */
package server;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MessagingApi {

	static void register(ApiServer server) {
		server.on("messaging/listSupervisors.php", (account, request) -> {
			JSONArray contacts = new JSONArray();
			JSONArray supervisors = server.data().getJSONArray("supervisors");
			for (int i = 0; i < supervisors.length(); i++) {
				String id = supervisors.getJSONObject(i).getString("id");
				contacts.put(user(server, id).put("id", id));
			}
			return new JSONObject().put("contacts", contacts);
		});

		server.on("messaging/listThreads.php", (account, request) -> {
			if (!request.optString("folderID").equals("INBOX"))
				throw new ApiServer.ApiError("UNKNOWN FOLDER", "No such folder");
			List<JSONObject> threads = new ArrayList<JSONObject>();
			JSONArray all = server.data().getJSONArray("threads");
			for (int i = 0; i < all.length(); i++) {
				JSONArray ids = all.getJSONObject(i).getJSONArray("users");
				if (find(ids, account.getString("id")) < 0)
					continue;
				JSONObject users = new JSONObject();
				for (int j = 0; j < ids.length(); j++)
					users.put(ids.getString(j), user(server, ids.getString(j)));
				JSONArray messages = all.getJSONObject(i).getJSONArray("messages");
				threads.add(new JSONObject().put("threadID", all.getJSONObject(i).getString("threadID"))
						.put("lastUpdateDate", messages.getJSONObject(messages.length() - 1).getLong("date"))
						.put("summary", all.getJSONObject(i).getString("subject")).put("users", users));
			}
			threads.sort(Comparator.comparingLong(t -> -t.optLong("lastUpdateDate")));
			return new JSONObject().put("threads", new JSONArray(threads));
		});

		server.on("messaging/post.php", (account, request) -> {
			JSONObject thread;
			if (request.has("threadID")) {
				thread = thread(server, account, request.getString("threadID"));
			} else {
				JSONArray users = new JSONArray().put(account.getString("id"));
				JSONArray to = request.optJSONArray("toUsers");
				for (int i = 0; to != null && i < to.length(); i++) {
					if (ApiServer.find(server.data().getJSONArray("supervisors"), "id", to.getString(i)) == null)
						throw new ApiServer.ApiError("UNKNOWN RECIPIENT", "No such contact: " + to.getString(i));
					users.put(to.getString(i));
				}
				if (users.length() == 1 || request.optString("subject").isEmpty())
					throw new ApiServer.ApiError("INVALID THREAD", "A new thread needs a recipient and a subject");
				thread = new JSONObject().put("threadID", server.newId()).put("subject", request.getString("subject"))
						.put("users", users).put("messages", new JSONArray());
			}
			JSONArray attachments = new JSONArray();
			JSONArray sent = request.optJSONArray("attachments");
			for (int i = 0; sent != null && i < sent.length(); i++) {
				JSONObject file = sent.getJSONObject(i);
				try {
					if (!file.optString("encoding").equals("base64"))
						throw new IllegalArgumentException();
					Base64.getDecoder().decode(file.getString("data"));
				} catch (IllegalArgumentException e) {
					throw new ApiServer.ApiError("INVALID ATTACHMENT", "Attachments must be base64");
				}
				attachments.put(new JSONObject().put("attachmentID", server.newId())
						.put("filename", file.getString("filename")).put("data", file.getString("data")));
			}
			if (request.optString("message").trim().isEmpty() && attachments.length() == 0)
				throw new ApiServer.ApiError("MESSAGE EMPTY", "The message is empty");
			thread.getJSONArray("messages").put(new JSONObject().put("messageID", server.newId())
					.put("date", System.currentTimeMillis() / 1000).put("user", account.getString("id"))
					.put("message", request.optString("message")).put("attachments", attachments));
			if (!request.has("threadID"))
				server.data().getJSONArray("threads").put(thread);
			return new JSONObject().put("threadID", thread.getString("threadID"));
		});

		server.on("messaging/getThread.php", (account, request) -> {
			JSONObject thread = thread(server, account, request.optString("threadID"));
			JSONArray messages = new JSONArray();
			JSONArray stored = thread.getJSONArray("messages");
			for (int i = 0; i < stored.length(); i++) {
				JSONObject m = stored.getJSONObject(i);
				JSONArray attachments = new JSONArray();
				for (int j = 0; j < m.getJSONArray("attachments").length(); j++) {
					JSONObject a = m.getJSONArray("attachments").getJSONObject(j);
					attachments.put(new JSONObject().put("filename", a.getString("filename")).put("attachmentID", a.getString("attachmentID")));
				}
				messages.put(new JSONObject().put("messageID", m.getString("messageID")).put("date", m.getLong("date"))
						.put("message", m.getString("message")).put("user", user(server, m.getString("user")))
						.put("attachments", attachments));
			}
			return new JSONObject().put("threadID", thread.getString("threadID")).put("subject", thread.getString("subject"))
					.put("messages", messages);
		});

		// A browser GET: the keys and ids come in the query string.
		server.on("messaging/getAttachment.php", (account, request) -> {
			JSONObject message = ApiServer.find(thread(server, account, request.optString("threadID")).getJSONArray("messages"),
					"messageID", request.optString("messageID"));
			JSONObject file = message == null ? null : ApiServer.find(message.getJSONArray("attachments"), "attachmentID", request.optString("attachmentID"));
			if (file == null)
				throw new ApiServer.ApiError("UNKNOWN ATTACHMENT", "No such attachment");
			String type = URLConnection.guessContentTypeFromName(file.getString("filename"));
			return new ApiServer.Raw(type != null ? type : "application/octet-stream", Base64.getDecoder().decode(file.getString("data")));
		});
	}

	/** The account's thread with that id. */
	private static JSONObject thread(ApiServer server, JSONObject account, String threadID) throws ApiServer.ApiError, JSONException {
		JSONObject thread = ApiServer.find(server.data().getJSONArray("threads"), "threadID", threadID);
		if (thread == null || find(thread.getJSONArray("users"), account.getString("id")) < 0)
			throw new ApiServer.ApiError("UNKNOWN THREAD", "No such thread: " + threadID);
		return thread;
	}

	/** A user as the app shows it, a coach or an account: display_name, rank, picture{thumb, full}. */
	private static JSONObject user(ApiServer server, String id) throws JSONException {
		JSONObject coach = ApiServer.find(server.data().getJSONArray("supervisors"), "id", id);
		JSONObject user = coach != null ? coach : ApiServer.find(server.data().getJSONArray("accounts"), "id", id);
		String name = coach != null ? coach.getString("display_name") : user.getString("firstname") + " " + user.getString("lastname");
		String picture = server.fileUrl(user.getString("picture"));
		return new JSONObject().put("display_name", name).put("rank", user.optString("rank"))
				.put("picture", new JSONObject().put("thumb", picture).put("full", picture));
	}

	private static int find(JSONArray values, String value) throws JSONException {
		for (int i = 0; i < values.length(); i++) {
			if (values.getString(i).equals(value))
				return i;
		}
		return -1;
	}
}
