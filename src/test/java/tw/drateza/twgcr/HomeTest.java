/*
 * Robolectric tests of the launcher. startHome builds HomeActivity from the package's launch
 * intent, and each click or menu press only records an intent on the activity's shadow. follow
 * then checks the next recorded intent and builds the activity it names. The last test needs a set
 * order: Settings page 2 is saved first, then home is resumed, because HomeActivity reads the area
 * switches only in onResume.
 */
package tw.drateza.twgcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

	@Test
	public void launcherOpensEveryPanelAndBothMenuScreens() {
		HomeActivity h = startHome().get();
		int[] buttons = {R.id.btn_home_go1, R.id.btn_home_go2, R.id.btn_home_go3, R.id.btn_home_go4,
				R.id.btn_home_go5, R.id.btn_home_go6, R.id.btn_home_go7};
		Class<?>[] panels = {MainActivity.class, SecondActivity.class, ThreeActivity.class,
				FourActivity.class, CurtainsActivity.class, AudioActivity.class, OtherActivity.class};
		// Each click queues one intent, so reading the queue right after the click pairs button i
		// with panels[i], in the same order as HomeActivity's arrays. With no switches stored,
		// every button is expected to be visible.
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(View.VISIBLE, h.findViewById(buttons[i]).getVisibility());
			h.findViewById(buttons[i]).performClick();
			assertEquals(panels[i].getName(),
					shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		}

		// The home menu opens Settings with startActivityForResult, so its intent is looked up in
		// the for-result record.
		shadowOf(h).clickMenuItem(R.id.action_settings);
		assertEquals(JcUserSettingsActivity.class.getName(),
				shadowOf(h).getNextStartedActivityForResult().intent.getComponent().getClassName());
		shadowOf(h).clickMenuItem(R.id.action_about);
		follow(h, AboutActivity.class);
	}

	@Test
	public void aboutShowsItsTextsWithAnUpArrow() {
		HomeActivity h = startHome().get();
		shadowOf(h).clickMenuItem(R.id.action_about);
		AboutActivity about = follow(h, AboutActivity.class);
		assertEquals("遙控面板", text(about, R.id.textView3));
		assertEquals("以 HTTP 指令控制各區控制盒", text(about, R.id.textView2));
		// The display-options bit shows that the action bar draws the up arrow.
		assertTrue((about.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		// the up arrow of About and of Settings, each opened from the home menu, leads home
		assertUpGoesHome(about);
		shadowOf(h).clickMenuItem(R.id.action_settings);
		assertUpGoesHome(follow(h, JcUserSettingsActivity.class));
	}

	private static void assertUpGoesHome(Activity a) {
		// clickMenuItem returns true only when the activity handles the up item; the target is the
		// parent activity declared for it.
		assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
		assertEquals(HomeActivity.class.getName(), a.getParentActivityIntent().getComponent().getClassName());
	}

	@Test
	public void areaSwitchedOffOnPage2HidesItsButtonOnReturn() {
		HomeActivity h = startHome().get();
		shadowOf(h).clickMenuItem(R.id.action_settings);
		JcUserSettingsActivity s = follow(h, JcUserSettingsActivity.class);
		// enterPage2 answers the password prompt with the right text, so the page 2 switches are
		// present.
		SettingsTest.enterPage2(s);
		// page 2 starts with every switch off: turn on all but the projector's
		for (int id : new int[] {R.id.setting2_switch0, R.id.setting2_switch1, R.id.setting2_switch3,
				R.id.setting2_switch4, R.id.setting2_switch5, R.id.setting2_switch6}) {
			s.findViewById(id).performClick();
		}
		// Saving page 2 returns to page 1, and saving page 1 finishes Settings.
		s.findViewById(R.id.btn_save_settings2).performClick();
		s.findViewById(R.id.btn_save_settings).performClick();

		// Pausing and resuming runs onResume again, which reloads the switches from the settings
		// file. Switch index 2 was left off, so arrBtnIds[2], btn_home_go3, is gone, while go1 and
		// go7 stay visible.
		home.pause().resume();
		assertEquals(View.GONE, h.findViewById(R.id.btn_home_go3).getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.btn_home_go1).getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.btn_home_go7).getVisibility());
	}
}
