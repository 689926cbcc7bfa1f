/*
 * Bridges a Unity game to the Kiip Android SDK: the game's public calls are posted to the
 * activity's UI thread, and SDK callbacks return as messages to a "Kiip" game object. init must
 * come first, because its task sets the initialized flag and starts a session. Until then, the
 * setters and the session and moment calls return without effect. A poptart returned from
 * saveMoment waits in one pending slot until showPoptart displays it, while a poptart from session
 * start is shown at once. When _activity is set, messages are logged instead of sent.
 */
package com.lorlato;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Date;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Modal;
import me.kiip.sdk.Notification;
import me.kiip.sdk.Poptart;

/**
 * One object is the listener for every SDK callback interface it implements, so the overloads are
 * told apart only by parameter type; e.g. onShow(Modal) reports a modal while
 * onShow(DialogInterface) reports the poptart itself.
 */
public class KiipPlugin implements Kiip.Callback, Kiip.OnContentListener,
		Notification.OnShowListener, Notification.OnClickListener,
		Notification.OnDismissListener, Modal.OnShowListener,
		Modal.OnDismissListener, DialogInterface.OnShowListener,
		DialogInterface.OnDismissListener, Modal.VideoListener {
	private static final String TAG = "KiipPlugin";

	/**
	 * Created on the first call to instance() and reused after that.
	 */
	private static KiipPlugin _instance = null;
	/**
	 * Pending poptart from the latest saveMoment result; each new result overwrites it, even with
	 * null, and showPoptart clears it after posting.
	 */
	private Poptart _localPoptart;

	public static KiipPlugin instance() {
		if (_instance == null) {
			_instance = new KiipPlugin();
		}
		return _instance;
	}

	// Check if we're working in a unity environment or without...
	// When set, this activity is used instead of Unity's current activity
	public Activity _activity = null;

	private Activity getActivity() {
		// Prefer the explicitly defined activity over Unity's current one
		if (_activity != null)
			return _activity;
		return UnityPlayer.currentActivity;
	}

	private void UnitySendMessage(String go, String method, String param) {
		// We are not at a unity environment, simply log what we wanted to
		// unity...
		if (_activity == null) {
			UnityPlayer.UnitySendMessage(go, method, param);
		} else {
			Log.i(TAG, "UnitySendMessage: " + method + ", " + param);
		}
	}

	// Handles the SDK initiliazion state, prevent API use before initialization
	private boolean _sdkInitialized = false;

	// Show remote poptart
	class ShowPoptartTask implements Runnable {
		private final Poptart poptart;

		ShowPoptartTask(Poptart poptart) {
			this.poptart = poptart;
		}

		public void run() {
			final Notification notification = poptart.getNotification();
			final Modal modal = poptart.getModal();
			// Tags the poptart with the hash code of the activity that shows it.
			poptart.setTag(getActivity().hashCode());
			poptart.setOnShowListener(KiipPlugin.this);
			poptart.setOnDismissListener(KiipPlugin.this);

			// wire up event listeners if possible
			if (notification != null) {
				notification.setOnShowListener(KiipPlugin.this);
				notification.setOnClickListener(KiipPlugin.this);
				notification.setOnDismissListener(KiipPlugin.this);
			}

			// wire up event listeners if possible
			if (modal != null) {
				modal.setOnShowListener(KiipPlugin.this);
				modal.setOnDismissListener(KiipPlugin.this);
				modal.setVideoListener(KiipPlugin.this);
			}

			// Runs on the UI thread because this task is only posted through runOnUiThread;
			// listeners are wired before show so the first show events reach this class.
			poptart.show(getActivity(), true);
		}
	}

	private void showRemotePoptart(Poptart poptart) {
		if (poptart == null) {
			Log.i(TAG, "null poptart. nothing to show");
			return;
		}

		// Display touches views, so it is posted to the UI thread rather than run on the caller's
		// thread.
		getActivity().runOnUiThread(new ShowPoptartTask(poptart));
	}

	public void showPoptart() {
		if (_localPoptart != null) {
			// The posted task keeps its own reference, so clearing the field right after posting
			// does not cancel the display; another showPoptart does nothing until a later
			// saveMoment yields a poptart.
			showRemotePoptart(_localPoptart);
			_localPoptart = null;
		}
	}

	// Initialization
	class KiipInit implements Runnable {
		private final String appKey;
		private final String appSecret;

		KiipInit(String appKey, String appSecret) {
			this.appKey = appKey;
			this.appSecret = appSecret;
		}

		public void run() {
			// _sdkInitialized is set only here, after Kiip.init, so calls made right after init()
			// but before this task runs are dropped by their guards.
			Kiip.init(getActivity().getApplication(), appKey, appSecret);
			Kiip.getInstance().setOnContentListener(KiipPlugin.this);
			_sdkInitialized = true;
			// Initialize session
			KiipPlugin.instance().startSession();
		}
	}

	public void init(String appKey, String appSecret) {
		getActivity().runOnUiThread(new KiipInit(appKey, appSecret));
	}

	// startSession
	class StartSessionTask implements Runnable {
		class StartSessionCallback implements Kiip.Callback {
			@Override
			public void onFailed(Kiip manager, Exception exception) {
				UnitySendMessage("Kiip", "sessionFailedToStart",
						"Kiip Network Error");
			}

			@Override
			public void onFinished(Kiip manager, Poptart poptart) {
				// Unlike saveMoment, the session poptart is shown immediately; a null poptart is
				// logged and skipped by showRemotePoptart.
				UnitySendMessage("Kiip", "sessionStarted", "");
				showRemotePoptart(poptart);
			}
		}

		public void run() {
			Kiip.getInstance().startSession(new StartSessionCallback());
		}
	}

	public void startSession() {
		if (!_sdkInitialized)
			return;

		getActivity().runOnUiThread(new StartSessionTask());
	}

	// endSession
	class EndSessionTask implements Runnable {
		class EndSessionCallback implements Kiip.Callback {
			@Override
			public void onFailed(Kiip manager, Exception exception) {
				// Falls back to fixed text when the exception carries no message.
				Log.i(TAG, "failed to end session: "
						+ (exception.getMessage() == null ? "Kiip Network Error"
								: exception.getMessage()));
			}

			@Override
			public void onFinished(Kiip manager, Poptart poptart) {
				Log.i(TAG, "session ended");
			}
		}

		public void run() {
			Kiip.getInstance().endSession(new EndSessionCallback());
		}
	}

	public void endSession() {
		if (!_sdkInitialized)
			return;

		getActivity().runOnUiThread(new EndSessionTask());
	}

	// saveMoment
	class SaveMomentTask implements Runnable {
		private final String momentId;
		private final double value;

		SaveMomentTask(double value, String momentId) {
			this.value = value;
			this.momentId = momentId;
		}

		public void run() {
			// A positive value uses the valued overload; zero or any negative value, e.g. -1,
			// saves the moment without a value. Both report back through this class's onFailed and
			// onFinished.
			if (value > 0d) {
				Kiip.getInstance().saveMoment(momentId, value, KiipPlugin.this);
			} else {
				Kiip.getInstance().saveMoment(momentId, KiipPlugin.this);
			}
		}
	}

	public void saveMoment(String momentId, double value) {
		if (!_sdkInitialized)
			return;

		getActivity().runOnUiThread(new SaveMomentTask(value, momentId));
	}

	// setGender
	public void setGender(String gender) {
		if (!_sdkInitialized)
			return;

		// The setters call the SDK directly on the caller's thread instead of posting to the UI
		// thread.
		Kiip.getInstance().setGender(gender);
	}

	// setEmail
	public void setEmail(String email) {
		if (!_sdkInitialized)
			return;

		Kiip.getInstance().setEmail(email);
	}

	// setUserId
	public void setUserId(String userId) {
		if (!_sdkInitialized)
			return;

		Kiip.getInstance().setUserId(userId);
	}

	// setBirthday
	public void setBirthday(int epoch) {
		if (!_sdkInitialized)
			return;

		// The argument is seconds since the epoch; multiplying by 1000L widens to long first, so
		// 2,000,000,000 becomes 2,000,000,000,000 ms instead of overflowing int.
		Kiip.getInstance().setBirthday(new Date(epoch * 1000L));
	}

	// setTestMode
	public void setTestMode(boolean status) {
		if (!_sdkInitialized)
			return;

		Kiip.getInstance().setTestMode(status);
	}

	@Override
	public void onFailed(Kiip manager, Exception exception) {
		// Receives failures only from saveMoment, since the session tasks pass their own
		// callbacks.
		UnitySendMessage("Kiip", "onSaveMomentFailed", "Kiip Save Moment Error");
	}

	@Override
	public void onFinished(Kiip manager, Poptart poptart) {
		if (poptart != null) {
			UnitySendMessage("Kiip", "onSaveMomentFinished", "true");
		} else {
			UnitySendMessage("Kiip", "onSaveMomentFinished", "false");
		}
		// created a delay for showing poptart
		_localPoptart = poptart;
	}

	@Override
	public void onContent(
			Kiip manager,
			String momentId,
			int quantity,
			String transactionId,
			String signature) {

		// Sends the four values as one comma-joined string, e.g. moment "coins" with quantity 5
		// becomes "coins,5,<transactionId>,<signature>".
		UnitySendMessage(
				"Kiip",
				"onContent",
				String.format("%s,%d,%s,%s", momentId, quantity, transactionId,
						signature));
	}

	@Override
	public void onShow(Notification notification) {
		UnitySendMessage("Kiip", "onShowNotification", "");
	}

	@Override
	public void onClick(Notification notification) {
		UnitySendMessage("Kiip", "onClickNotification", "");
	}

	@Override
	public void onDismiss(Notification notification) {
		UnitySendMessage("Kiip", "onDismissNotification", "");
	}

	@Override
	public void onShow(Modal modal) {
		UnitySendMessage("Kiip", "onShowModal", "");
	}

	@Override
	public void onDismiss(Modal modal) {
		UnitySendMessage("Kiip", "onDismissModal", "");
	}

	@Override
	public void onShow(DialogInterface dialog) {
		UnitySendMessage("Kiip", "onShowPoptart", "");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		UnitySendMessage("Kiip", "onDismissPoptart", "");
	}

	@Override
	public void onVideoWillPlay() {
		UnitySendMessage("Kiip", "onVideoShow", "");
	}

	@Override
	public void onVideoFinished() {
		UnitySendMessage("Kiip", "onVideoDismiss", "");
	}

	/**
	 * A stopped video is reported with the same message as a finished one.
	 */
	@Override
	public void onVideoStopped() {
		UnitySendMessage("Kiip", "onVideoDismiss", "");
	}
}
