/*
 * Holds one raffle ticket's text and id, together with a selected flag that RaffleTicketAdapter
 * toggles from a row's checkbox.
 */
package com.zalvevel.redeem;

public class RaffleTicketHandler {
	 
    /**
     * The fields default to false and empty strings, but the only constructor sets all three, so a
     * null passed in is kept.
     */
    private boolean selected=false;
    private String availableTicket="";
    private String availableTicketId="";
 
    // Constructor
    public RaffleTicketHandler(String availableTicketId, String availableTicket, boolean selected) {
        super();
        this.availableTicket = availableTicket;
        this.availableTicketId=availableTicketId;
        this.selected = selected;
    }
 
    public String getavailableTicket() {
        return availableTicket;
    }
    
    public void setavailableTicket(String availableTicket) {
        this.availableTicket = availableTicket;
    }
    
    public String getavailableTicketId() {
        return availableTicketId;
    }
    
    public void setavailableTicketId(String availableTicketId) {
        this.availableTicketId = availableTicketId;
    }
 
    public boolean isSelected() {
        return selected;
    }
 
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    

}
