/*
 * Receives GaltaFen offer events for an InMissions screen; only onReceivePoints acts, and every
 * other callback is empty except onError, which returns true.
 */
package com.zalvevel.missions;

import com.zalvevel.Constant;
import com.zalvevel.PreferenceConnector;
import com.galtafen.sdk.GaltaFenAgent;
import com.galtafen.sdk.GaltaFenEventListener;

/**
 * GaltaFen callback that credits received points in the same way as the Missions screen.
 */
public class MyListener extends GaltaFenEventListener {
	private InMissions inMissions;
	public MyListener(InMissions inMissions) {
		this.inMissions = inMissions;
	}

	public void onShowOffers() {
	}

	public void onCloseOffers() {
	}

	public void onOffersCount(int offers) {
	}

	/**
	 * Zero points are ignored and a non-numeric string throws NumberFormatException. Example: with
	 * no USER_ID, LOCALPOINTS "12" and points "5" store "17".
	 */
	public void onReceivePoints(String points) {
		if(Integer.parseInt(points) !=0){
			// Reads the activity through inMissions, so that screen must still be attached.
			if(!PreferenceConnector.readString(inMissions.getActivity(), "USER_ID", "").equals("")){
				new UpdatePointsAsyncTask(inMissions.getActivity(), PreferenceConnector.readString(inMissions.getActivity(), "USER_ID", ""), Constant.deviceId, Constant.missionZoneName, points,"","").execute();
			}else{
				// LOCALPOINTS holds a number ("0" stored by the start).
				int total = Integer.parseInt(PreferenceConnector.readString(inMissions.getActivity(), "LOCALPOINTS", "")) + Integer.parseInt(points);
				PreferenceConnector.writeString(inMissions.getActivity(), "LOCALPOINTS", Integer.toString(total));
			}
		}
	}
	
	public boolean onError(Error error) {
		error.toString();
		return true;
	}

	@Override
	public void onShowPopup() {
	}

	public void onClosePopup() {
	}

	public void onPopupCount(int type, GaltaFenAgent.PopupType popup) {
	}

}
