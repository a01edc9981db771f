/*
 * Tests buying raffle tickets with points and listing the tickets bought, starting from the
 * Accounts screen of a stored, signed-up user. list waits until the ticket ListView has an
 * adapter, because the offers load after the screen opens. buy taps a row and accepts the purchase
 * confirmation. My Tickets uses the same list id, so list also serves that screen.
 */
package com.zalvevel.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevel.AppTestRunner;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;
import com.zalvevel.TestSupport;
import com.zalvevel.redeem.BuyTickets;
import com.zalvevel.redeem.MyTickets;

@RunWith(AppTestRunner.class)
public class TicketsTest extends AccountTabTestBase {

	@Before
	public void openAccount() throws Exception {
		storeUser(signUp("ann@example.com", "secret1"));
		openAccountTab();
		waitForScreen(Accounts.class);
	}

	private ListAdapter list() throws Exception {
		TestSupport.waitFor(() -> ((ListView) view(R.id.buytickets_listView)).getAdapter() != null);
		return ((ListView) view(R.id.buytickets_listView)).getAdapter();
	}

	private void buy(int row) throws Exception {
		ListView offers = (ListView) view(R.id.buytickets_listView);
		// A null view still reaches the list's item listener, with the row passed as both position
		// and id.
		offers.performItemClick(null, row, row);
		AlertDialog confirm = waitForAlert();
		assertEquals(string(R.string.purchase_ticket), shadowOf(confirm).getMessage().toString());
		ok(confirm);
	}

	@Test
	public void buyTicketsThenSeeThem() throws Exception {
		click(R.id.account_buy_tickets);
		waitForScreen(BuyTickets.class);
		assertEquals("10", ((TextView) view(R.id.specialop_topbar_points)).getText().toString());
		assertEquals(3, list().getCount());
		assertEquals("Buy 1 Raffle Tickets = 10MP", list().getItem(0));

		// Row 1 is refused for lack of points with the 10 shown, and the screen falls back to
		// Accounts.
		buy(1);
		assertEquals("You do not have enough points to buy these tickets.", alertMessage());
		waitForScreen(Accounts.class);

		click(R.id.account_buy_tickets);
		waitForScreen(BuyTickets.class);
		// The list is awaited before buy, since buy does not wait for the reloaded offers itself.
		list();
		buy(0);
		assertEquals("You bought 1 raffle ticket(s).", alertMessage());
		waitForScreen(Accounts.class);
		// Row 0 is one ticket for 10 MP, so the balance drops from 10 to 0 and the ticket count
		// becomes 1.
		assertEquals("0", PreferenceConnector.readString(app, "POINTS", ""));
		assertEquals("1", PreferenceConnector.readString(app, "TICKETS", ""));

		click(R.id.account_my_tickets);
		waitForScreen(MyTickets.class);
		assertEquals("My Tickets", ((TextView) view(R.id.buytickets_topbar_text)).getText().toString());
		assertEquals(1, list().getCount());
		// The single ticket bought appears in My Tickets as its number.
		assertEquals("5001", list().getItem(0));
	}

	@Test
	public void offersThatCannotBeFetchedShowTheError() throws Exception {
		// The back end is stopped before the screen opens, so the offers request fails and must
		// show an alert.
		backend.stop();
		click(R.id.account_buy_tickets);
		waitForScreen(BuyTickets.class);
		assertEquals("Some problem occured.", alertMessage());
	}
}
