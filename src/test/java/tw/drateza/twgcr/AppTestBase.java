package tw.drateza.twgcr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: a control box, the settings file, and panels opened from the home screen. */
abstract class AppTestBase {

	BoxServer box;
	ActivityController<HomeActivity> home;

	@Before
	public void startBox() throws Exception {
		box = new BoxServer();
		GlobalVars.aContext = null;
		GlobalVars.settings_step_num = 1;
	}

	@After
	public void stopBox() {
		box.close();
	}

	SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(GlobalVars.sp_filename, Context.MODE_PRIVATE);
	}

	/** Stores addresses as Settings does: key, value, key, value... */
	void store(String... keyValues) {
		SharedPreferences.Editor editor = settings().edit();
		for (int i = 0; i < keyValues.length; i += 2) {
			editor.putString(keyValues[i], keyValues[i + 1]);
		}
		editor.commit();
	}

	ActivityController<HomeActivity> startHome() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("tw.drateza.twgcr");
		home = Robolectric.buildActivity(HomeActivity.class, launch).setup();
		return home;
	}

	/** Starts the activity that from asked for last, as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens a panel with its home-screen button. */
	<T extends Activity> T openPanel(int homeButtonId, Class<T> panel) {
		HomeActivity h = startHome().get();
		h.findViewById(homeButtonId).performClick();
		return follow(h, panel);
	}
}
