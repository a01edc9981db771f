/*
 * Runs the Missions tab of MainActivity end to end under Robolectric, against a local back end and
 * an offer-wall server. setUp starts both servers, routes the app to the wall's port, marks the
 * welcome tour seen and fixes the device id. tearDown stops the servers and resets the static
 * provider list and proxy so they do not carry into the next test. Most tests call logIn, then
 * startApp, then click views in whatever fragment the tab shows. Points are checked both in
 * preferences and on the server through answer, and rewards in the accomplishments database.
 */
package com.zalvevel.missions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.aarki.Aarki;
import com.galtafen.sdk.OffersActivity;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.solrozo.superrewards.SRWebViewActivity;
import com.supersonicads.sdk.android.SupersonicAdsPublisherAgent;
import com.ultra.sdk.UltraManager;
import com.zalvevel.AppTestRunner;
import com.zalvevel.BaseContainerFragment;
import com.zalvevel.Constant;
import com.zalvevel.MainActivity;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;
import com.zalvevel.TestSupport;
import com.zalvevel.accomplishments.AccomplishmentItem;
import com.zalvevel.account.LoginScreen;
import com.zalvevel.data.AccomplishmentsDataSource;
import com.zalvevel.data.SpecOpsDataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.Backend;
import stubserver.OfferWalls;

