/*
 * Runs a twelve-light control panel. onCreate loads the layout, stores the activity in GlobalVars,
 * reloads saved settings, and then wires every Button in the layout tree to onCmdButtonsClick.
 * onResume rebuilds the id-to-index map and the click counters, scales fixed source-image
 * rectangles to the current window, and hides the off and all-on/all-off buttons because
 * b_use_two_buttons is false. A click advances that button's counter, uses its parity as the
 * switch value, recolours light buttons, and sends the value to the matching GlobalVars address
 * over HTTP on a new thread. map_btn_idx and arr_btn_switch_num are created in onResume, so clicks
 * depend on onResume having run, and every resume resets the counters.
 */
package tw.drateza.twgcr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.util.Random;

public class FourActivity extends Activity {
	/**
	 * Picks one-button toggle mode while false: off buttons are hidden in onResume, and their
	 * click cases leave nRunCode at 0, so they send nothing.
	 */
	private static final Boolean b_use_two_buttons = false;
	/**
	 * Maps a button view id to an index from 0 to 27, used with the Rect tables and
	 * arr_btn_switch_num; light n gets on index 2(n-1) and off index 2(n-1)+1, so light 3 gets 4
	 * and 5.
	 */
	SparseIntArray map_btn_idx;
	/**
	 * Click counters per button index, sized map size plus one (29); their parity drives both the
	 * button colour and the value sent.
	 */
	private int[] arr_btn_switch_num;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is added, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// A failure while inflating or loading settings is shown in an alert instead of ending the
		// activity; execution still goes on to wire the buttons below.
		try {
			setContentView(R.layout.activity_four);

	        GlobalVars.aContext = this;
	        GlobalVars.refreshDataFromSP();
		} catch (Exception ex) {
			new AlertDialog.Builder(this)
			.setTitle("Exception")
			.setMessage(ex.getMessage())
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		}

		// If setContentView failed, findViewById finds nothing, isInstance(null) is false, and no
		// listeners are attached.
		setButtonsEvent(R.id.layout_four);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each Rect below stores x, y, width and height in source background pixels: left is x,
		// top is y, right is width, bottom is height, not corner coordinates.
		ViewGroup layout = (ViewGroup) findViewById(R.id.layout_four);

		// 依照 螢幕解析度 設定 Button 大小與位置
		Rect[] arr_buttons = {
                new Rect(392,370,130,150), new Rect(504,370,130,150), new Rect(392,608,130,150), new Rect(504,608,130,150), new Rect(392,840,135,150), new Rect(504,840,135,150),
                new Rect(670,370,140,150), new Rect(792,370,140,150), new Rect(670,608,140,150), new Rect(792,608,140,150), new Rect(670,840,140,150), new Rect(792,840,140,150),
                new Rect(967,370,130,150), new Rect(1085,370,130,150), new Rect(967,608,130,150), new Rect(1085,608,130,150), new Rect(967,840,135,155), new Rect(1085,840,135,155),
                new Rect(1270,370,130,150), new Rect(1388,370,130,150), new Rect(1270,608,130,150), new Rect(1388,608,130,150), new Rect(1270,840,135,155), new Rect(1388,840,135,155),

                new Rect(82,1045,163,126),
                new Rect(282,1045,163,126),
                new Rect(82,1045,163,126),
                new Rect(1363,1045,163,176)
        };
		// Used instead of arr_buttons when scaledDensity is at least 1.1; same order of entries,
		// with slightly higher positions and square light buttons.
		final Rect[] arr_buttons_big = {
                new Rect(382,347,130,130),new Rect(504,347,130,130),new Rect(382,580,130,130),new Rect(504,580,130,130),new Rect(382,800,130,130),new Rect(504,800,130,130),
                new Rect(678,347,130,130),new Rect(792,347,130,130),new Rect(678,580,130,130),new Rect(792,580,130,130),new Rect(678,800,130,130),new Rect(792,800,130,130),
                new Rect(967,347,130,130),new Rect(1085,347,130,130),new Rect(967,580,130,130),new Rect(1085,580,130,130),new Rect(967,800,130,130),new Rect(1085,800,130,130),
                new Rect(1260,347,130,130),new Rect(1378,347,130,130),new Rect(1260,580,130,130),new Rect(1378,580,130,130),new Rect(1260,800,130,130),new Rect(1375,800,130,130),

                new Rect(82,1005,163,126),
                new Rect(282,1005,163,126),
                new Rect(82,1005,163,126),
                new Rect(1363,1000,163,157)
        };

