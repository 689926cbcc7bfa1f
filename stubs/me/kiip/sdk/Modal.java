// Stand-in for the rewards service's SDK: the modal of a poptart, with its video; Poptart.show
// calls its listeners.
package me.kiip.sdk;

public class Modal {
	OnShowListener onShowListener;
	OnDismissListener onDismissListener;
	VideoListener videoListener;

	public interface OnShowListener {
		void onShow(Modal modal);
	}

	public interface OnDismissListener {
		void onDismiss(Modal modal);
	}

	public interface VideoListener {
		void onVideoWillPlay();

		void onVideoFinished();

		void onVideoStopped();
	}

	public void setOnShowListener(OnShowListener listener) {
		onShowListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		onDismissListener = listener;
	}

	public void setVideoListener(VideoListener listener) {
		videoListener = listener;
	}
}
