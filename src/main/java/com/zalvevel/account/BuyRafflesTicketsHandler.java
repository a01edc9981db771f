/*
 * Holds one raffle-ticket offer; only id and the display name have accessors, and every field
 * starts as an empty string.
 */
package com.zalvevel.account;

public class BuyRafflesTicketsHandler {
	
	String id="",raffle_ticket_name="",reffleimage = "",prize_value ="" ,status = "" ,ticketno ="",rafflestart = "",
			raffleend= "" ,raffle_count= "";
	
	public String getid() {
		return id;
	}

	public void setid(String id) {
		this.id = id;
	}

	public String getraffle_ticket_name() {
		return raffle_ticket_name;
	}

	public void setraffle_ticket_name(String ticketname) {
		this.raffle_ticket_name = ticketname;
	}

}
