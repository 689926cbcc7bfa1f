// Stand-in for the rewards service's SDK: the notification of a poptart; Poptart.show calls its listeners.
package me.kiip.sdk;

public class Notification {
	OnShowListener onShowListener;
	OnClickListener onClickListener;
	OnDismissListener onDismissListener;

	public interface OnShowListener {
		void onShow(Notification notification);
	}

	public interface OnClickListener {
		void onClick(Notification notification);
	}

	public interface OnDismissListener {
		void onDismiss(Notification notification);
	}

	public void setOnShowListener(OnShowListener listener) {
		onShowListener = listener;
	}

	public void setOnClickListener(OnClickListener listener) {
		onClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		onDismissListener = listener;
	}
}