		// Rebuilt on every resume; the click handler reads this same instance.
		map_btn_idx = new SparseIntArray();
		map_btn_idx.put(R.id.btn_four_lighton1, 0);
		map_btn_idx.put(R.id.btn_four_lightoff1, 1);
		map_btn_idx.put(R.id.btn_four_lighton2, 2);
		map_btn_idx.put(R.id.btn_four_lightoff2, 3);
		map_btn_idx.put(R.id.btn_four_lighton3, 4);
		map_btn_idx.put(R.id.btn_four_lightoff3, 5);
		map_btn_idx.put(R.id.btn_four_lighton4, 6);
		map_btn_idx.put(R.id.btn_four_lightoff4, 7);
		map_btn_idx.put(R.id.btn_four_lighton5, 8);
		map_btn_idx.put(R.id.btn_four_lightoff5, 9);
		map_btn_idx.put(R.id.btn_four_lighton6, 10);
		map_btn_idx.put(R.id.btn_four_lightoff6, 11);
		map_btn_idx.put(R.id.btn_four_lighton7, 12);
		map_btn_idx.put(R.id.btn_four_lightoff7, 13);
		map_btn_idx.put(R.id.btn_four_lighton8, 14);
		map_btn_idx.put(R.id.btn_four_lightoff8, 15);
		map_btn_idx.put(R.id.btn_four_lighton9, 16);
		map_btn_idx.put(R.id.btn_four_lightoff9, 17);
		map_btn_idx.put(R.id.btn_four_lighton10, 18);
		map_btn_idx.put(R.id.btn_four_lightoff10, 19);
		map_btn_idx.put(R.id.btn_four_lighton11, 20);
		map_btn_idx.put(R.id.btn_four_lightoff11, 21);
		map_btn_idx.put(R.id.btn_four_lighton12, 22);
		map_btn_idx.put(R.id.btn_four_lightoff12, 23);

		// Group and home buttons take indexes 24 to 27, which match the last four entries of each
		// Rect table.
		map_btn_idx.put(R.id.btn_four_lightallon, 24);
		map_btn_idx.put(R.id.btn_four_lightalloff, 25);
		map_btn_idx.put(R.id.btn_four_lightallonoff, 26);
		map_btn_idx.put(R.id.btn_four_gohome, 27);

        // With the 28 entries above, the counter array gets length 29.
        int total_arr_btn = map_btn_idx.size();
		arr_btn_switch_num = new int[total_arr_btn + 1];

		// The starting value of 1 is always overwritten before use.
		double win_w_rate = 1;
		double win_h_rate;

