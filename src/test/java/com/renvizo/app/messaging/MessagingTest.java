/*
 * Drives the messaging screens against the ApiServer and checks both what they show and what the
 * server ends up storing. Each test logs Anna in and opens MainActivity's messaging page,
 * NewMessageActivity or ViewThreadActivity with the extra it reads. It then clicks views or menu
 * items and uses await to run the main looper until the asynchronous replies reach the views. The
 * helpers flatten a view's visible texts into one string, format seconds as a default-locale date,
 * and read an avatar's centre pixel. Tests edit the server's data() JSON to add threads and call
 * setOffline to make requests fail. PickedFiles hands the attachment file to the app as a picker's
 * content provider would.
 */
package com.renvizo.app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvizo.app.AppRunner;
import com.renvizo.app.MainActivity;
import com.renvizo.app.R;
import com.renvizo.app.ServerTest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Base64;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The messaging screen, a new message with its attachment and errors, a thread and a reply. */
public class MessagingTest extends ServerTest {

	/** The texts a view shows, in order, joined by "|". */
	private static String shown(View v) {
		// A TextView adds its text only while isShown, so hidden labels add nothing; any other
		// view starts empty and takes its text from its children.
		String texts = v instanceof TextView && v.isShown() ? ((TextView) v).getText().toString() : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String child = shown(((ViewGroup) v).getChildAt(i));
			// The "|" goes only between two non-empty parts: for children "A", "" and "B" the
			// result grows "A", "A", "A|B", so empty or hidden views leave no doubled separators.
			texts += texts.isEmpty() || child.isEmpty() ? child : "|" + child;
		}
		return texts;
	}

	private static String date(long seconds) {
		// Seconds are widened to milliseconds in a long; getDateInstance uses the default locale's
		// medium style, so the expected strings follow the test's locale.
		return DateFormat.getDateInstance().format(new Date(seconds * 1000));
	}

	private static int avatar(View row) {
		ImageView view = (ImageView) row.findViewById(R.id.avatar);
		// Returns 0 while the ImageView has no bitmap yet, so an await on the colour keeps polling
		// until the downloaded picture is set.
		if (!(view.getDrawable() instanceof BitmapDrawable))
			return 0;
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Only the centre pixel is read, which is enough for pictures of one flat colour.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private NewMessageActivity compose(String subject, String message) {
		logIn(ANNA, "anna-pass");
		// toUser is the recipient's user ID as a string; "102" is the ID that the contact row's
		// button passes in the listing test.
		Intent intent = new Intent().putExtra("toUser", "102");
		NewMessageActivity compose = Robolectric.buildActivity(NewMessageActivity.class, intent).setup().get();
		((EditText) compose.findViewById(R.id.text_subject)).setText(subject);
		((EditText) compose.findViewById(R.id.text_message)).setText(message);
		return compose;
	}

	private String send(NewMessageActivity compose) {
		// Clears the last dialog first; otherwise awaitDialogMessage could at once return the
		// message of a dialog from an earlier send.
		ShadowAlertDialog.reset();
		compose.findViewById(R.id.button_send).performClick();
		return awaitDialogMessage();
	}

	private LinearLayout openThread(String threadID) {
		logIn(ANNA, "anna-pass");
		Intent intent = new Intent().putExtra("threadID", threadID);
		ViewThreadActivity thread = Robolectric.buildActivity(ViewThreadActivity.class, intent).setup().get();
		LinearLayout messages = (LinearLayout) thread.findViewById(R.id.messages);
		// Messages arrive asynchronously after setup, so the container stays empty until the
		// thread has loaded.
		await(() -> messages.getChildCount() > 0);
		return messages;
	}

	@Test
	public void messagingListsTheThreadsThenTheOtherCoaches() throws Exception {
		MainActivity main = openMainAsAnna().get();
		AppRunner.findByText(main, main.getString(R.string.nav_messaging)).performClick();
		// The drawer entry swaps the page on the looper; MainFragment here is the one in this
		// package, the messaging page, so the wait ends once it has replaced the first page.
		await(() -> main.getSupportFragmentManager().findFragmentById(R.id.drawerContent) instanceof MainFragment);
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.drawerContent).getView();
		// sam.png and lea.png, served by the stand-in, are plain squares of these colours.
		await(() -> list.getChildCount() == 2 && avatar(list.getChildAt(0)) == 0xFF3C78C8 && avatar(list.getChildAt(1)) == 0xFF3CA050);
		// A thread row shows a date, the coach's name and role, then the subject; a contact row
		// has only the name and role.
		assertEquals(date(1767348000) + "|Sam Lee|Head coach|Your first weeks", shown(list.getChildAt(0)));
		assertEquals("Lea Roy|Nutrition coach", shown(list.getChildAt(1)));

		// A thread row's button passes its threadID, while a contact row's button passes the
		// coach's user ID as toUser.
		list.getChildAt(0).findViewById(R.id.button).performClick();
		assertEquals("500", shadowOf(main).getNextStartedActivity().getStringExtra("threadID"));
		list.getChildAt(1).findViewById(R.id.button).performClick();
		assertEquals("102", shadowOf(main).getNextStartedActivity().getStringExtra("toUser"));

		// Lea writes to Anna; a refresh shows her thread first and no contact left.
		server.data().getJSONArray("threads").put(new JSONObject("{threadID: '600', subject: 'Meal plan', users: ['102', '1'], messages: "
				+ "[{messageID: '601', date: 1767434400, user: '102', message: 'Hello Anna', attachments: []}]}"));
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		// startsWith leaves the second row's text unchecked; only the row count below covers it.
		await(() -> shown(list).startsWith(date(1767434400) + "|Lea Roy|Nutrition coach|Meal plan|"));
		assertEquals(2, list.getChildCount());

		// The page's view is built again, as when it comes back from the back stack: still two rows.
		Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.drawerContent);
		// executePendingTransactions applies each detach and attach at once rather than on the
		// looper, so the view is destroyed and built again before it is read.
		main.getSupportFragmentManager().beginTransaction().detach(page).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().beginTransaction().attach(page).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		ListView rebuilt = (ListView) page.getView();
		await(() -> rebuilt.getAdapter().getCount() >= 2);
		// Once the rebuilt list has two rows, the looper keeps running for about a second, so a
		// late reply that appended its rows again would raise the count above 2.
		long end = System.currentTimeMillis() + 1000;
		await(() -> System.currentTimeMillis() > end);
		assertEquals(2, rebuilt.getAdapter().getCount());
	}

	/** A document picker's provider: it opens its file as a descriptor and answers its path. */
	public static class PickedFiles extends ContentProvider {
		/**
		 * Set by the test right after the provider is registered; openFile and query both serve
		 * this one file, whatever Uri they are given.
		 */
		File file;

		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A one-row cursor with only the MediaStore DATA column, holding the file's path; the
			// projection, selection and order are ignored.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			cursor.addRow(new Object[] {file.getPath()});
			return cursor;
		}

		/**
		 * onCreate returns true so the provider counts as created; the other operations do
		 * nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void newMessageSendsItsAttachmentAndOpensTheThread() throws Exception {
		NewMessageActivity compose = compose("Meals", "What should I eat?");
		compose.findViewById(R.id.button_attachment).performClick();
		// The attachment button starts a chooser that wraps an ACTION_GET_CONTENT intent;
		// getNextStartedActivity also takes it off the list of started activities.
		Intent chooser = shadowOf(compose).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// What a picker hands back: a content Uri, its _data the file's path.
		File menu = new File(Files.createTempDirectory("picked").toFile(), "menu.txt");
		Files.write(menu.toPath(), "Oats".getBytes());
		// setupContentProvider registers the provider under the authority com.example.files and
		// returns its instance, whose file field is set here.
		Robolectric.setupContentProvider(PickedFiles.class, "com.example.files").file = menu;
		Uri picked = Uri.parse("content://com.example.files/document/7");
		// Delivers the picked Uri to the activity as if the chooser had returned it with
		// RESULT_OK.
		shadowOf(compose).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

		// The first try fails; the second sends the attachment the button still shows.
		server.setOffline(true);
		assertEquals(compose.getString(R.string.messaging_error_network), send(compose));
		server.setOffline(false);
		// Clicked directly instead of through send, because on success the screen starts an
		// activity rather than showing a dialog.
		compose.findViewById(R.id.button_send).performClick();
		Intent opened = awaitStarted(compose);
		assertEquals(ViewThreadActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(compose.isFinishing());
		JSONArray threads = server.data().getJSONArray("threads");
		// The new thread is the last entry, appended after the one thread the server holds at the
		// start.
		JSONObject thread = threads.getJSONObject(threads.length() - 1);
		assertEquals(opened.getStringExtra("threadID"), thread.getString("threadID"));
		// users lists the sender, Anna as "1", then the recipient taken from toUser.
		assertEquals("[\"1\",\"102\"]", thread.getJSONArray("users").toString());
		JSONObject message = thread.getJSONArray("messages").getJSONObject(0);
		assertEquals("What should I eat?", message.getString("message"));
		JSONObject file = message.getJSONArray("attachments").getJSONObject(0);
		assertEquals("menu.txt", file.getString("filename"));
		// Attachments are sent as a filename plus the file's bytes in standard Base64, which
		// decode back here to the text written above.
		assertEquals("Oats", new String(Base64.getDecoder().decode(file.getString("data"))));
	}

	@Test
	public void newMessageErrors() throws Exception {
		NewMessageActivity compose = compose("", "Hello");
		// An empty subject is caught in the app, so the server still holds only its one starting
		// thread.
		assertEquals(compose.getString(R.string.messaging_error_subject), send(compose));
		assertEquals(1, server.data().getJSONArray("threads").length());

		// The server refuses an empty message.
		((EditText) compose.findViewById(R.id.text_subject)).setText("Meals");
		((EditText) compose.findViewById(R.id.text_message)).setText("");
		// With the subject set and the message empty, the request reaches the server, and its
		// refusal shows the server-error text, not the network one tested below.
		assertEquals(compose.getString(R.string.messaging_error_server), send(compose));

		server.setOffline(true);
		assertEquals(compose.getString(R.string.messaging_error_network), send(compose));
	}

	@Test
	public void threadShowsItsMessagesAndOpensAnAttachment() throws Exception {
		LinearLayout messages = openThread("500");
		// Each message view shows its author, date and text, then the names of any attachments.
		assertEquals("Sam Lee|" + date(1767261600) + "|Here is your plan for the first weeks.|plan.txt", shown(messages.getChildAt(0)));
		assertEquals("Anna Martin|" + date(1767348000) + "|Thanks, Sam!", shown(messages.getChildAt(1)));

		// Clicking the attachment name starts an ACTION_VIEW intent for its URL; reading that URL
		// checks that the server serves the file's content.
		AppRunner.findByText(messages, "plan.txt").performClick();
		Intent browser = shadowOf((Activity) messages.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// try-with-resources closes the stream, and readAllBytes needs Java 9 or later.
		try (InputStream in = new URL(browser.getDataString()).openStream()) {
			assertEquals("Week 1: three easy runs of 30 minutes.\n", new String(in.readAllBytes()));
		}
	}

	@Test
	public void replyShowsInTheThread() {
		LinearLayout messages = openThread("500");
		Activity thread = (Activity) messages.getContext();
		((EditText) thread.findViewById(R.id.text_message)).setText("See you Monday");
		thread.findViewById(R.id.button_send).performClick();
		// The reply is appended as a third message view once the server answers.
		await(() -> messages.getChildCount() == 3);
		// The date part is left open with .+ because the reply carries the current time; the shown
		// text doubles as the failure message.
		assertTrue(shown(messages.getChildAt(2)), shown(messages.getChildAt(2)).matches("Anna Martin\\|.+\\|See you Monday"));
		// After a successful send the text field is emptied.
		assertEquals("", ((EditText) thread.findViewById(R.id.text_message)).getText().toString());
	}
}
