// Stand-in for the rewards service's SDK, which the game ships beside this plug-in: no network,
// every request is answered at once on the caller's thread.
package me.kiip.sdk;

import android.app.Application;
import android.util.Log;

import java.util.Date;
import java.util.UUID;

/**
 * Keeps the instance from the last init call. Session and moment calls fail only on null or empty
 * credentials or an empty moment id, endSession repeats startSession, and the setters only log.
 * reward needs a content listener to be set, and it signs with the hex hash of the moment,
 * quantity, transaction id and secret.
 */
public class Kiip {
	private static final String TAG = "Kiip";
	private static Kiip _instance;

	private final String appKey;
	private final String appSecret;
	private OnContentListener contentListener;

	public interface Callback {
		void onFailed(Kiip manager, Exception exception);

		void onFinished(Kiip manager, Poptart poptart);
	}

	public interface OnContentListener {
		void onContent(Kiip manager, String momentId, int quantity, String transactionId, String signature);
	}

	private Kiip(String appKey, String appSecret) {
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	public static Kiip init(Application application, String appKey, String appSecret) {
		_instance = new Kiip(appKey, appSecret);
		return _instance;
	}

	public static Kiip getInstance() {
		return _instance;
	}

	public void setOnContentListener(OnContentListener listener) {
		contentListener = listener;
	}

	// The service refuses a request without credentials, or a moment without an id.
	private boolean refused(Callback callback, String momentId) {
		String reason = appKey == null || appKey.isEmpty() ? "missing app key"
				: appSecret == null || appSecret.isEmpty() ? "missing app secret"
				: momentId != null && momentId.isEmpty() ? "missing moment id" : null;
		if (reason != null) {
			callback.onFailed(this, new Exception(reason));
		}
		return reason != null;
	}

	public void startSession(Callback callback) {
		if (!refused(callback, null)) {
			callback.onFinished(this, null);
		}
	}

	public void endSession(Callback callback) {
		startSession(callback);
	}

	public void saveMoment(String momentId, double value, Callback callback) {
		saveMoment(momentId, (int) value, callback);
	}

	public void saveMoment(String momentId, Callback callback) {
		saveMoment(momentId, 1, callback);
	}

	private void saveMoment(String momentId, int quantity, Callback callback) {
		if (!refused(callback, momentId)) {
			callback.onFinished(this, new Poptart(this, momentId, quantity));
		}
	}

	// Grants a reward: a new transaction, signed with the app secret.
	void reward(String momentId, int quantity) {
		String transactionId = UUID.randomUUID().toString();
		String signature = Integer.toHexString((momentId + quantity + transactionId + appSecret).hashCode());
		contentListener.onContent(this, momentId, quantity, transactionId, signature);
	}

	public void setGender(String gender) {
		Log.i(TAG, "gender: " + gender);
	}

	public void setEmail(String email) {
		Log.i(TAG, "email: " + email);
	}

	public void setUserId(String userId) {
		Log.i(TAG, "user id: " + userId);
	}

	public void setBirthday(Date birthday) {
		Log.i(TAG, "birthday: " + birthday.getTime());
	}

	public void setTestMode(boolean testMode) {
		Log.i(TAG, "test mode: " + testMode);
	}
}
