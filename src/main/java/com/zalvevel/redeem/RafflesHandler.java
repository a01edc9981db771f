/*
 * Holds one raffle's details as strings, plus three lists of inner ids, tickets and raffle ids.
 * The string fields start empty and are replaced by their setters. The list setters instead append
 * every element of the given list to the existing one.
 */
package com.zalvevel.redeem;

import java.util.ArrayList;

public class RafflesHandler {

    /**
     * These fields are package-private, so code in this package can read or write them without the
     * accessors; they start as empty strings.
     */
    String id="";
    String raffle_name="";
    String reffleimage="";
    String prize_value="";
    String status="";
    String ticketno="";
    String rafflestart="";
    String raffleend="";
    String raffle_count="";
    /**
     * The lists are public and the getters return them directly, so callers share this object's
     * state and can change it.
     */
    public ArrayList<String> innerId = new ArrayList<String>();
    public ArrayList<String> inner_reffle_ticket = new ArrayList<String>();
    public ArrayList<String> inner_raffle_id = new ArrayList<String>();

    public ArrayList<String> getinneridList() {
        return innerId;
    }

    /**
     * addAll appends, so calling a list setter twice keeps both batches, e.g. [a] then [b, c]
     * leaves [a, b, c]. A null argument throws NullPointerException.
     */
    public void setinnerid(ArrayList<String> value) {
        innerId.addAll(value);
    }

    public ArrayList<String> getinner_reffle_ticket() {
        return inner_reffle_ticket;
    }

    public void setinner_reffle_ticket(ArrayList<String> value) {
            inner_reffle_ticket.addAll(value);
    }

    public ArrayList<String> getinner_raffle_id() {
        return inner_raffle_id;
    }

    public void setinner_raffle_id(ArrayList<String> value) {
            inner_raffle_id.addAll(value);
    }

    public String getid() {
        return id;
    }

    public void setid(String id) {
        this.id = id;
    }

    public String getstatus() {
        return status;
    }

    public void setticketno(String ticketno) {
       this.ticketno = ticketno;
    }

    public String getrafflestart() {
        return rafflestart;
    }

    public void setrafflestart(String rafflestart) {
        this.rafflestart = rafflestart;
    }

    public String getraffleend() {
        return raffleend;
    }

    public void setraffleend(String raffleend) {
        this.raffleend = raffleend;
    }

    public String getticketno() {
        return ticketno;
    }

    public void setstatus(String status) {
        this.status = status;
    }

    public String getraffle_name() {
        return raffle_name;
    }

    public void setraffle_name(String raffle_name) {
        this.raffle_name = raffle_name;
    }

    public String getreffleimage() {
        return reffleimage;
    }

    public void setreffleimage(String reffleimage) {
        this.reffleimage = reffleimage;
    }

    public String getprize_value() {
        return prize_value;
    }

    public void setprize_value(String prize_value) {
        this.prize_value = prize_value;
    }

    public String getraffle_count() {
        return raffle_count;
    }

    public void setraffle_count(String raffle_count) {
        this.raffle_count = raffle_count;
    }
}
