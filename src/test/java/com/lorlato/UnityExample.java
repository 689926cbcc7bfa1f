/*
 * Runs KiipPlugin from a script of calls, outside the test assertions, and echoes every log line
 * to standard output so that the Unity messages and SDK lines can be read in order. If -Dcalls is
 * not set, System.getProperty returns null and Paths.get throws before any call is made.
 */
package com.lorlato;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: sets an activity as Unity's current one, then calls KiipPlugin by name, one
 * line of the file named by -Dcalls a call, its arguments after the name, separated by commas.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			// The limit -1 keeps trailing empty fields, so "init,key," yields three words and an
			// empty secret; without it the empty field is dropped and no two-argument init
			// matches.
			String[] words = line.split(",", -1);
			for (Method method : KiipPlugin.class.getMethods()) {
				Class<?>[] types = method.getParameterTypes();
				// A method is chosen by name and argument count only, so every overload with that
				// count is invoked.
				if (method.getName().equals(words[0]) && types.length == words.length - 1) {
					Object[] args = new Object[types.length];
					for (int i = 0; i < types.length; i++) {
						String word = words[i + 1];
						// A non-numeric word throws NumberFormatException, and any word other than
						// "true" (in any case) becomes false.
						args[i] = types[i] == double.class ? Double.valueOf(word)
								: types[i] == int.class ? Integer.valueOf(word)
								: types[i] == boolean.class ? Boolean.valueOf(word) : word;
					}
					method.invoke(KiipPlugin.instance(), args);
				}
			}
		}
	}
}
