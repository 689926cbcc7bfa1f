// Stand-in for the rewards service's SDK: the reward offered for a saved moment. Showing it plays
// a player's way through the reward, calling each listener in turn.
package me.kiip.sdk;

import android.content.Context;
import android.content.DialogInterface;

/**
 * show displays nothing and does not wait for a player: it calls each listener in turn, rewards
 * through Kiip and dismisses, so all listeners must be set first.
 */
public class Poptart implements DialogInterface {
	private final Kiip kiip;
	private final String momentId;
	private final int quantity;
	private final Notification notification = new Notification();
	private final Modal modal = new Modal();
	private Object tag;
	private OnShowListener onShowListener;
	private OnDismissListener onDismissListener;

	Poptart(Kiip kiip, String momentId, int quantity) {
		this.kiip = kiip;
		this.momentId = momentId;
		this.quantity = quantity;
	}

	public Notification getNotification() {
		return notification;
	}

	public Modal getModal() {
		return modal;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setOnShowListener(OnShowListener listener) {
		onShowListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		onDismissListener = listener;
	}

	public void show(Context context, boolean animated) {
		onShowListener.onShow(this);
		notification.onShowListener.onShow(notification);
		notification.onClickListener.onClick(notification);
		notification.onDismissListener.onDismiss(notification);
		modal.onShowListener.onShow(modal);
		modal.videoListener.onVideoWillPlay();
		modal.videoListener.onVideoFinished();
		modal.onDismissListener.onDismiss(modal);
		kiip.reward(momentId, quantity);
		dismiss();
	}

	@Override
	public void cancel() {
		dismiss();
	}

	@Override
	public void dismiss() {
		onDismissListener.onDismiss(this);
	}
}
