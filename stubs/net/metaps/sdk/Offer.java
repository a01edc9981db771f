// Stand-in for the Metaps offer-wall SDK: one offer as reported to the Receiver.
package net.metaps.sdk;

public class Offer {

	private final String appId;
	private final String appName;
	private final String campaignId;
	private final int status;
	private final String errorCode;

	public Offer(String appId, String appName, String campaignId, int status, String errorCode) {
		this.appId = appId;
		this.appName = appName;
		this.campaignId = campaignId;
		this.status = status;
		this.errorCode = errorCode;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public int getStatus() {
		return status;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
