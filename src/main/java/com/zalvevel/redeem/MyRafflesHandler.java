/*
 * Collects three string lists for one user's raffles, filled one value at a time by set methods
 * that append rather than replace.
 */
package com.zalvevel.redeem;

import java.util.ArrayList;

public class MyRafflesHandler {

	public ArrayList<String> innerId = new ArrayList<String>();
	public ArrayList<String> inner_reffle_ticket = new ArrayList<String>();
	public ArrayList<String> inner_raffle_id = new ArrayList<String>();
	
		
	/**
	 * The getters return the live lists, so changes a caller makes show up here.
	 */
	public ArrayList<String> getinneridList() {
	    return innerId;
	}
	
	public void setinnerid(String value) {
	    innerId.add(value);
	}

	public ArrayList<String> getinner_reffle_ticket() {
	    return inner_reffle_ticket;
	}
	
	public void setinner_reffle_ticket(String value) {
		inner_reffle_ticket.add(value);
	}
	
	public ArrayList<String> getinner_raffle_id() {
	    return inner_raffle_id;
	}
	
	public void setinner_raffle_id(String value) {
		inner_raffle_id.add(value);
	}
}
