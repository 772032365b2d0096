/*
 * Robolectric tests of the Settings screen opened from the home menu. They cover page 1 fields
 * saved to the settings file and loaded into GlobalVars, the copy-to-all dialog, the password
 * prompt in front of page 2, page 2 switches saved as allow keys, and resizeAllThing. Dialogs are
 * handled through answer, which fills the dialog's input when given text, clicks a button, then
 * runs pending main-looper work so that toasts and layout changes are in place before the asserts.
 */
package tw.drateza.twgcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	/** Opens Settings from the home screen's options menu. */
	JcUserSettingsActivity openSettings() {
		HomeActivity h = startHome().get();
		shadowOf(h).clickMenuItem(R.id.action_settings);
		return follow(h, JcUserSettingsActivity.class);
	}

	/**
	 * setText changes the field directly, with no key events.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * typed is null for yes/no dialogs, whose view is not an input field.
	 */
	static void answer(int which, String typed) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (typed != null) {
			((EditText) shadowOf(dialog).getView()).setText(typed);
		}
		dialog.getButton(which).performClick();
		// Running the main looper lets the work posted by the click finish before the test checks
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Page 1's button behind the code's password prompt. */
	static void enterPage2(JcUserSettingsActivity s) {
		s.findViewById(R.id.btn_go_settings2).performClick();
		answer(DialogInterface.BUTTON_POSITIVE, "PASSWORD_PLACEHOLDER");
	}

	@Test
	public void typedFieldsAreSavedAndReadBack() {
		store(GlobalVars.field_name7, "10.0.0.7");
		JcUserSettingsActivity s = openSettings();
		// A stored address is shown when Settings opens, and the screen seconds field shows 45
		// when nothing is stored.
		assertEquals("10.0.0.7", text(s, R.id.editText7));
		assertEquals("45", text(s, R.id.editText5_seconds));

		type(s, R.id.editText1, "10.0.0.1");
		type(s, R.id.editText4l, "10.0.0.12");
		type(s, R.id.editText6_seconds, "20");
		s.findViewById(R.id.btn_save_settings).performClick();

		// Saving finishes with RESULT_OK and RET=SAVE. An untouched field, ip7, keeps its stored
		// value, and the seconds text "20" becomes the int 20.
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals("SAVE", shadowOf(s).getResultIntent().getStringExtra("RET"));
		assertEquals("10.0.0.1", GlobalVars.ip1);
		assertEquals("10.0.0.12", GlobalVars.ip4l);
		assertEquals("10.0.0.7", GlobalVars.ip7);
		assertEquals(20, GlobalVars.ip6_seconds);
	}

	@Test
	public void cancelSavesNothing() {
		JcUserSettingsActivity s = openSettings();
		type(s, R.id.editText1, "10.0.0.1");
		s.findViewById(R.id.btn_cancel_settings).performClick();

		assertTrue(s.isFinishing());
		// Cancel finishes with RESULT_CANCELED, and the typed address never reaches the file.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
		assertFalse(settings().contains(GlobalVars.field_name1));
	}

	@Test
	public void setAllCopiesTheFirstAddressOnlyAfterYes() {
		JcUserSettingsActivity s = openSettings();
		type(s, R.id.editText1, "10.0.0.9");

		// No leaves editText2 empty. Yes copies editText1 into every other address field, sets
		// both seconds fields to 45, and keeps Settings open.
		s.findViewById(R.id.btn_setting_setall).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE, null);
		assertEquals("", text(s, R.id.editText2));

		s.findViewById(R.id.btn_setting_setall).performClick();
		answer(DialogInterface.BUTTON_POSITIVE, null);
		assertFalse(s.isFinishing());
		assertEquals("10.0.0.9", text(s, R.id.editText2));
		assertEquals("10.0.0.9", text(s, R.id.editText4g));
		assertEquals("10.0.0.9", text(s, R.id.editText8));
		assertEquals("45", text(s, R.id.editText5_seconds));
		assertEquals("45", text(s, R.id.editText6_seconds));
	}

	@Test
	public void wrongPasswordStaysOnPageOne() {
		JcUserSettingsActivity s = openSettings();
		s.findViewById(R.id.btn_go_settings2).performClick();
		answer(DialogInterface.BUTTON_POSITIVE, "guess");

		// A wrong password shows the toast, and page 2's layout is never shown.
		assertEquals("密碼錯誤！", ShadowToast.getTextOfLatestToast());
		assertNotNull(s.findViewById(R.id.layout_settings));
		assertNull(s.findViewById(R.id.layout_settings2));
	}

	@Test
	public void page2AsksThePasswordAgainAfterBack() {
		JcUserSettingsActivity s = openSettings();
		enterPage2(s);
		// Back finishes Settings, so a new instance opens on page 1 and the password must be given
		// again.
		s.onBackPressed();
		assertTrue(s.isFinishing());

		JcUserSettingsActivity again = openSettings();
		assertNotNull(again.findViewById(R.id.layout_settings));
		assertNull(again.findViewById(R.id.layout_settings2));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void resizeScalesATextFromItsOwnSize() {
		// Under hdpi the density is 1.5, so setTextSize(14) gives 21 px; the expected 31.5 px is
		// that size times a further 1.5.
		FrameLayout layout = new FrameLayout(RuntimeEnvironment.getApplication());
		TextView label = new TextView(layout.getContext());
		label.setTextSize(14);
		layout.addView(label);

		GlobalVars.resizeAllThing(layout);
		assertEquals(14 * 1.5f * 1.5f, label.getTextSize(), 0.01f);
	}

	@Test
	public void page2SwitchesAreSavedAsAllowKeys() {
		JcUserSettingsActivity s = openSettings();
		enterPage2(s);
		// Every switch starts off. Only switches 0 and 6 are turned on here, and pressing a switch
		// does not leave the page.
		Switch tv = (Switch) s.findViewById(R.id.setting2_switch0);
		assertFalse(tv.isChecked());
		tv.performClick();
		s.findViewById(R.id.setting2_switch6).performClick();
		assertFalse(s.isFinishing());

		// Saving page 2 returns to page 1 and writes each switch. Switch 3 reads false even with a
		// default of true, which shows it was written, and allowArea[3] is updated at once.
		s.findViewById(R.id.btn_save_settings2).performClick();
		assertNotNull(s.findViewById(R.id.layout_settings));
		assertTrue(settings().getBoolean(GlobalVars.field_sw_name0, false));
		assertTrue(settings().getBoolean(GlobalVars.field_sw_name6, false));
		assertFalse(settings().getBoolean(GlobalVars.field_sw_name3, true));
		assertFalse(GlobalVars.allowArea[3]);
	}

	@Test
	public void page2CancelKeepsTheSwitches() {
		JcUserSettingsActivity s = openSettings();
		enterPage2(s);
		s.findViewById(R.id.setting2_switch1).performClick();
		// Cancel on page 2 returns to page 1 and writes no switch key.
		s.findViewById(R.id.btn_cancel_settings2).performClick();

		assertNotNull(s.findViewById(R.id.layout_settings));
		assertFalse(settings().contains(GlobalVars.field_sw_name1));
	}
}