		// Window width and height in pixels; the height is reduced below for system bars,
		// depending on density.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		double win_w = size.x;
		double win_h = size.y;

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// 抓出 系統状態欄高度
		int topBarHeight = 0;
		// Only low, medium and high densities get a status bar height; any other density leaves it
		// at 0, so it has no effect.
		switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW: topBarHeight = 24; break;
			case DisplayMetrics.DENSITY_MEDIUM: topBarHeight = 32; break;
			case DisplayMetrics.DENSITY_HIGH: topBarHeight = 48; break;
		}

		// 抓 NavigationBar 高度
		int navigationBarHeight = 0;
		Resources resources = getResources();
		// Looks up the platform navigation_bar_height dimension by name; getIdentifier returns 0
		// when it is missing, leaving the height at 0.
		int resourceId = resources.getIdentifier("navigation_bar_height","dimen", "android");
		if (resourceId > 0) {
			navigationBarHeight = resources.getDimensionPixelSize(resourceId);
		}

		// 依照 Screen Size 使用 不同大小的 Buttons
		if (metrics.scaledDensity >= 1.1)
		{
			// Large scaled density switches to the big table, and only the navigation bar is taken
			// off the height.
			arr_buttons = arr_buttons_big;

			win_h -= navigationBarHeight;
		}
		else if (metrics.scaledDensity <= 0.8)
		{
			// Small densities also subtract the status bar, scaled. For example, scaledDensity
			// 0.75, a top bar of 24 and a navigation bar of 36 remove (24+36)*0.75 = 45 pixels.
			win_h -= (topBarHeight + navigationBarHeight) * metrics.scaledDensity;
		}
		else
		{
			win_h -= navigationBarHeight;
		}
		// Ratios from source background pixels to window pixels. For example, if src_bg_width were
		// 1600 and the window 800 wide, the rate is 0.5 and a left of 392 becomes 196.
		win_h_rate = win_h / GlobalVars.src_bg_height;
		win_w_rate = win_w / GlobalVars.src_bg_width;

		// Only direct children of the layout are sized and placed here, while setButtonsEvent also
		// recurses into nested groups.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (Button.class.isInstance(child)) {

				View tmp_btn = findViewById(child.getId());
				if (tmp_btn != null) {

					int btn_id = child.getId();
					int btn_index = map_btn_idx.get(btn_id, -1);

					// Hides every button whose resource name contains lightoff, plus the all-on
					// and all-off buttons; the all-on/off toggle and home stay visible. This runs
					// before the index check, so unmapped buttons are hidden too.
					if (false == b_use_two_buttons)
					{
						String child_name = child.getResources().getResourceName(btn_id);
						if (-1 != child_name.indexOf("lightoff"))
						{
							child.setVisibility(View.INVISIBLE);
						}
						else if (R.id.btn_four_lightallon == btn_id)
						{
							child.setVisibility(View.INVISIBLE);
						}
						else if (R.id.btn_four_lightalloff == btn_id)
						{
							child.setVisibility(View.INVISIBLE);
						}
					}
					// Buttons missing from the map keep the size and position given by the layout.
					if (btn_index < 0)
                    {
                        continue;
                    }

					double src_button_w = arr_buttons[btn_index].right;
					double src_button_h = arr_buttons[btn_index].bottom;

                    // for case rectangle button
                    if (btn_index >= 0 && btn_index <= 23)
                    {
                        // Light buttons, indexes 0 to 23, use a fixed 100 by 100 source size and
                        // take only their position from the Rect; at a rate of 0.5 they become 50
                        // by 50.
                        src_button_w = 100;
                        src_button_h = 100;
                    }

					double calc_button_w = win_w_rate * src_button_w;
					double calc_button_h = win_h_rate * src_button_h;

					// 設定 Button 大小 与 位置
					Button tmp_btn2 = (Button) tmp_btn;
					// The cast to int truncates, so 50.9 pixels becomes 50.
					int w = (int)calc_button_w;
					int h = (int)calc_button_h;

					ViewGroup.LayoutParams params = tmp_btn2.getLayoutParams();

					// A view with no layout params yet gets new ones; otherwise the existing
					// params are edited in place and set again so the size change is applied.
					if (null == params) {
						params = new ViewGroup.LayoutParams(w, h);
					}
					else {
						params.width = w;
						params.height = h;
					}
					// assign the width & height
					tmp_btn2.setLayoutParams(params);

					// setX and setY place the button by its left and top edge inside the layout,
					// using the same rates as the size.
					double x_pos = win_w_rate * arr_buttons[btn_index].left;
					double y_pos = win_h_rate * arr_buttons[btn_index].top;

					tmp_btn2.setX((float) x_pos);
					tmp_btn2.setY((float) y_pos);

                    // Light buttons start yellow on each resume, which matches the counters being
                    // reset to zero.
                    if (btn_index >= 0 && btn_index <= 23) {
                        tmp_btn2.setBackgroundResource(R.drawable.btn_yellow_x100_word);
                    }
                    else
                    {
                        // Group and home buttons get no background drawable.
                        tmp_btn2.setBackground(null);
                    }
				}
			}
		}
	}

	/**
	 * Walks the view tree from layout_id, giving every Button the shared click handler and
	 * recursing into child ViewGroups through their ids.
	 */
	private void setButtonsEvent(int layout_id) {
		View tmp_view = findViewById(layout_id);

		if (ViewGroup.class.isInstance(tmp_view)) {
			ViewGroup layout = (ViewGroup) tmp_view;

			for (int i = 0; i < layout.getChildCount(); i++) {
				View child = layout.getChildAt(i);
				if (Button.class.isInstance(child)) {
					View tmp_btn = findViewById(child.getId());
					if (tmp_btn != null) {
						tmp_btn.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								onCmdButtonsClick(v);
							}
						});
					}
				}
				else if (ViewGroup.class.isInstance(child)) {
					setButtonsEvent(child.getId());
				}
			}
		}
	}

	/**
	 * Shows msg as a short toast; a null msg falls back to a fixed default text.
	 */
	private void jcShowWarningMsg(View v, String msg) {
		if (null == msg || "" == msg) {
			Context context = v.getContext();
			String text = "\u8acb\u5148\u8a2d\u5b9a IP";
			Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			toast.show();
		}
		else {
			Context context = v.getContext();
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Handles every panel button: it updates the per-button counter and colour, then picks the
	 * relay action from the button id.
	 */
	private void onCmdButtonsClick(View v) {
		int nRunCode = 0;
		String box_ip = GlobalVars.ip4a;
		// Unmapped buttons get -1, skip the counter, and keep a switch value of 1.
		int btnIndex = map_btn_idx.get(v.getId(), -1);

		// Light Switch State
		int n_btn_switch_num = 1;
		if (-1 != btnIndex) {
			n_btn_switch_num = arr_btn_switch_num[btnIndex];
			n_btn_switch_num += 1;

			// The counter wraps to 0 once it passes 100000.
			if (n_btn_switch_num > 100000) {
				n_btn_switch_num = 0;
			}

			arr_btn_switch_num[btnIndex] = n_btn_switch_num;
		}

		// The switch value is the counter's parity: the first click gives count 1 and sw0 1, the
		// second gives count 2 and sw0 0.
		int sw0 = n_btn_switch_num % 2;
		if (sw0 > 1) {
			sw0 = 0;
		}

        // Light Switch State
        if (btnIndex >= 0 && btnIndex <= 23) {
            // Odd counts turn a light button green and even counts turn it yellow.
            if(1 == sw0)
            {
                v.setBackgroundResource(R.drawable.btn_green_x100_word);
            }
            else
            {
                v.setBackgroundResource(R.drawable.btn_yellow_x100_word);
            }
        }

		switch (v.getId()) {
            // Light-on buttons send the inverse of the parity: the first click shows green and
            // sends 0, and the second shows yellow and sends 1.
            case R.id.btn_four_lighton1: {
                nRunCode = 99; // 亮暗
                sw0 = 1 - sw0;
                box_ip = GlobalVars.ip4a;
                break;
            }
            case R.id.btn_four_lightoff1: {
                // With b_use_two_buttons false, this case leaves nRunCode at 0, so nothing is
                // sent.
                if (b_use_two_buttons)
                {
                    nRunCode = 99; // 亮暗
                    sw0 += 0;
                    box_ip = GlobalVars.ip4a;
                }
                break;
            }
            case R.id.btn_four_lighton2: {
                nRunCode = 99; // 亮暗
                sw0 = 1 - sw0;
                box_ip = GlobalVars.ip4b;
                break;
            }
            case R.id.btn_four_lightoff2: {
                if (b_use_two_buttons)
                {
                    nRunCode = 99; // 亮暗
                    sw0 += 0;
                    box_ip = GlobalVars.ip4b;
                }
                break;
            }
            case R.id.btn_four_lighton3: {
                nRunCode = 99; // 亮暗
                sw0 = 1 - sw0;
                box_ip = GlobalVars.ip4c;
                break;
            }
            case R.id.btn_four_lightoff3: {
                if (b_use_two_buttons)
                {
                    nRunCode = 99; // 亮暗
                    sw0 += 0;
                    box_ip = GlobalVars.ip4c;
                }
                break;
            }
            case R.id.btn_four_lighton4: {
                nRunCode = 99; // 亮暗
                sw0 = 1 - sw0;
                box_ip = GlobalVars.ip4d;
                break;
            }
            case R.id.btn_four_lightoff4: {
                if (b_use_two_buttons)
                {
                    nRunCode = 99; // 亮暗
                    sw0 += 0;
                    box_ip = GlobalVars.ip4d;
                }
                break;
            }
            case R.id.btn_four_lighton5: {
                nRunCode = 99; // 亮暗
                sw0 = 1 - sw0;
                box_ip = GlobalVars.ip4e;
                break;
            }
            case R.id.btn_four_lightoff5: {
                if (b_use_two_buttons)
                {
                    nRunCode = 99; // 亮暗
                    sw0 += 0;
                    box_ip = GlobalVars.ip4e;
                }
                break;
            }
            case R.id.btn_four_lighton6: {
                nRunCode = 99; // 亮暗
                sw0 = 1 - sw0;
                box_ip = GlobalVars.ip4f;
                break;
            }
            case R.id.btn_four_lightoff6: {
                if (b_use_two_buttons)
                {
                    nRunCode = 99; // 亮暗
                    sw0 += 0;
                    box_ip = GlobalVars.ip4f;
                }
                break;
            }
            case R.id.btn_four_lighton7: {
                nRunCode = 99; // 亮暗
                sw0 = 1 - sw0;
                box_ip = GlobalVars.ip4g;
                break;
            }
            case R.id.btn_four_lightoff7: {
                if (b_use_two_buttons)
                {
                    nRunCode = 99; // 亮暗
                    sw0 += 0;
                    box_ip = GlobalVars.ip4g;
                }
                break;
            }
            case R.id.btn_four_lighton8: {
                nRunCode = 99; // 亮暗
                sw0 = 1 - sw0;
                box_ip = GlobalVars.ip4h;
                break;
            }
            case R.id.btn_four_lightoff8: {
                if (b_use_two_buttons)
                {
                    nRunCode = 99; // 亮暗
                    sw0 += 0;
                    box_ip = GlobalVars.ip4h;
                }
                break;
            }
            case R.id.btn_four_lighton9: {
                nRunCode = 99; // 亮暗
                sw0 = 1 - sw0;
                box_ip = GlobalVars.ip4i;
                break;
            }
            case R.id.btn_four_lightoff9: {
                if (b_use_two_buttons)
                {
                    nRunCode = 99; // 亮暗
                    sw0 += 0;
                    box_ip = GlobalVars.ip4i;
                }
                break;
            }
            case R.id.btn_four_lighton10: {
                nRunCode = 99; // 亮暗
                sw0 = 1 - sw0;
                box_ip = GlobalVars.ip4j;
                break;
            }
            case R.id.btn_four_lightoff10: {
                if (b_use_two_buttons)
                {
                    nRunCode = 99; // 亮暗
                    sw0 += 0;
                    box_ip = GlobalVars.ip4j;
                }
                break;
            }
            case R.id.btn_four_lighton11: {
                nRunCode = 99; // 亮暗
                sw0 = 1 - sw0;
                box_ip = GlobalVars.ip4k;
                break;
            }
            case R.id.btn_four_lightoff11: {
                if (b_use_two_buttons)
                {
                    nRunCode = 99; // 亮暗
                    sw0 += 0;
                    box_ip = GlobalVars.ip4k;
                }
                break;
            }
            case R.id.btn_four_lighton12: {
                nRunCode = 99; // 亮暗
                sw0 = 1 - sw0;
                box_ip = GlobalVars.ip4l;
                break;
            }
            case R.id.btn_four_lightoff12: {
                if (b_use_two_buttons)
                {
                    nRunCode = 99; // 亮暗
                    sw0 += 0;
                    box_ip = GlobalVars.ip4l;
                }
                break;
            }
            // Group cases call the relays directly here; code 90 causes nothing in the dispatch
            // below, which acts only on 99.
            case R.id.btn_four_lightallon: {
                nRunCode = 90; // 所有亮暗
                sw0 = 1 - sw0;
                jcSetRelayAll(sw0);
                break;
            }
            case R.id.btn_four_lightalloff: {
                nRunCode = 90; // 所有亮暗
                sw0 += 0;
                jcSetRelayAll(sw0);
                break;
            }
            // The visible all-on/off toggle sends the parity without inverting it, so its first
            // click sends 1 to all twelve addresses; index 26 is outside 0 to 23, so no
            // recolouring happens.
            case R.id.btn_four_lightallonoff: {
                nRunCode = 90; // 所有亮暗
                sw0 += 0;
                jcSetRelayAll(sw0);
                break;
            }
            case R.id.btn_four_gohome: {
                // Home does not set nRunCode, so no relay is sent.
                jcGoHome();
                break;
            }
        }

        // Only single-light code 99 is sent here; a null or empty address shows a warning toast
        // instead.
        if (nRunCode > 0) {
            if (99 == nRunCode) {
                if (null != box_ip && false == box_ip.equals("")) {
                    jcSetRelay(box_ip, sw0);
                } else {
                    jcShowWarningMsg(v, "\u8acb\u8a2d\u5b9a IP");
                }
            }
        }
	}

	/**
	 * Builds an HTTP URL for one box with the switch value and a random A1 parameter from 1 to 99
	 * (nextInt(99) gives 0 to 98, plus 1). The request object is run on a new thread, off the UI
	 * thread, so this returns at once. An empty or null address sends nothing.
	 */
	private void jcSetRelay(String box_ip, int sw0)
	{
        // 遠端設定繼電器
        if (null != box_ip && false == box_ip.equals("")) {
            int rand_num = new Random().nextInt(99) + 1;
            String aRandParam = "&A1=" + rand_num;
            String sw = Integer.toString(sw0);
            // 呼叫繼電器控制
            String url = String.format("http://%s/secret/?sw0=%s" + aRandParam, box_ip, sw);

            // Construct our Runnable Obejct Thread
            jcRunnable runnable = new jcRunnable(url);
            new Thread(runnable).start();

		}
	}

	/**
	 * Sends the same value to the twelve addresses ip4a to ip4l, one thread each, so the order of
	 * completion is not fixed; addresses left empty are skipped inside jcSetRelay.
	 */
	private void jcSetRelayAll(int sw0)
	{
		jcSetRelay(GlobalVars.ip4a, sw0);
		jcSetRelay(GlobalVars.ip4b, sw0);
		jcSetRelay(GlobalVars.ip4c, sw0);
		jcSetRelay(GlobalVars.ip4d, sw0);
		jcSetRelay(GlobalVars.ip4e, sw0);
		jcSetRelay(GlobalVars.ip4f, sw0);
		jcSetRelay(GlobalVars.ip4g, sw0);
		jcSetRelay(GlobalVars.ip4h, sw0);
		jcSetRelay(GlobalVars.ip4i, sw0);
		jcSetRelay(GlobalVars.ip4j, sw0);
		jcSetRelay(GlobalVars.ip4k, sw0);
		jcSetRelay(GlobalVars.ip4l, sw0);
	}

	private void jcGoHome()
	{
		// Leaving is handed to GlobalVars.jcGoBack with this activity as the argument.
		GlobalVars.jcGoBack(FourActivity.this);
	}
}
