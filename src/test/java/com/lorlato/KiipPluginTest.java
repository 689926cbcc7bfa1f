/*
 * Drives KiipPlugin under Robolectric against the stub SDK and stub UnityPlayer, and checks only
 * what lands in the log: messages meant for Unity appear under the tag Unity as
 * Kiip.method(param), profile values passed to the SDK appear under Kiip, and the plug-in's own
 * lines appear under KiipPlugin. setUp clears the plug-in's static singleton and builds a new
 * activity before each test, so no test sees another's session, poptart or listeners. The tests
 * assume the log starts empty in each one, which Robolectric's ShadowLog provides.
 */
package com.lorlato;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KiipPluginTest {
	private KiipPlugin plugin;

	@Before
	public void setUp() throws Exception {
		// Each test gets a new plug-in, as a newly started game does.
		Field instance = KiipPlugin.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		// The field is static, so the target object is null; clearing it makes the instance() call
		// below build a new plug-in.
		instance.set(null, null);
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		plugin = KiipPlugin.instance();
	}

	/**
	 * Returns only the message texts for one tag, in the order they were logged.
	 */
	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void initStartsSessionAndCallsBeforeItReachNothing() {
		plugin.startSession();
		plugin.saveMoment("m1", 5);
		plugin.setGender("female");
		plugin.endSession();
		// None of the calls made before init reach Unity or the SDK.
		assertEquals(asList(), logs("Unity"));
		assertEquals(asList(), logs("Kiip"));
		plugin.init("key", "secret");
		plugin.init("", "secret");
		// An empty key makes the stub refuse with "missing app key", yet Unity gets the plug-in's
		// fixed text rather than that reason.
		assertEquals(asList("Kiip.sessionStarted()", "Kiip.sessionFailedToStart(Kiip Network Error)"), logs("Unity"));
	}

	@Test
	public void endSessionLogsItsEndOrTheRefusal() {
		plugin.init("key", "secret");
		plugin.endSession();
		// The key is set and the secret is empty, so the stub's refusal reason is "missing app
		// secret", and the plug-in's log line passes it on word for word.
		plugin.init("key", "");
		plugin.endSession();
		assertEquals(asList("null poptart. nothing to show", "session ended",
				"failed to end session: missing app secret"), logs("KiipPlugin"));
	}

	@Test
	public void saveMomentFinishesFailsOrTakesNoValue() {
		plugin.init("key", "secret");
		plugin.saveMoment("m1", 5);
		plugin.saveMoment("", 5);
		plugin.saveMoment("m2", 0);
		plugin.showPoptart();
		List<String> unity = logs("Unity");
		// Index 0 is sessionStarted; an empty moment id is refused, and Unity gets a fixed error
		// text.
		assertEquals(asList("Kiip.onSaveMomentFinished(true)", "Kiip.onSaveMomentFailed(Kiip Save Moment Error)",
				"Kiip.onSaveMomentFinished(true)"), unity.subList(1, 4));
		// Index 12 follows the 4 lines above plus 8 show events. The poptart shown is from m2, the
		// last save that succeeded, and its quantity is 1 where the value was 0, which matches the
		// stub's one-argument saveMoment.
		assertTrue(unity.get(12), unity.get(12).startsWith("Kiip.onContent(m2,1,"));
	}

	@Test
	public void showPoptartPassesItsEventsOnOnce() {
		plugin.init("key", "secret");
		plugin.saveMoment("m1", 5);
		plugin.showPoptart();
		plugin.showPoptart();
		List<String> unity = logs("Unity");
		// 11 fixed events plus one onContent; the second showPoptart adds nothing.
		assertEquals(12, unity.size());
		// The transaction id is a random UUID and the signature is hex, so neither contains a
		// comma; the line is removed before the exact comparison below.
		assertTrue(unity.get(10), unity.get(10).matches("Kiip\\.onContent\\(m1,5,[^,]+,[^,]+\\)"));
		unity.remove(10);
		assertEquals(asList("Kiip.sessionStarted()", "Kiip.onSaveMomentFinished(true)", "Kiip.onShowPoptart()",
				"Kiip.onShowNotification()", "Kiip.onClickNotification()", "Kiip.onDismissNotification()",
				"Kiip.onShowModal()", "Kiip.onVideoShow()", "Kiip.onVideoDismiss()", "Kiip.onDismissModal()",
				"Kiip.onDismissPoptart()"), unity);
	}

	@Test
	public void profileReachesTheSdk() {
		plugin.init("key", "secret");
		plugin.setGender("female");
		plugin.setEmail("player@example.com");
		plugin.setUserId("player-1");
		plugin.setBirthday(2000000000);
		plugin.setTestMode(true);
		// Birthday 2000000000 arrives as 2000000000000 ms, so it is taken as seconds and scaled
		// without int overflow.
		assertEquals(asList("gender: female", "email: player@example.com", "user id: player-1",
				"birthday: 2000000000000", "test mode: true"), logs("Kiip"));
	}

	@Test
	public void withoutUnityMessagesAreLogged() {
		// The plug-in keeps the activity while Unity's is cleared, so only the route to Unity goes
		// missing.
		plugin._activity = UnityPlayer.currentActivity;
		UnityPlayer.currentActivity = null;
		plugin.init("key", "secret");
		assertEquals(asList(), logs("Unity"));
		// With no Unity activity, the message is logged as the method name, then a comma and the
		// empty parameter.
		assertEquals("UnitySendMessage: sessionStarted, ", logs("KiipPlugin").get(0));
	}
}
