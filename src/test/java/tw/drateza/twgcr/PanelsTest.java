/*
 * Robolectric tests of the panels against a BoxServer. A test stores box addresses under the
 * GlobalVars field keys, presses panel buttons, and reads the recorded requests in arrival order
 * with next(), which waits up to 5 s. An address stored before openPanel is loaded by
 * HomeActivity.onResume. An address set after the panel is open goes through setAddress, which
 * loads it itself. Presses without an address are checked by their toast and by the absence of any
 * request.
 */
package tw.drateza.twgcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest extends AppTestBase {

	/** A press on a panel whose address is not set: the code's toast, and nothing sent. */
	void pressWithoutAddress(View button, String toast) throws InterruptedException {
		// The half-second wait in assertNoMore is what shows that the press sent nothing.
		button.performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		box.assertNoMore();
	}

	/** Stores addresses and loads them, as saving Settings does. */
	void setAddress(String... keyValues) {
		// The panel is already open and home will not resume before the next press, so writing the
		// file alone would leave GlobalVars unchanged.
		store(keyValues);
		GlobalVars.refreshDataFromSP();
	}

	@Test
	public void tvKeyAndRelayReachTheBox() throws Exception {
		// This address is stored before the panel opens, so home's onResume loads it.
		store(GlobalVars.field_name1, box.address());
		MainActivity tv = openPanel(R.id.btn_home_go1, MainActivity.class);

		tv.findViewById(R.id.btn_main_num1).performClick();
		assertEquals("/secret/?ur0=56000B000010", box.next().uri);
		// The relay buttons are inverted on the wire: on sends sw0=0 and off sends sw0=1.
		tv.findViewById(R.id.btn_main_relay_on).performClick();
		assertEquals("/secret/?sw0=0", box.next().uri);
		tv.findViewById(R.id.btn_main_relay_off).performClick();
		assertEquals("/secret/?sw0=1", box.next().uri);
	}

	@Test
	public void withoutAddressAPressShowsToastAndSendsNothingButHomeReturns() throws Exception {
		MainActivity tv = openPanel(R.id.btn_home_go1, MainActivity.class);
		pressWithoutAddress(tv.findViewById(R.id.btn_main_num1), "請先設定 IP");

		// The home button on the panel finishes it rather than starting HomeActivity.
		tv.findViewById(R.id.btn_main_gohome).performClick();
		assertTrue(tv.isFinishing());
	}

	@Test
	public void unreachableBoxIsLoggedAndTheAppKeepsRunning() throws Exception {
		// The port is read and then the server is closed, so the stored address refuses
		// connections.
		String closed = box.address();
		box.close();
		store(GlobalVars.field_name1, closed);
		MainActivity tv = openPanel(R.id.btn_home_go1, MainActivity.class);

		// The failure is logged only after the press returns, so the log is polled every 50 ms for
		// up to 5 s.
		tv.findViewById(R.id.btn_main_num2).performClick();
		long end = System.currentTimeMillis() + 5000;
		while (ShadowLog.getLogsForTag("jcRunnable").isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// The test passes only if the request error was logged at error level and the panel was
		// left running.
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("jcRunnable").get(0).type);
		assertFalse(tv.isFinishing());
	}

	@Test
	public void airConKeyCarriesA1() throws Exception {
		SecondActivity air = openPanel(R.id.btn_home_go2, SecondActivity.class);
		pressWithoutAddress(air.findViewById(R.id.btn_second_pon), "請先設定 IP");
		setAddress(GlobalVars.field_name2, box.address());

		air.findViewById(R.id.btn_second_pon).performClick();
		// A1 must be 1 to 50: "A1=7" and "A1=50" match, but "A1=0" and "A1=51" do not.
		assertTrue(box.next().uri.matches("/secret/\\?ur0=56000B000026&A1=([1-9]|[1-4][0-9]|50)"));
	}

	@Test
	public void projectorPowerOffIsSentAgainAfterASecond() throws Exception {
		store(GlobalVars.field_name3, box.address());
		ThreeActivity projector = openPanel(R.id.btn_home_go3, ThreeActivity.class);

		// The time is taken before the click, so the second copy of the command must land at least
		// 1000 ms after the press.
		long pressed = System.currentTimeMillis();
		projector.findViewById(R.id.btn_three_poweroff).performClick();
		BoxServer.Hit first = box.next();
		BoxServer.Hit second = box.next();
		assertEquals("/secret/?ur0=56000B000101", first.uri);
		assertEquals("/secret/?ur0=56000B000101", second.uri);
		assertTrue(second.atMs - pressed >= 1000);
	}

	@Test
	public void projectorScreenAndActionGoToTheirBoxes() throws Exception {
		// The screen has its own box, so its requests go to a separate queue, and the server is
		// closed when the block ends.
		try (BoxServer screen = new BoxServer()) {
			// field_name5_seconds becomes the TR value, so "30" shows up as TR=30 on the up and
			// act1 commands but not on stop.
			store(GlobalVars.field_name3, box.address(), GlobalVars.field_name5, screen.address(),
					GlobalVars.field_name5_seconds, "30");
			ThreeActivity projector = openPanel(R.id.btn_home_go3, ThreeActivity.class);

			projector.findViewById(R.id.btn_three_screen_up).performClick();
			assertEquals("/secret/?ur2=1&TR=30", screen.next().uri);
			projector.findViewById(R.id.btn_three_screen_stop).performClick();
			assertEquals("/secret/?ur2=2", screen.next().uri);

			// act1 sends to both boxes: the screen gets ur2=0 with the run time, and the projector
			// gets a key code.
			projector.findViewById(R.id.btn_three_act1).performClick();
			assertEquals("/secret/?ur2=0&TR=30", screen.next().uri);
			assertEquals("/secret/?ur0=56000B000100", box.next().uri);
		}
	}

	@Test
	public void projectorNamesTheMissingAddress() throws Exception {
		ThreeActivity projector = openPanel(R.id.btn_home_go3, ThreeActivity.class);
		// Each toast names the address that is missing, and the texts differ in spacing, so they
		// must match exactly.
		pressWithoutAddress(projector.findViewById(R.id.btn_three_menu), "請先設定投影機 IP");
		pressWithoutAddress(projector.findViewById(R.id.btn_three_screen_down), "請先設定布幕IP");
		pressWithoutAddress(projector.findViewById(R.id.btn_three_act2), "請先設定投影機IP");
	}

	@Test
	public void lightTogglesGreenThenYellow() throws Exception {
		store(GlobalVars.field_name4a, box.address());
		FourActivity lights = openPanel(R.id.btn_home_go4, FourActivity.class);

		// Each press flips the light: sw0=0 with a green background, then sw0=1 with a yellow
		// background, checked by the drawable's resource id.
		View light = lights.findViewById(R.id.btn_four_lighton1);
		light.performClick();
		assertTrue(box.next().uri.startsWith("/secret/?sw0=0&A1="));
		assertEquals(R.drawable.btn_green_x100_word, shadowOf(light.getBackground()).getCreatedFromResId());
		light.performClick();
		assertTrue(box.next().uri.startsWith("/secret/?sw0=1&A1="));
		assertEquals(R.drawable.btn_yellow_x100_word, shadowOf(light.getBackground()).getCreatedFromResId());
	}

	@Test
	public void allLightsGoToEverySetAddressOnly() throws Exception {
		// Both light fields point at the same box, so each set address adds one request to the one
		// queue; assertNoMore shows that no other light was sent.
		store(GlobalVars.field_name4a, box.address(), GlobalVars.field_name4l, box.address());
		FourActivity lights = openPanel(R.id.btn_home_go4, FourActivity.class);

		lights.findViewById(R.id.btn_four_lightallonoff).performClick();
		assertTrue(box.next().uri.startsWith("/secret/?sw0=1&A1="));
		assertTrue(box.next().uri.startsWith("/secret/?sw0=1&A1="));
		box.assertNoMore();

		// This panel's toast text differs from the other panels' text.
		pressWithoutAddress(lights.findViewById(R.id.btn_four_lighton2), "請設定 IP");
	}

	@Test
	public void screenTabsSendFixedRunTimeAndOpenPanels() throws Exception {
		// FiveActivity has no home button, so it is built directly, and its address can only
		// arrive through setAddress.
		FiveActivity five = Robolectric.buildActivity(FiveActivity.class).setup().get();
		pressWithoutAddress(five.findViewById(R.id.cmd_screen_button1), "請先設定 IP");
		setAddress(GlobalVars.field_name5, box.address());

		five.findViewById(R.id.cmd_screen_button3).performClick();
		// No run time is stored for the screen, yet this tab sends a fixed TR=45 followed by a
		// numeric A1.
		assertTrue(box.next().uri.matches("/secret/\\?ur2=0&TR=45&A1=\\d+"));
		five.findViewById(R.id.five_top_button2).performClick();
		follow(five, SecondActivity.class);
	}

	@Test
	public void audioKeyUsesGroupTwo() throws Exception {
		AudioActivity audio = openPanel(R.id.btn_home_go6, AudioActivity.class);
		pressWithoutAddress(audio.findViewById(R.id.btn_audio_up), "請先設定 IP");
		setAddress(GlobalVars.field_name7, box.address());

		audio.findViewById(R.id.btn_audio_up).performClick();
		assertEquals("/secret/?ur0=56000B000125", box.next().uri);
	}

	@Test
	public void curtainsRunForTheirSeconds() throws Exception {
		CurtainsActivity curtains = openPanel(R.id.btn_home_go5, CurtainsActivity.class);
		pressWithoutAddress(curtains.findViewById(R.id.btn_curtains_up), "請先設定 IP");
		// The curtain seconds become TR: "20" is sent as TR=20 on down, and stop carries no TR.
		setAddress(GlobalVars.field_name6, box.address(), GlobalVars.field_name6_seconds, "20");

		curtains.findViewById(R.id.btn_curtains_down).performClick();
		assertEquals("/secret/?ur2=0&TR=20", box.next().uri);
		curtains.findViewById(R.id.btn_curtains_stop).performClick();
		assertEquals("/secret/?ur2=2", box.next().uri);
	}

	/** A button that the panel's table does not name keeps the place and look the layout gave it. */
	void assertUnlistedButtonLeftAlone(Class<? extends Activity> panel, int layoutId) {
		// The panel is created and started but not resumed, so the extra button, whose generated
		// id is in no table, is in place before resume. It must end with x still 0 and with the
		// very same background object.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(panel).create().start();
		Button extra = new Button(c.get());
		extra.setId(View.generateViewId());
		Drawable look = extra.getBackground();
		((ViewGroup) c.get().findViewById(layoutId)).addView(extra);
		c.resume();

		assertEquals(0f, extra.getX(), 0f);
		assertSame(look, extra.getBackground());
	}

	@Test
	public void panelsPlaceOnlyTheButtonsInTheirTables() {
		assertUnlistedButtonLeftAlone(SecondActivity.class, R.id.layout_second);
		assertUnlistedButtonLeftAlone(OtherActivity.class, R.id.layout_other);
	}

	@Test
	public void otherPanelGoesHome() {
		OtherActivity other = openPanel(R.id.btn_home_go7, OtherActivity.class);
		other.findViewById(R.id.btn_other_gohome).performClick();
		assertTrue(other.isFinishing());
	}
}
