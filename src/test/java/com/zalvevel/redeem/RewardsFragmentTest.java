/*
 * Drives the Rewards tab of MainActivity through its reward store, raffles and gift cards, with a
 * local back end and a gift-card server started for each test and the app's traffic routed to the
 * gift-card server as a proxy. Loading and dialogs run asynchronously, so the helpers wait until
 * the list's adapter has the expected class and row count and no progress dialog is showing, and
 * every click idles the main looper so that posted work runs first. Each test signs a user in with
 * a point balance, or none, and then checks rows, alert texts, stored preferences and the back
 * end's own answers.
 */
package com.zalvevel.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevel.AppTestRunner;
import com.zalvevel.MainActivity;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;
import com.zalvevel.TestSupport;

import stubserver.Backend;
import stubserver.GiftCards;

/** The Rewards tab: store, raffles and gift cards against the back-end and gift-card stand-ins. */
@RunWith(AppTestRunner.class)
public class RewardsFragmentTest {

	/**
	 * Holds the preferences that PreferenceConnector reads and writes, so tests can check and edit
	 * what the screens saved.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private Backend backend;
	private GiftCards giftCards;
	/**
	 * Set by openRewards, or directly by tests that build the activity themselves; the helpers
	 * read rows and views through rewards.
	 */
	private MainActivity activity;
	private RewardsFragment rewards;

	@Before
	public void setUp() throws Exception {
		// Both servers are started before any activity, so the first load of the store already
		// reaches them.
		backend = TestSupport.startBackend();
		giftCards = new GiftCards();
		TestSupport.proxyTo(giftCards.start(0));
		// Marks the welcome tour as seen; WelcomeTourTest shows that on a first run MainActivity
		// starts the tour and finishes instead of showing its tabs.
		PreferenceConnector.writeBoolean(app, "WELCOMETOUR", true);
	}

	@After
	public void tearDown() {
		// The proxy is cleared before the gift-card server stops, so nothing is left routed to a
		// closed port.
		TestSupport.proxyTo(null);
		giftCards.stop();
		backend.stop();
	}

	/** Starts the main screen, opens the Rewards tab and waits for the reward store. */
	private void openRewards() throws Exception {
		activity = Robolectric.setupActivity(MainActivity.class);
		rewards = (RewardsFragment) TestSupport.openTab(activity, "Rewards").getShownFragment();
		// The store has three rewards for every user in these tests, so a list of three
		// RedeemAdapter rows marks the store as loaded.
		waitForList(RedeemAdapter.class, 3);
	}

