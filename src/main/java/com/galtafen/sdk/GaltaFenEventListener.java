package com.galtafen.sdk;

/**
 * Client callbacks. onError and onReceivePoints must be implemented; the rest default to doing
 * nothing.
 */
public abstract class GaltaFenEventListener {
	// List of the callbacks which must be implemented
	// by the client
	public abstract boolean onError(Error error);
	public abstract void onReceivePoints(String points);
	// Event dispatcher for client-defined flow logic/presentation logic
	public void onShowOffers() {}
	public void onCloseOffers() {}
	
	public void onShowPopup() {}
	public void onClosePopup() {}
	
	public void onOffersCount(int count) {}
	public void onPopupCount(int count, GaltaFenAgent.PopupType type) {}
	
	public void onStarted() {}
	public void onStopped() {}
	
	/**
	 * fromOrdinal and toString use ordinal(), so inserting or reordering constants changes the
	 * numbers.
	 */
	public static enum Error {
		API_ERROR_AGENT_NOT_STARTED,			// The agent instance has not been started
		API_ERROR_NO_APP,
		API_ERROR_INVALID_APP,
		API_ERROR_NO_CLIENT,
		API_ERROR_INVALID_CLIENT,
		API_ERROR_NO_TOKEN,
		API_ERROR_INVALID_TOKEN,				
		API_ERROR_NO_INTERNET_CONNECTION,	// No internet connection available
		API_ERROR_SERVER,					// Server error
		API_ERROR_NO_OFFERS,
		API_ERROR_OPEN_OFFER,
		API_ERROR_FRAUD;
		
		/**
		 * An ordinal outside 0..11 throws ArrayIndexOutOfBoundsException.
		 */
		public static Error fromOrdinal(int ordinal) {
			return Error.values()[ordinal];
		}
		
		@Override
		public String toString() {
			return new StringBuilder(name()).append(" ").append(ordinal()).toString();
		}
	}
}
