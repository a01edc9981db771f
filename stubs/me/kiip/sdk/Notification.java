// Stand-in for the Kiip rewards SDK: the notification shown with a reward dialog. None is shown
// here, so its listener is never called.
package me.kiip.sdk;

public class Notification {

	public interface OnShowListener {
		void onShow(Notification notification);
	}

	public void setOnShowListener(OnShowListener listener) {
	}
}