	private View view(int id) {
		return rewards.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void click(int id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list() {
		return (ListView) view(R.id.redeem_listView);
	}

	/**
	 * Matching on the adapter's class as well as its count tells the store, raffles and gift-card
	 * lists apart; requiring no progress dialog keeps a list that is about to be replaced from
	 * passing.
	 */
	private Adapter waitForList(Class<?> type, int count) throws Exception {
		TestSupport.waitFor(() -> type.isInstance(list().getAdapter()) && list().getAdapter().getCount() == count
				&& !dialogShown(ProgressDialog.class));
		return list().getAdapter();
	}

	/** The text of a row's view, the row built by the list's adapter. */
	private String rowText(int position, int id) {
		// Builds a fresh row with no view to reuse, so it reads what the adapter renders for that
		// position even when the row is not on screen.
		return ((TextView) list().getAdapter().getView(position, null, list()).findViewById(id)).getText().toString();
	}

	private void tapRow(int position) {
		// Passes the position as the row id too; the click only needs a view, a position and an
		// id.
		list().performItemClick(list().getAdapter().getView(position, null, list()), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Skips dialogs that are no longer showing, so a dismissed progress dialog does not count.
	 */
	private boolean dialogShown(Class<?> type) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (type.isInstance(d) && d.isShowing())
				return true;
		return false;
	}

	/** Waits for a shown message dialog (not a progress dialog) with this text in its message. */
	private AlertDialog waitForAlert(String text) throws Exception {
		// A one-element array lets the lambda hand its match back; if several alerts match, the
		// last one is kept.
		AlertDialog[] found = new AlertDialog[1];
		TestSupport.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
						&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	private void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void ok(String text) throws Exception {
		press(waitForAlert(text), AlertDialog.BUTTON_POSITIVE);
	}

	/** The raffle ticket dialog now shown. */
	private AlertDialog waitForTicketDialog() throws Exception {
		// The ticket dialog is found by its ticket_send view rather than by its text, since its
		// content is a list of tickets.
		AlertDialog[] found = new AlertDialog[1];
		TestSupport.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.findViewById(R.id.ticket_send) != null)
					found[0] = (AlertDialog) d;
			// Waiting until no progress dialog is showing makes sure the ticket lists have been
			// filled.
			return found[0] != null && !dialogShown(ProgressDialog.class);
		});
		return found[0];
	}

	@Test
	public void storeRedeemShippingAndHistory() throws Exception {
		// The screen then shows 500, so the shown balance is 10 above the value passed here, as it
		// is for the 0-point users below, who see 10.
		TestSupport.signIn(backend, "ann@example.com", 490);
		openRewards();
		assertEquals("Sticker Pack", rowText(0, R.id.mission_items_name));
		assertEquals("Cost : 40MP", rowText(0, R.id.textView3));
		assertEquals("500", text(R.id.redeempoints));

		tapRow(0);
		// Row 0 costs 40, so 500 - 40 leaves the 460 checked after the success alert.
		press(waitForAlert("Do you want to redeem this reward?"), AlertDialog.BUTTON_POSITIVE);
		ok("Sticker Pack redeemed successfully.\n\nPlease fill your shipping details.");
		assertEquals("460", text(R.id.redeempoints));

		// The shipping form checks its fields, then saves them to the profile.
		Dialog shipping = ShadowDialog.getLatestDialog();
		((EditText) shipping.findViewById(R.id.rewardalertdialog_address)).setText("1 Main St");
		((EditText) shipping.findViewById(R.id.rewardalertdialog_city)).setText("Springfield");
		((EditText) shipping.findViewById(R.id.rewardalertdialog_state)).setText("IL");
		shipping.findViewById(R.id.rewardalertdialog_submit).performClick();
		// Address, city and state are filled but the zip is empty, so the form refuses it with the
		// enter_zip alert and stays open for the retry.
		ok(app.getString(R.string.enter_zip));
		((EditText) shipping.findViewById(R.id.rewardalertdialog_zip)).setText("62701");
		shipping.findViewById(R.id.rewardalertdialog_submit).performClick();
		ok("Profile updated successfully.");
		assertEquals("1 Main St", PreferenceConnector.readString(app, "ADDRESS1", ""));
		assertEquals("62701", PreferenceConnector.readString(app, "ZIPCODE", ""));
		// The store list is loaded again after the profile is saved.
		waitForList(RedeemAdapter.class, 3);

		click(R.id.redeem_history);
		waitForList(RedeemAdapter.class, 1);
		assertEquals("Sticker Pack", rowText(0, R.id.mission_items_name));
		// History rows show the reward's value where store rows show its cost.
		assertEquals("Value : $2", rowText(0, R.id.textView3));
		assertEquals(View.VISIBLE, view(R.id.redeem_store).getVisibility());
	}

	@Test
	public void rafflesMyTicketsAndRedeemTickets() throws Exception {
		String id = TestSupport.signIn(backend, "ben@example.com", 90);
		// Buys one ticket through the back end, so ticket 5001 is available to enter without any
		// purchase on screen.
		TestSupport.post(backend, "buyRaffletickets", "userId=" + id + "&noticket=1");
		openRewards();
		click(R.id.button_one);
		waitForList(RafflesAdapter.class, 3);
		assertEquals("Tablet Raffle", rowText(0, R.id.mission_items_name));
		assertEquals("My Entries: 0 | Total Entries: 0", rowText(0, R.id.textView2));

		tapRow(0);
		AlertDialog tickets = waitForTicketDialog();
		assertEquals("Tablet Raffle", ((TextView) tickets.findViewById(R.id.ticketdialog_header)).getText());
		assertEquals(View.GONE, tickets.findViewById(R.id.linear_1).getVisibility());
		ListView available = (ListView) tickets.findViewById(R.id.availabletickets);
		View row = available.getAdapter().getView(0, null, available);
		assertEquals("5001", ((TextView) row.findViewById(R.id.phoneuser)).getText());
		tickets.findViewById(R.id.ticket_send).performClick();
		// With no ticket checked the send is refused with a toast, not a dialog, so no alert is
		// waited for.
		assertEquals("Please select raffle tickets.", ShadowToast.getTextOfLatestToast());

		((CheckBox) row.findViewById(R.id.checkBox1)).performClick();
		tickets.findViewById(R.id.ticket_send).performClick();
		ok("1 ticket(s) entered in Tablet Raffle.");
		// The raffle list reloads after the entry; the wait holds until row 0 shows 1 entry by
		// this user out of 1 in all.
		TestSupport.waitFor(() -> list().getAdapter().getCount() == 3
				&& rowText(0, R.id.textView2).equals("My Entries: 1 | Total Entries: 1"));

		// The entered ticket is now among my tickets of that raffle, none is left to enter.
		tapRow(0);
		tickets = waitForTicketDialog();
		ListView consumed = (ListView) tickets.findViewById(R.id.consumed_ticket);
		assertEquals(1, consumed.getAdapter().getCount());
		assertEquals("5001", ((TextView) consumed.getAdapter().getView(0, null, consumed).findViewById(R.id.phoneuser)).getText());
		// After the only ticket is entered, the section at linear_2 is hidden.
		assertEquals(View.GONE, tickets.findViewById(R.id.linear_2).getVisibility());
	}

	@Test
	public void giftCardsSearchBuyHistoryAndRedirectPage() throws Exception {
		TestSupport.signIn(backend, "cat@example.com", 490);
		openRewards();
		click(R.id.button_three);
		waitForList(GyftAdapter.class, 4);
		assertEquals("Book Nook", rowText(0, R.id.merchant_name));
		assertEquals(View.VISIBLE, view(R.id.searchList_layout).getVisibility());

		// No match leaves no row on screen.
		((EditText) view(R.id.searchList)).setText("zzz");
		// The filter leaves no row in the ListView.
		assertEquals(0, list().getCount());
		((EditText) view(R.id.searchList)).setText("coffee");
		// "coffee" keeps 2 of the 4 cards, and Corner Coffee sorts first.
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("Corner Coffee", rowText(0, R.id.merchant_name));
		assertEquals("Value : $5.00", rowText(0, R.id.opening_balance));
		assertEquals("Cost : 500MP", rowText(0, R.id.cost));

		// The user's 500 points exactly pay for the card.
		tapRow(0);
		press(waitForAlert("Do you want to purchase this gift card?"), AlertDialog.BUTTON_POSITIVE);
		ok("Gift card purchased.");
		// The card costs 500MP and the balance is 500, so 500 - 500 leaves 0, both on screen and
		// in the back end's getPoints answer.
		assertEquals("0", text(R.id.redeempoints));
		assertEquals("0", TestSupport.post(backend, "getPoints", "userId="
				+ PreferenceConnector.readString(app, "USER_ID", "")).getString("Result"));

		click(R.id.redeem_history);
		waitForList(GyftAdapter.class, 1);
		assertEquals("Corner Coffee", rowText(0, R.id.merchant_name));
		tapRow(0);
		// Tapping a bought card starts a VIEW intent for its page instead of opening it in the
		// app.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		String html = new String(new URL(page.getDataString()).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("Corner Coffee gift card") && html.contains("cat@example.com"));
	}

	@Test
	public void failedCardPurchasePostsNoShopCardEntry() throws Exception {
		String id = TestSupport.signIn(backend, "fay@example.com", 490);
		openRewards();
		// The reseller does not sell card 99: its purchase fails, so no points are paid.
		new GyftPurchaseAsyncTask(rewards, new ProgressDialog(activity), "99", "509", "Gone Shop", "", "5.00",
				"fay@example.com", "USD", id, "device").execute();
		ok("Some problem occured.");
		// The balance stays at 500, so no points were taken for the failed purchase.
		assertEquals("500", TestSupport.post(backend, "getPoints", "userId=" + id).getString("Result"));
	}

	@Test
	public void cardPageOpensInTheTab() throws Exception {
		activity = Robolectric.setupActivity(MainActivity.class);
		GyftRedirectUrl page = new GyftRedirectUrl();
		Bundle args = new Bundle();
		args.putString("title", "Corner Coffee");
		args.putString("cardUrl", "http://cards.giftcards.example/cards/C1-11");
		page.setArguments(args);
		// Shows the card page in the Rewards tab as a replacing fragment; the title comes from the
		// "title" argument.
		TestSupport.openTab(activity, "Rewards").replaceFragment(page, true);
		assertEquals("Corner Coffee", ((TextView) page.getView().findViewById(R.id.buytickets_topbar_text)).getText());
	}

	@Test
	public void loggedOutUserIsAskedToLogIn() throws Exception {
		// No signIn here, so the user is logged out and History is hidden.
		openRewards();
		assertEquals(View.GONE, view(R.id.redeem_history).getVisibility());
		tapRow(0);
		ok(app.getString(R.string.reward_alert));

		click(R.id.button_one);
		ok(app.getString(R.string.raffles_alert));
		// Logged out, the raffles list is left empty after the alert.
		assertEquals(0, list().getAdapter().getCount());

		click(R.id.button_three);
		// Gift cards still list for a logged-out user; only a tap asks for a login.
		waitForList(GyftAdapter.class, 4);
		tapRow(0);
		ok(app.getString(R.string.gift_alert));
	}

	@Test
	public void tooFewPointsAreRefused() throws Exception {
		TestSupport.signIn(backend, "dan@example.com", 0);
		openRewards();
		// Row 1 costs more than the 10 points shown, so the redeem is refused and the balance
		// stays at 10.
		tapRow(1);
		press(waitForAlert("Do you want to redeem this reward?"), AlertDialog.BUTTON_POSITIVE);
		ok("You do not have enough points to redeem this reward.");
		waitForList(RedeemAdapter.class, 3);
		assertEquals("10", text(R.id.redeempoints));

		click(R.id.button_three);
		waitForList(GyftAdapter.class, 4);
		tapRow(0);
		// A 500MP card is also above 10 points, so it is refused with user_available_points.
		ok(app.getString(R.string.user_available_points));
	}

	@Test
	public void giftCardTapWithNoStoredPointsIsRefused() throws Exception {
		TestSupport.signIn(backend, "ida@example.com", 0);
		openRewards();
		click(R.id.button_three);
		waitForList(GyftAdapter.class, 4);
		// Removing POINTS makes the gift-card tap find no stored balance, which is refused the
		// same way as too few points.
		app.getSharedPreferences(PreferenceConnector.PREF_NAME, Context.MODE_PRIVATE).edit().remove("POINTS").commit();
		tapRow(0);
		ok(app.getString(R.string.user_available_points));
	}

	@Test
	public void returnToTheAppAfterHistoryListsTheStore() throws Exception {
		TestSupport.signIn(backend, "jon@example.com", 0);
		// Keeps the controller so that the activity can be paused and resumed later.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		activity = screen.get();
		rewards = (RewardsFragment) TestSupport.openTab(activity, "Rewards").getShownFragment();
		waitForList(RedeemAdapter.class, 3);
		click(R.id.button_three);
		waitForList(GyftAdapter.class, 4);
		click(R.id.redeem_history);
		// The user has bought no cards, so History shows an empty list of any adapter type.
		waitForList(Adapter.class, 0);
		// After a pause and resume the gift-card list is shown again, and History is left.
		screen.pause().resume();
		waitForList(GyftAdapter.class, 4);
		tapRow(0);
		ok(app.getString(R.string.user_available_points));
		// The refused tap starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rafflesOnReturnToTheTabHideHistory() throws Exception {
		TestSupport.signIn(backend, "gus@example.com", 0);
		openRewards();
		click(R.id.button_one);
		waitForList(RafflesAdapter.class, 3);
		// Switching to another tab and back must keep the raffles segment, with History hidden.
		TestSupport.openTab(activity, "Missions");
		rewards = (RewardsFragment) TestSupport.openTab(activity, "Rewards").getShownFragment();
		waitForList(RafflesAdapter.class, 3);
		assertEquals("Raffles", text(R.id.redeem_topbar_text));
		assertEquals(View.GONE, view(R.id.redeem_history).getVisibility());
	}

	@Test
	public void serverFailureReloadsTheStoreAndSegmentsListTheStore() throws Exception {
		TestSupport.signIn(backend, "eve@example.com", 0);
		openRewards();
		click(R.id.redeem_history);
		// Eve has redeemed nothing, so History fails with this alert and the store is loaded
		// again, with History still visible.
		ok("User does not redeemed any reward!");
		waitForList(RedeemAdapter.class, 3);
		assertEquals("Cost : 40MP", rowText(0, R.id.textView3));
		assertEquals(View.VISIBLE, view(R.id.redeem_history).getVisibility());

		// A segment switch after History lists the store again.
		click(R.id.button_two);
		waitForList(RedeemAdapter.class, 3);
		tapRow(0);
		// The negative button dismisses the question without redeeming.
		press(waitForAlert("Do you want to redeem this reward?"), AlertDialog.BUTTON_NEGATIVE);

		click(R.id.redeem_history);
		ok("User does not redeemed any reward!");
		click(R.id.button_three);
		waitForList(GyftAdapter.class, 4);
		tapRow(0);
		ok(app.getString(R.string.user_available_points));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