/** The Missions tab against the back-end and offer-wall stand-ins. */
@RunWith(AppTestRunner.class)
public class MissionsTest {
	/**
	 * The single Robolectric application, shared by preferences, databases and system services in
	 * every test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private Backend backend;
	private OfferWalls walls;
	/**
	 * Kept so tests can pause, resume or recreate the activity; each startApp replaces it.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private BaseContainerFragment tab;
	/**
	 * Stays empty until logIn stores the registered id; serverPoints sends this value as the user
	 * to query.
	 */
	private String userId = "";

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		walls = new OfferWalls("YOUR_GALTAFEN_APP_KEY");
		// SRParams reads its port once, so every test reuses the first one
		int port = walls.start(Integer.getInteger("superrewards.port", 0));
		System.setProperty("superrewards.base_url", "http://127.0.0.1");
		System.setProperty("superrewards.port", String.valueOf(port));
		// tearDown resets this to null, and the GaltaFen test briefly points it at another server.
		TestSupport.proxyTo(port);
		PreferenceConnector.writeBoolean(app, "WELCOMETOUR", true);
		// This fixed device id reappears in the tracking link expected later as device=device-7.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
	}

	@After
	public void tearDown() {
		backend.stop();
		walls.stop();
		// The provider list is static, so the three providers from openZones would otherwise stay
		// for the next test.
		UltraManager.setTestOfferWallProviders(new ArrayList<String>());
		TestSupport.proxyTo(null);
	}

	/** Registers a user with the back end and stores its id, as a login does. */
	private void logIn() throws Exception {
		// Registration goes straight to the server, and only the id is stored locally, so screens
		// see a logged-in user with no other stored profile data.
		userId = answer("registration/", "email=ann@example.com&password=secret")
				.getJSONObject("User Profile").getString("id");
		PreferenceConnector.writeString(app, "USER_ID", userId);
	}

	private JSONObject answer(String path, String form) throws Exception {
		// setDoOutput makes the written body a POST. The reply is JSON whose response field is
		// itself a JSON string, so it is parsed twice.
		HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("response"));
		}
	}

	private JSONObject catalogue() throws Exception {
		// The path is relative to the working directory, so the file is found only when tests run
		// from the project root.
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/stubserver/backend-data.json")), StandardCharsets.UTF_8));
	}

	/** Restarts the back end with this catalogue. */
	private void restartBackend(JSONObject data) throws Exception {
		backend.stop();
		File file = File.createTempFile("backend-data", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		// The data path is passed through a system property only for this start. It is cleared in
		// finally, so later starts use the default data even if this start throws.
		System.setProperty("stubserver.data", file.getPath());
		try {
			backend = TestSupport.startBackend();
		} finally {
			System.clearProperty("stubserver.data");
		}
	}

	private int serverPoints() throws Exception {
		// Asks the server for userId's balance; tests compare it with the POINTS preference to see
		// that both totals agree.
		return answer("getPoints", "userId=" + userId).getInt("Result");
	}

	/** Starts the app on the Missions tab and waits for the mission types. */
	private void startApp() throws Exception {
		// setup takes the activity through create, start, resume and visible. The tab is then
		// switched to Missions by its title, and the test waits for the mission-type request's
		// dialog to close.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		tab = TestSupport.openTab(activity, "Missions");
		assertTrue(shown() instanceof Missions);
		settle();
	}

	private Fragment shown() {
		return tab.getShownFragment();
	}

	/** Waits for the shown screen's request (its progress dialog) to finish. */
	private void settle() throws Exception {
		// Waits on whatever dialog was shown last, which must be the shown screen's progress
		// dialog for this to mean the request is done.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private View view(int id) {
		// Ids are looked up only in the fragment shown now, so after any navigation the same id
		// resolves in the new screen.
		return shown().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void open(int id) throws Exception {
		view(id).performClick();
		settle();
	}

	private void tapRow(int position) {
		ListView list = (ListView) view(R.id.specialop_listView);
		// The row view is built from the adapter so the item listener receives a real view, with
		// the position doubling as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private AccomplishmentItem accomplishment(String name) {
		// Opens a new data source on each call and returns the first accomplishment whose name
		// matches exactly, or null if none was recorded.
		AccomplishmentsDataSource db = new AccomplishmentsDataSource(app);
		db.open();
		for (AccomplishmentItem item : db.getAllAccomplishments())
			if (name.equals(item.getaccomplishment_name()))
				return item;
		return null;
	}

	private String latestAlert() {
		// Gives null only when no alert dialog has ever been shown. Otherwise it gives the latest
		// alert's message, even if that alert is already dismissed.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void missionTypesShownAndEachCategoryOpensItsScreen() throws Exception {
		startApp();
		// server types 1-3, then the app's own entries: index 3 is "Missions"
		assertEquals("Special Operations", text(R.id.mission_spec_op));
		assertEquals("Missions", text(R.id.mission_kitchen_pa));
		assertEquals("Survey Missions", text(R.id.mission_survey));

		// Each row is the category button, the screen class it must open and the first mission
		// name expected there; the Missions entry opens a screen with no list to check.
		Object[][] categories = { { R.id.mission_spec_op, SpecialOperations.class, "Operation Sign-Up" },
				{ R.id.mission_survey, SurveyMissions.class, "Shopping Habits Survey" },
				{ R.id.mission_video, VideoMissions.class, "Trailer Watch" },
				{ R.id.mission_kitchen_pa, InMissions.class, null } };
		for (Object[] c : categories) {
			open((Integer) c[0]);
			assertEquals(c[1], shown().getClass());
			if (c[2] != null)
				assertEquals(c[2], ((SpecialOperationHandler) ((ListView) view(R.id.specialop_listView)).getItemAtPosition(0)).getmission_name());
			// Back must return to Missions before the next button, since view resolves ids in the
			// shown screen.
			activity.onBackPressed();
			settle();
			assertTrue(shown() instanceof Missions);
		}
	}

	@Test
	public void missionListStoredAndTapOpensTrackingLink() throws Exception {
		logIn();
		startApp();
		open(R.id.mission_spec_op);
		SpecOpsDataSource specOps = new SpecOpsDataSource(app);
		specOps.open();
		// Opening the category stores its two missions locally, where they can be found by
		// external id 101.
		assertEquals(2, specOps.getAllSpecOps().size());
		assertEquals("Operation Sign-Up", specOps.getSpecOpByExternalId("101").getmission_name());

		tapRow(0);
		// The browser intent starts after the tap's request completes, so the test waits for it
		// instead of reading it at once.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(backend.url() + "track/101?device=device-7", browser.getDataString());
		// the task visited the link once before opening it
		try (InputStream in = new URL(browser.getDataString()).openStream()) {
			// Opening the link here is the second visit, which the server's page reports as visit
			// 2.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("visit 2"));
		}
	}

	@Test
	public void videoNetworkRewardPostedForUserAndKeptLocallyOtherwise() throws Exception {
		logIn();
		startApp();
		int before = serverPoints();
		Missions missions = (Missions) shown();
		// The ad-finished callback is called directly. For a logged-in user its 5 points show
		// first in POINTS and then on the server.
		missions.onAdFinished("Brand Video", 5);
		TestSupport.waitFor(() -> PreferenceConnector.readString(app, "POINTS", "").equals(String.valueOf(before + 5)));
		assertEquals(before + 5, serverPoints());
		assertEquals("5", accomplishment("Brand Video").getaccomplishment_value());

		// Clearing USER_ID acts as a log-out. The next reward of 3 goes to LOCALPOINTS (10 + 3 =
		// 13), and the server total stays at before + 5.
		PreferenceConnector.writeString(app, "USER_ID", "");
		PreferenceConnector.writeString(app, "LOCALPOINTS", "10");
		missions.onAdColonyV4VCReward(new AdColonyV4VCReward(true, "credits", 3));
		assertEquals("13", PreferenceConnector.readString(app, "LOCALPOINTS", ""));
		assertEquals("3", accomplishment("Quick Video Mission - Zone 3").getaccomplishment_value());
		assertEquals(before + 5, serverPoints());
	}

	@Test
	public void pointsUpdateRefreshesOpenScreenAndRecordsAccomplishment() throws Exception {
		logIn();
		startApp();
		open(R.id.mission_spec_op);
		// a post the server refuses records no accomplishment
		UpdatePointsAsyncTask refused = new UpdatePointsAsyncTask(activity, "nobody", Constant.deviceId, "Special Operations", "50", "101", "SpecialOperations");
		refused.execute();
		TestSupport.waitFor(() -> refused.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(accomplishment("Operation Sign-Up"));
		// The expected total is read after the refused post and before the good one, so it is the
		// server balance plus this post's 50 points.
		int total = serverPoints() + 50;
		new UpdatePointsAsyncTask(activity, userId, Constant.deviceId, "Special Operations", "50", "101", "SpecialOperations").execute();
		// Waiting on the open Special Operations screen's points bar shows that the task refreshes
		// the visible screen, not only the preference.
		TestSupport.waitFor(() -> text(R.id.specialop_topbar_points).equals(String.valueOf(total)));
		assertEquals(String.valueOf(total), PreferenceConnector.readString(app, "POINTS", ""));
		assertEquals(total, serverPoints());
		AccomplishmentItem item = accomplishment("Operation Sign-Up");
		// The recorded accomplishment keeps the external id, the points and the reward type that
		// were passed to the task.
		assertEquals("101 50 standard", item.getid() + " " + item.getaccomplishment_value() + " " + item.getaccomplishment_reward_type());
	}

	@Test
	public void superRewardsZoneOpensOfferWallAndCreditsNewPointsOnReturn() throws Exception {
		logIn();
		startApp();
		open(R.id.mission_kitchen_pa);
		// Zone 5 starts the offer-wall web activity straight away, passing the user's id as uid.
		view(R.id.missionzone_5).performClick();
		Intent wall = shadowOf(activity).getNextStartedActivity();
		assertEquals(SRWebViewActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals(userId, wall.getStringExtra("uid"));

		int total = serverPoints() + 20;
		// The credit is made on the wall's server. The app picks it up only on resume, so pause
		// and resume act as the return from the wall.
		walls.creditSuperRewards(userId, 20);
		controller.pause().resume();
		TestSupport.waitFor(() -> PreferenceConnector.readString(app, "POINTS", "").equals(String.valueOf(total)));
		assertEquals(total, serverPoints());
		assertEquals("20", accomplishment("Mission Patrols Area E").getaccomplishment_value());
	}

	/** Opens the Mission Zones screen with three offer-wall providers, so zones 1-3 show. */
	private void openZones() throws Exception {
		// Set before startApp, so the zone screen opened below sees three providers.
		UltraManager.setTestOfferWallProviders(Arrays.asList("first", "second", "third"));
		startApp();
		open(R.id.mission_kitchen_pa);
	}

	@Test
	public void aarkiZonePaysItsRewardWithANotification() throws Exception {
		logIn();
		openZones();
		int total = serverPoints() + 7;
		// The reward Aarki will report is set to 7 before zone 2 is tapped, so total is the server
		// balance plus 7.
		Aarki.setTestReward(7);
		view(R.id.missionzone_2).performClick();
		TestSupport.waitFor(() -> PreferenceConnector.readString(app, "POINTS", "").equals(String.valueOf(total)));
		assertEquals(total, serverPoints());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted for the reward. It must auto-cancel, vibrate, play
		// the app's sound resource and use the launcher icon.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("Zalvevel: Mission Completed!", n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0 && (n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertEquals("android.resource://com.zalvevel/2130968578", String.valueOf(n.sound));
		assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		assertEquals("7", accomplishment("Mission Patrols Area B").getaccomplishment_value());
	}

	@Test
	public void galtaFenZoneOpensOffersAndCreditsCheckedPointsOnEachReturn() throws Exception {
		logIn();
		openZones();
		// total starts at the current server balance and grows by each credit the app accepts.
		int total = serverPoints();
		view(R.id.missionzone_4).performClick();
		assertEquals(OffersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// a wall signing with another key answers with a wrong md5: its 5 points are refused
		OfferWalls forged = new OfferWalls("another key");
		// The app is routed to the forged wall for one return. The test waits for a PointsGetter
		// log entry as the sign that the check ran.
		TestSupport.proxyTo(forged.start(0));
		forged.creditGaltaFen(userId, 5);
		controller.pause().resume();
		TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("PointsGetter").isEmpty());
		forged.stop();
		// The route goes back to the original wall, whose port setUp saved in the system property.
		TestSupport.proxyTo(Integer.getInteger("superrewards.port"));
		// Each credit must show after its own return: starting from T, the screen reads T + 10,
		// then T + 25, and the forged 5 never counts.
		for (int points : new int[] { 10, 15 }) {
			walls.creditGaltaFen(userId, points);
			view(R.id.missionzone_4).performClick();
			controller.pause().resume();
			// total is updated before the string is taken, and the copy into a local that is never
			// reassigned lets the lambda read it.
			String expected = String.valueOf(total += points);
			TestSupport.waitFor(() -> text(R.id.inmissionpoints).equals(expected));
		}
		assertEquals(total, serverPoints());
	}

	@Test
	public void quickVideoMissionGivesOnePointWhenTheAdCompletes() throws Exception {
		logIn();
		startApp();
		int total = serverPoints() + 1;
		view(R.id.mission_quick).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuickVideoMissionView.class.getName(), intent.getComponent().getClassName());
		// The started intent is launched here by hand. The test then waits until that activity
		// finishes and the Missions points bar shows one more point.
		Activity quick = Robolectric.buildActivity(QuickVideoMissionView.class, intent).setup().get();
		TestSupport.waitFor(() -> quick.isFinishing() && text(R.id.missionpoints).equals(String.valueOf(total)));
		assertEquals(total, serverPoints());
		assertEquals("1", accomplishment("Quick Video Mission").getaccomplishment_value());
	}

	@Test
	public void pointsEarnedLoggedOutAreKeptAndUploadedAtLogin() throws Exception {
		logIn();
		// The user is logged out again right after registering, so the quick-video points go to
		// LOCALPOINTS while total still expects them on the server later.
		PreferenceConnector.writeString(app, "USER_ID", "");
		int total = serverPoints() + 2;
		startApp();
		for (int i = 0; i < 2; i++) {
			view(R.id.mission_quick).performClick();
			Activity quick = Robolectric.buildActivity(QuickVideoMissionView.class, shadowOf(activity).getNextStartedActivity()).setup().get();
			TestSupport.waitFor(quick::isFinishing);
		}
		// Two quick videos at one point each leave 2 local points.
		assertEquals("2", PreferenceConnector.readString(app, "LOCALPOINTS", ""));

		tab = TestSupport.openTab(activity, "Account");
		view(R.id.account_exchange_login).performClick();
		TestSupport.waitFor(() -> shown() instanceof LoginScreen && shown().getView() != null);
		((EditText) view(R.id.login_email)).setText("ann@example.com");
		((EditText) view(R.id.login_password)).setText("secret");
		view(R.id.loginterms_checkBox).performClick();
		view(R.id.login_login).performClick();
		// Login uploads the 2 local points: POINTS becomes the server total, and LOCALPOINTS is
		// reset to 0.
		TestSupport.waitFor(() -> PreferenceConnector.readString(app, "POINTS", "").equals(String.valueOf(total)));
		assertEquals(total, serverPoints());
		assertEquals("0", PreferenceConnector.readString(app, "LOCALPOINTS", ""));

		tab = TestSupport.openTab(activity, "Missions");
		settle();
		open(R.id.mission_kitchen_pa);
		// Returning from zone 5 after login must not upload local points again, so both the local
		// counter and the server total stay unchanged.
		view(R.id.missionzone_5).performClick();
		controller.pause().resume();
		assertEquals("0", PreferenceConnector.readString(app, "LOCALPOINTS", ""));
		assertEquals(total, serverPoints());
	}

	@Test
	public void ultraAndAdColonyRowsPlayTheirAdWhenOneIsAvailable() throws Exception {
		logIn();
		startApp();
		int before = serverPoints();
		view(R.id.mission_ultra).performClick();
		// With no test reward set, both networks report no ad, and after the main looper idles the
		// server balance is unchanged.
		assertEquals("No AvailableAds", latestAlert());
		view(R.id.mission_ad_colony).performClick();
		assertEquals("There are no videos available.", latestAlert());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, serverPoints());

		// The rewards are set before the second startApp, so the newly created activity uses them;
		// the CPV network setting is cleared right after.
		SupersonicAdsPublisherAgent.setTestReward("Brand Video", 4);
		AdColony.setTestReward("credits", 3);
		UltraManager.setTestCPVNetwork("AdColony");
		startApp();
		UltraManager.setTestCPVNetwork(null);
		view(R.id.mission_ultra).performClick();
		// Ultra pays 4 and AdColony 3, so POINTS goes to before + 4, then before + 7.
		TestSupport.waitFor(() -> PreferenceConnector.readString(app, "POINTS", "").equals(String.valueOf(before + 4)));
		view(R.id.mission_ad_colony).performClick();
		TestSupport.waitFor(() -> PreferenceConnector.readString(app, "POINTS", "").equals(String.valueOf(before + 7)));
		assertEquals(before + 7, serverPoints());
		assertEquals("4", accomplishment("Brand Video").getaccomplishment_value());
		assertEquals("3", accomplishment("Quick Video Mission - Zone 3").getaccomplishment_value());
	}

	@Test
	public void oldVideoMissionPlaysAndGoesBack() throws Exception {
		// The preset 12 points are expected in the video screen's top bar.
		PreferenceConnector.writeString(app, "POINTS", "12");
		startApp();
		// the video is started and listened to on the UI thread, before its task's background work
		ArrayList<Runnable> work = new ArrayList<>();
		// The executor is restored right after the fragment is shown, so only the task that
		// fragment starts is held.
		ShadowPausedAsyncTask.overrideExecutor(work::add);
		tab.replaceFragment(new OldVideoMission(), true);
		ShadowPausedAsyncTask.overrideExecutor(null);
		// At this point the latest dialog is the screen's wait dialog, which must be closed by the
		// end of the test.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertEquals("Video Missions 12", text(R.id.video_topbar_text) + " " + text(R.id.video_topbar_points));
		VideoView video = (VideoView) view(R.id.surface_view);
		assertEquals("http://daily3gp.com/vids/747.3gp", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying() && shadowOf(video).getOnPreparedListener() != null);
		// The held work then runs on plain threads, off the main looper.
		work.forEach(r -> new Thread(r).start());
		// a second pause finds no task to cancel
		controller.pause().resume().pause().resume();
		// leaving before the video prepared closes its wait dialog
		view(R.id.video_back).performClick();
		// Draining the main looper applies the back navigation before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown() instanceof Missions);
		assertFalse(wait.isShowing());
		settle();
	}

	@Test
	public void serverFailureIsShownAsAlert() throws Exception {
		// Copies the catalogue without its type 1 missions, so the Special Operations category
		// comes back empty and the app alerts instead of listing missions.
		JSONObject data = catalogue();
		JSONArray missions = new JSONArray();
		for (int i = 0; i < data.getJSONArray("missions").length(); i++)
			if (!data.getJSONArray("missions").getJSONObject(i).getString("type").equals("1"))
				missions.put(data.getJSONArray("missions").getJSONObject(i));
		restartBackend(data.put("missions", missions));
		startApp();
		view(R.id.mission_spec_op).performClick();
		TestSupport.waitFor(() -> "No missions are available in this category.".equals(latestAlert()));
	}

	@Test
	public void noMissionTypesOrNoServerLeaveTheCategoryButtonsInert() throws Exception {
		// the server lists no types: the app's own entries get no ids and the category buttons stay as laid out
		restartBackend(catalogue().put("missionTypes", new JSONArray()));
		startApp();
		assertEquals("Special Operations", text(R.id.mission_spec_op));
		// With no type ids the button does nothing, and Missions stays shown.
		view(R.id.mission_spec_op).performClick();
		assertTrue(shown() instanceof Missions);
		// with no server the failure is shown, not taken as an empty list
		backend.stop();
		// Resuming makes a new request, which now fails against the stopped server.
		controller.pause().resume();
		TestSupport.waitFor(() -> "Some problem occured.".equals(latestAlert()));
	}

	@Test
	public void loggedOutUserIsAskedToLogIn() throws Exception {
		startApp();
		open(R.id.mission_spec_op);
		tapRow(0);
		// A logged-out tap shows the login alert and starts no activity.
		assertEquals(app.getString(R.string.login_alert), latestAlert());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.onBackPressed();
		settle();
		open(R.id.mission_kitchen_pa);
		view(R.id.missionzone_5).performClick();
		assertEquals("Please login to get this Mission Zone.", latestAlert());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// zone 5 keeps its (static) tag until a return, which clears it for the next test
		controller.pause().resume();
	}

	@Test
	public void providerZonesOpenTheirWallsTheAdClosesAndBackLeaves() throws Exception {
		logIn();
		openZones();
		// Zones 1 and 3 are tapped in turn; after the resume, a dialog with a Close button is
		// expected.
		view(R.id.missionzone_1).performClick();
		view(R.id.missionzone_3).performClick();
		controller.pause().resume();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		ArrayList<View> close = new ArrayList<>();
		// The Close button is found by its text inside the dialog's window.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
		close.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After closing, the zone screen is visible again, and its back button must lead to
		// Missions.
		assertTrue(view(R.id.missionzone_1).getGlobalVisibleRect(new Rect()));
		view(R.id.inmission_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown() instanceof Missions);
	}

	@Test
	public void specOpsLookupsAndFailedStoreGiveNull() {
		SpecOpsDataSource specOps = new SpecOpsDataSource(app);
		specOps.open();
		// On an empty table both lookups give null, and storing an item with a null third argument
		// also returns null.
		assertNull(specOps.getSpecOpByInternalId(7));
		assertNull(specOps.getSpecOpByExternalId("101"));
		assertNull(specOps.createSpecOpsItem("101", "Operation Sign-Up", null, "", "50", "", "standard"));
		specOps.close();
	}
}
