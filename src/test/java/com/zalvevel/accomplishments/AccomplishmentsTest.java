/*
 * Tests the Accomplishments tab, which shows server mission history together with records kept in
 * the local database. Each test starts a fresh Backend and marks the welcome tour as seen. It
 * signs a user in through TestSupport.signIn, which can credit points as a finished mission, and
 * may add one local record through AccomplishmentsDataSource. It then builds a new MainActivity,
 * opens the tab, and waits for the list's adapter. Rows are read by calling the adapter's getView
 * directly, so no layout pass is needed.
 */
package com.zalvevel.accomplishments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevel.AppTestRunner;
import com.zalvevel.MainActivity;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;
import com.zalvevel.TestSupport;
import com.zalvevel.data.AccomplishmentsDataSource;

import stubserver.Backend;

/** The Accomplishments tab: mission history from the back-end stand-in plus the local records. */
@RunWith(AppTestRunner.class)
public class AccomplishmentsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced in each setUp and stopped in tearDown, so no test sees another test's users.
	 */
	private Backend backend;
	/**
	 * Set by openList and read afterwards for the points total shown outside the list.
	 */
	private Accomplishments screen;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		PreferenceConnector.writeBoolean(app, "WELCOMETOUR", true);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Opens the Accomplishments tab of a new main screen and waits for its list. */
	private ListView openList() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The tab is a container, so the Accomplishments fragment is the one it currently shows.
		screen = (Accomplishments) TestSupport.openTab(activity, "Accomplishments").getShownFragment();
		ListView list = (ListView) screen.getView().findViewById(R.id.achievements_listView);
		// The adapter is set only once the history result is posted to the main looper, which
		// waitFor keeps running for up to 30 s.
		TestSupport.waitFor(() -> list.getAdapter() instanceof AccomplishmentAdapter);
		return list;
	}

	private void addLocalRecord() {
		AccomplishmentsDataSource local = new AccomplishmentsDataSource(app);
		local.open();
		// A bonus-kind record that exists only locally, so its row comes from the database and not
		// the server.
		local.createAccomplishmentItem("q1", "Quick Video", "", "", "1", "", "bonus");
		local.close();
	}

	private String rowText(ListView list, int position, int id) {
		// Passing null as convertView makes the adapter build a new row, so the text read belongs
		// to this position alone.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** No message dialog is open: the task shows none. */
	private void assertNoDialog() {
		// ShadowDialog lists every dialog shown during the test. ProgressDialog extends
		// AlertDialog, so it is excluded to count only message dialogs that are still open.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog));
	}

	@Test
	public void historyListedWithLocalRecords() throws Exception {
		TestSupport.signIn(backend, "ann@example.com", 50);
		addLocalRecord();
		ListView list = openList();
		// One server mission, the one signIn credited with 50, plus the local record, with the
		// server item first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Operation Sign-Up", rowText(list, 0, R.id.textView1));
		assertEquals("Create a free account with our partner.", rowText(list, 0, R.id.textView2));
		assertEquals("Completed! - 50MP", rowText(list, 0, R.id.textView3));
		assertEquals("Quick Video", rowText(list, 1, R.id.textView1));
		assertEquals("Bonus Reward", rowText(list, 1, R.id.textView3));
		assertEquals("60", ((TextView) screen.getView().findViewById(R.id.achievementspoints)).getText().toString());
	}

	@Test
	public void recycledRowsAndAddedItemsShowTheirOwnData() throws Exception {
		TestSupport.signIn(backend, "cy@example.com", 50);
		addLocalRecord();
		ListView list = openList();
		// The server item's row, showing a picture, is reused for the local record (no description, no image).
		View row = list.getAdapter().getView(0, null, list);
		((ImageView) row.findViewById(R.id.imageView1)).setImageResource(R.drawable.skip);
		// The server row goes back in as convertView, so the adapter must clear the description
		// and image the local record lacks rather than keep the old ones.
		list.getAdapter().getView(1, row, list);
		assertEquals("", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
		assertNull(((ImageView) row.findViewById(R.id.imageView1)).getDrawable());

		AccomplishmentItem added = new AccomplishmentItem();
		added.setaccomplishment_name("Added Mission");
		((AccomplishmentAdapter) list.getAdapter()).addItem(added);
		// addItem must raise the count from 2 to 3 and make the new item the last row.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Added Mission", rowText(list, 2, R.id.textView1));
	}

	@Test
	public void emptyHistoryAndFailureShowOnlyLocalRecords() throws Exception {
		// A user without missions and without local records: an empty list.
		TestSupport.signIn(backend, "ben@example.com", 0);
		assertEquals(0, openList().getAdapter().getCount());
		assertNoDialog();

		// Logged out, the server answers "Failure": its message is not shown, the local records are.
		PreferenceConnector.writeString(app, "USER_ID", "");
		PreferenceConnector.writeString(app, "POINTS", "");
		addLocalRecord();
		// A second MainActivity makes the tab request the history again with the logged-out
		// preferences.
		ListView list = openList();
		// Only the local record remains; the empty user's list from the first part adds nothing.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Quick Video", rowText(list, 0, R.id.textView1));
		assertNoDialog();
	}
}
