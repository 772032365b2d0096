/*
 * Shows a title-less remote-control screen whose buttons are placed over a background, and sends
 * each press over HTTP to the box whose address is in GlobalVars.ip1. onCreate loads the layout,
 * stores this activity in GlobalVars and attaches onCmdButtonsClick to each Button in the layout
 * tree. onResume then sizes and places each mapped button by scaling its design rectangle to the
 * current window. On a click, if no IP is set only the home button works; otherwise the handler
 * builds a key-command URL or a relay URL and runs a jcRunnable with it on a new thread.
 * GlobalVars is the shared state: it supplies the IP and the background size, and it receives this
 * activity and its touch events.
 */
package tw.drateza.twgcr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.util.Locale;

public class MainActivity extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or Android throws, so it
		// runs ahead of everything else.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        try {
	        setContentView(R.layout.activity_main);
	        GlobalVars.aContext = this;
	        GlobalVars.refreshDataFromSP();
    	} catch (Exception ex) {
			// Any failure while loading the layout or the stored data is shown in a dialog whose
			// OK button only dismisses it, and the activity keeps running.
			new AlertDialog.Builder(this)
	  			.setTitle("Exception")
	  			.setMessage(ex.getMessage())
	  			.setPositiveButton(
	  				android.R.string.ok,
	  				new DialogInterface.OnClickListener() {
		  				public void onClick(DialogInterface dialog,
		  	  										int which) {
		  	  	}
		  	  })
  	  			.setIcon(android.R.drawable.ic_dialog_alert)
  	  			.show();
		}
		// This still runs after a failure above. If the layout was never set, findViewById returns
		// null, the isInstance check fails and no handlers are attached.
		setButtonsEvent(R.id.layout_main);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// The activity is stored in GlobalVars before the event is passed on. The value returned
		// comes from the framework, not from GlobalVars.
		GlobalVars.aActivity = this;
		GlobalVars.onTouchEvent(me);
		return super.onTouchEvent(me);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The layout is redone on every resume, so a changed window size or density is picked up.
		ViewGroup v = (ViewGroup)findViewById(R.id.layout_main);
		// button bounds in the 1600x1140 design: left, top, width, height
		Rect[] arr_buttons = {
        	new Rect(335, 378, 158, 180),
			new Rect(485, 378, 158, 180),
			new Rect(335, 627, 155, 175),
			new Rect(492, 627, 155, 175),
			new Rect(756, 56, 165, 185),
			new Rect(965, 56, 165, 185),
			new Rect(1185, 56, 165, 185),
			new Rect(756, 226, 165, 185),
			new Rect(965, 226, 165, 185),
			new Rect(1185, 226, 165, 185),
			new Rect(756, 410, 165, 185),
			new Rect(965, 410, 165, 185),
			new Rect(1185, 410, 165, 185),
			new Rect(756, 585, 165, 185),
			new Rect(965, 585, 165, 185),
			new Rect(1185, 585, 165, 185),
			new Rect(1416, 590, 137, 155),
			new Rect(763, 821, 140, 155),
			new Rect(763, 988, 140, 160),
			new Rect(1256, 821, 140, 155),
			new Rect(1256, 988, 140, 155),
			new Rect(1007, 834, 135, 118),
			new Rect(1007, 1014, 135, 120),
			new Rect(940, 890, 88, 178),
			new Rect(1124, 890, 85, 178),
			new Rect(1020, 918, 110, 118),
			new Rect(1422, 1062, 158, 168)
        };
		// These rectangles are in the same order and count as arr_buttons and replace them when
		// metrics.scaledDensity is 1.1 or more.
		Rect[] arr_buttons_big = {
        	new Rect(342, 355, 142, 155),
			new Rect(494, 355, 142, 155),
			new Rect(344, 595, 142, 155),
			new Rect(497, 595, 137, 155),
			new Rect(766, 56, 146, 156),
			new Rect(976, 56, 146, 156),
			new Rect(1189, 56, 152, 156),
			new Rect(766, 221, 152, 160),
			new Rect(976, 221, 152, 160),
			new Rect(1189, 221, 152, 160),
			new Rect(766, 390, 146, 160),
			new Rect(976, 390, 146, 160),
			new Rect(1189, 390, 146, 160),
			new Rect(766, 560, 146, 160),
			new Rect(976, 560, 146, 160),
			new Rect(1189, 560, 146, 160),
			new Rect(1416, 568, 137, 137),
			new Rect(772, 791, 124, 135),
			new Rect(772, 950, 124, 135),
			new Rect(1265, 791, 124, 135),
			new Rect(1265, 950, 124, 135),
			new Rect(1007, 794, 135, 90),
			new Rect(1007, 978, 135, 92),
			new Rect(949, 855, 70, 155),
			new Rect(1131, 855, 70, 155),
			new Rect(1020, 875, 105, 110),
			new Rect(1420, 1007, 152, 164)
        };
		// Maps each layout button id to its row in the rectangle tables. A Button missing from
		// this map keeps its layout position, because the loop skips it.
		SparseIntArray map_btn_idx = new SparseIntArray();
		map_btn_idx.put(R.id.btn_main_relay_on, 0);
		map_btn_idx.put(R.id.btn_main_relay_off, 1);
		map_btn_idx.put(R.id.btn_main_poweron, 2);
		map_btn_idx.put(R.id.btn_main_poweroff, 3);
		map_btn_idx.put(R.id.btn_main_num1, 4);
		map_btn_idx.put(R.id.btn_main_num2, 5);
		map_btn_idx.put(R.id.btn_main_num3, 6);
		map_btn_idx.put(R.id.btn_main_num4, 7);
		map_btn_idx.put(R.id.btn_main_num5, 8);
		map_btn_idx.put(R.id.btn_main_num6, 9);
		map_btn_idx.put(R.id.btn_main_num7, 10);
		map_btn_idx.put(R.id.btn_main_num8, 11);
		map_btn_idx.put(R.id.btn_main_num9, 12);
		map_btn_idx.put(R.id.btn_main_menu, 13);
		map_btn_idx.put(R.id.btn_main_num0, 14);
		map_btn_idx.put(R.id.btn_main_src, 15);
		map_btn_idx.put(R.id.btn_main_num100, 16);
		map_btn_idx.put(R.id.btn_main_volup, 17);
		map_btn_idx.put(R.id.btn_main_voldown, 18);
		map_btn_idx.put(R.id.btn_main_chup, 19);
		map_btn_idx.put(R.id.btn_main_chdown, 20);
		map_btn_idx.put(R.id.btn_main_up, 21);
		map_btn_idx.put(R.id.btn_main_down, 22);
		map_btn_idx.put(R.id.btn_main_left, 23);
		map_btn_idx.put(R.id.btn_main_right, 24);
		map_btn_idx.put(R.id.btn_main_enter, 25);
		map_btn_idx.put(R.id.btn_main_gohome, 26);
		
        // The top bar height is known only for low, medium and high dpi; any other density leaves
        // it at 0. It is used only in the scaledDensity <= 0.8 branch.
        int topBarHeight = 0;
	    Display display = this.getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    double win_w = size.x;
	    double win_h = size.y;
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW://120:
			topBarHeight = 24;
			break;
		case DisplayMetrics.DENSITY_MEDIUM://160:
			topBarHeight = 32;
			break;
		case DisplayMetrics.DENSITY_HIGH://240:
			topBarHeight = 48;
			break;
		}

		int navigationBarHeight = 0;
		Resources resources = getResources();
		// getIdentifier returns 0 when the platform has no such dimension, which leaves
		// navigationBarHeight at 0.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			navigationBarHeight = resources.getDimensionPixelSize(resourceId);
		}
		
		// Example: at 160 dpi with scaledDensity 0.75 and a 48 px navigation bar, win_h drops by
		// (32 + 48) * 0.75 = 60. The other two branches subtract only the navigation bar height.
		if (metrics.scaledDensity >= 1.1) {
			arr_buttons = arr_buttons_big;
			win_h -= navigationBarHeight;
		}else if (metrics.scaledDensity <= 0.8) {
			win_h -= (topBarHeight + navigationBarHeight) * metrics.scaledDensity;
		}else {
			win_h -= navigationBarHeight;
		}
		
		// Width and height scale separately, so the buttons stretch with the window's aspect
		// ratio. For example, a window 800 wide against a src_bg_width of 1600 gives rate_w 0.5,
		// which makes the 158-wide relay button 79 px wide.
		double rate_w = win_w / GlobalVars.src_bg_width;
		double rate_h = win_h / GlobalVars.src_bg_height;

		for (int i = 0; i < v.getChildCount(); i++) {
			if (Button.class.isInstance(v.getChildAt(i))) {
				View tmp_btn = findViewById(v.getChildAt(i).getId());
				if (tmp_btn != null) {
					int btn_id = v.getChildAt(i).getId();
					int btn_index = map_btn_idx.get(btn_id, -1);
					if (btn_index < 0) {
						continue;
					}

					double src_button_w = arr_buttons[btn_index].right;
					double src_button_h = arr_buttons[btn_index].bottom;
					double calc_button_w = rate_w * src_button_w;
					double calc_button_h = rate_h * src_button_h;
					
					Button button = (Button)tmp_btn;
					// Sizes are cut to whole pixels by these casts, while setX and setY below keep
					// fractional positions.
					int w = (int) calc_button_w;
					int h = (int) calc_button_h;
					ViewGroup.LayoutParams params = button.getLayoutParams();
					if (params == null) {
						params = new ViewGroup.LayoutParams(w, h);
					} else {
						params.width = w;
						params.height = h;
					}
					button.setLayoutParams(params);
					
					
					double left = rate_w * arr_buttons[btn_index].left;
					double top = rate_h * arr_buttons[btn_index].top;
					button.setX((float) left);
					button.setY((float) top);
					// The button keeps its size and its click handling but draws no background of
					// its own.
					button.setBackground(null);
				}
			}
		}
		
	}
	
	/**
	 * Walks the view tree from layout_id depth first. Buttons get a handler that forwards to
	 * onCmdButtonsClick, and nested ViewGroups are visited by looking them up again by their id. A
	 * view that is not a ViewGroup, including null, ends the walk at that level.
	 */
	private void setButtonsEvent(int layout_id) {
		View tmp_view = findViewById(layout_id);
		if (ViewGroup.class.isInstance(tmp_view)) {
			ViewGroup v = (ViewGroup)tmp_view;
			for (int i = 0; i < v.getChildCount(); i++) {
				if (Button.class.isInstance(v.getChildAt(i))) {
					View tmp_btn = findViewById(v.getChildAt(i).getId());
					if (tmp_btn != null) {
						tmp_btn.setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									onCmdButtonsClick(v);
								}
							}
						);
					}
				}
				else if (ViewGroup.class.isInstance(v.getChildAt(i))) {
					setButtonsEvent(v.getChildAt(i).getId());
				}
			}
		}
	}
	
	private void onCmdButtonsClick(View v) {
		int nRunCode = 0;  //relay=10, normal cmd=1
		int nKey = 1;
		String aRandParam = "";
		// The IP is read once per click, so a new value in GlobalVars takes effect on the next
		// press.
		String box_ip = GlobalVars.ip1; 
		int sw0 = 1;
		
		// Without an IP only the home button works; any other button shows a short toast and
		// nothing is sent.
		if ((null == box_ip) || box_ip.equals("")) {
			if (v.getId() == R.id.btn_main_gohome) {
				jcGoHome();
			}
			else {
				Toast.makeText(v.getContext(),
							"請先設定 IP",
							Toast.LENGTH_SHORT).show();
			}
			return;
		}

		switch (v.getId()) {
			case R.id.btn_main_relay_on:
	        	nRunCode = 10;
	        	// sw0 starts at 1, so relay_on sends 0 and relay_off keeps 1.
	        	sw0 = 1 - sw0;
	        	break;
			case R.id.btn_main_relay_off:
	        	nRunCode = 10;
	        	sw0 += 0;
	        	break;
			case R.id.btn_main_poweron:
		        nRunCode = 1;
		        nKey = 1;
			    break;
			case R.id.btn_main_poweroff:
			    nRunCode = 1;
			    nKey = 1;
			    break;
			case R.id.btn_main_num1:
			    nRunCode = 1;
			    nKey = 11;
			    break;
			case R.id.btn_main_num2:
			    nRunCode = 1;
			    nKey = 12;
			    break;
			case R.id.btn_main_num3:
			    nRunCode = 1;
			    nKey = 13;
			    break;
			case R.id.btn_main_num4:
			    nRunCode = 1;
			    nKey = 14;
			    break;
			case R.id.btn_main_num5:
			    nRunCode = 1;
			    nKey = 15;
			    break;
			case R.id.btn_main_num6:
			    nRunCode = 1;
			    nKey = 16;
			    break;
			case R.id.btn_main_num7:
			    nRunCode = 1;
			    nKey = 17;
			    break;
			case R.id.btn_main_num8:
			    nRunCode = 1;
			    nKey = 18;
			    break;
			case R.id.btn_main_num9:
			    nRunCode = 1;
			    nKey = 19;
			    break;
			case R.id.btn_main_menu:
			    nRunCode = 1;
			    nKey = 6;
			    break;
			case R.id.btn_main_num0:
			    nRunCode = 1;
			    nKey = 10;
			    break;
			case R.id.btn_main_src:
			    nRunCode = 1;
			    nKey = 21;
			    break;
			case R.id.btn_main_num100:
			    nRunCode = 1;
			    nKey = 20;
			    break;
			case R.id.btn_main_volup:
			    nRunCode = 1;
			    nKey = 4;
			    break;
			case R.id.btn_main_voldown:
			    nRunCode = 1;
			    nKey = 5;
			    break;
			case R.id.btn_main_chup:
			    nRunCode = 1;
			    nKey = 2;
			    break;
			case R.id.btn_main_chdown:
			    nRunCode = 1;
			    nKey = 3;
			    break;
			case R.id.btn_main_up:
			    nRunCode = 1;
			    nKey = 22;
			    break;
			case R.id.btn_main_down:
			    nRunCode = 1;
			    nKey = 23;
			    break;
			case R.id.btn_main_left:
			    nRunCode = 1;
			    nKey = 24;
			    break;
			case R.id.btn_main_right:
			    nRunCode = 1;
			    nKey = 25;
			    break;
			case R.id.btn_main_enter:
			    nRunCode = 1;
			    nKey = 26;
			    break;
			// Home leaves nRunCode at 0, so no request follows.
			case R.id.btn_main_gohome:
				jcGoHome();
				break;
			default:
			    break;
		}
    	
        String url;
        if (nRunCode > 0) {
        	if (1 == nRunCode) {
        		String cmd = String.format(Locale.US, "56000B00%02d%02d", 0, nKey - 1);
				url = String.format(Locale.US,
									"http://%s/secret/?ur0=%s" + aRandParam,
									box_ip,
									cmd);
	
	            // Each press starts its own thread running jcRunnable with the URL, so the click
	            // handler returns at once.
	            Runnable r = new jcRunnable(url);
	            new Thread(r).start();
        	}
        	else if (10 == nRunCode) {
    			jcSetRelay(box_ip, sw0);
        	}
        }
	}

	private void jcGoHome() {
 		GlobalVars.jcGoBack(this);
	}
	
	private void jcSetRelay(
		String box_ip,
		int sw0
		)
	{
		// The address arrives as a parameter and is checked again here; if it is null or empty,
		// nothing is sent.
		if ((null != box_ip) && !box_ip.equals("")) {
			String aRandParam = "";
			String cmd = Integer.toString(sw0);
			String url = String.format("http://%s/secret/?sw0=%s" + aRandParam, box_ip, cmd);
	
            Runnable r = new jcRunnable(url);
            new Thread(r).start();
		}
	}
	
}
