/*
 * Shows a remote-control screen whose buttons send commands over HTTP to the address held in
 * GlobalVars.ip7. onCreate loads the layout and saved settings, then attaches onCmdButtonsClick to
 * every Button in the layout tree. onResume resizes and moves each known button by scaling a fixed
 * design box to the current window. A click either leaves through GlobalVars.jcGoBack or builds a
 * command URL and hands it to a jcRunnable started on a new thread. Touches on the screen are also
 * forwarded to GlobalVars.onTouchEvent.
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

public class AudioActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_audio);
			// An exception from inflating the layout or reloading settings is caught and shown in
			// an alert, so onCreate still goes on to wire the buttons.
			GlobalVars.aContext = this;
			GlobalVars.refreshDataFromSP();
		} catch (Exception ex) {
		    new AlertDialog.Builder(this)
		    .setTitle("Exception")
		    .setMessage(ex.getMessage())
		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        // The OK button only closes the dialog.
		        public void onClick(DialogInterface dialog, int which) { 
		        }
		     })
		    .setIcon(android.R.drawable.ic_dialog_alert)
		     .show();
		}

    	// This still runs after a caught exception; setButtonsEvent returns at once if the id does
    	// not resolve to a ViewGroup.
    	setButtonsEvent(R.id.layout_audio);
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) 
    {
		// The activity is recorded in GlobalVars before the event is forwarded, and the default
		// Activity handling still supplies the return value.
		GlobalVars.aActivity  = this;
    	GlobalVars.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    
    /**
     * Buttons are placed again on every resume, so a change in window size since the last visit is
     * picked up.
     */
    public void onResume() {
        super.onResume();

        ViewGroup layout = (ViewGroup) findViewById(R.id.layout_audio);
        int i;

        // Each Rect holds a button's left, top, width and height in design pixels, in that order.
        // The loop reads right as the width and bottom as the height, not as edges, and scales all
        // four by the window size over GlobalVars.src_bg_width and src_bg_height.
        Rect[] arr_buttons = {
        	new Rect(373, 512, 121, 295), // btn_audio_pon
        	new Rect(91, 522, 121, 295), // btn_audio_poff
        	new Rect(182, 413, 217, 180), // btn_audio_up
        	new Rect(182, 724, 217, 180), // btn_audio_down
        	new Rect(1078, 484, 130, 150), // btn_audio_act1
        	new Rect(1216, 484, 130, 150),  // btn_audio_act2
        	new Rect(1360, 484, 130, 150),  // btn_audio_act3        		
        	new Rect(1073, 652, 135, 155), // btn_audio_av1
        	new Rect(1209, 652, 140, 155),  // btn_audio_av2
        	new Rect(1358, 652, 135, 155),  // btn_audio_av3
            new Rect(1390, 1028, 162, 206) // btn_audio_gohome
        };
        
        // These alternate boxes are used when scaledDensity is 1.1 or more. They follow the same
        // index order as arr_buttons.
        Rect[] arr_buttons_big = {
        	new Rect(373, 502, 121, 265), // btn_audio_pon
        	new Rect(91, 502, 126, 265), // btn_audio_poff
        	new Rect(182, 413, 217, 150), // btn_audio_up
        	new Rect(182, 720, 217, 130), // btn_audio_down
        	new Rect(1083, 462, 115, 123), // btn_audio_act1
        	new Rect(1226, 462, 115, 123),  // btn_audio_act2
        	new Rect(1370, 462, 115, 123),  // btn_audio_act3        		
        	new Rect(1083, 632, 115, 128), // btn_audio_av1
        	new Rect(1219, 632, 115, 128),  // btn_audio_av2
        	new Rect(1368, 632, 115, 128),  // btn_audio_av3
            new Rect(1394, 1000, 155, 155) // btn_audio_gohome
        };
        
        // map the list index of every real buttons to the arr_buttons
        SparseIntArray map_btn_idx = new SparseIntArray();
        // Each value must equal the position of that button's box in both rect arrays. An id left
        // out of this map gets -1 below and stays where the layout put it.
        map_btn_idx.put(R.id.btn_audio_pon, 0);
        map_btn_idx.put(R.id.btn_audio_poff, 1);
        map_btn_idx.put(R.id.btn_audio_up, 2);
        map_btn_idx.put(R.id.btn_audio_down, 3);
        map_btn_idx.put(R.id.btn_audio_act1, 4);
        map_btn_idx.put(R.id.btn_audio_act2, 5);
        map_btn_idx.put(R.id.btn_audio_act3, 6);        
        map_btn_idx.put(R.id.btn_audio_av1, 7);
        map_btn_idx.put(R.id.btn_audio_av2, 8);
        map_btn_idx.put(R.id.btn_audio_av3, 9);
        map_btn_idx.put(R.id.btn_audio_gohome, 10);        
        
        double win_w = 0;
        double win_h = 0;
        
        //Get a reference to WindowManager
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        win_w = size.x;
        win_h = size.y;
        
        int topBarHeight = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Only medium, low and high densities set a top bar height. Any other density leaves it at
        // 0.
        switch (metrics.densityDpi) {
        case DisplayMetrics.DENSITY_MEDIUM:
        	topBarHeight = 32;
        	break;
        case DisplayMetrics.DENSITY_LOW:
        	topBarHeight = 24;
        	break;
        case DisplayMetrics.DENSITY_HIGH:
        	topBarHeight = 48;
        	break;
        }
        
        int navigationBarHeight = 0;
        Resources resources = getResources();
        // The platform's navigation bar height is looked up by resource name. If it is absent,
        // resourceId is 0 and the height stays 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        
        // There are three cases by scaledDensity. At 1.1 or more the big boxes are used and the
        // navigation bar is subtracted. At 0.8 or less the top bar plus navigation bar, times
        // scaledDensity, is subtracted. In between only the navigation bar is subtracted. Example:
        // at 0.75 with a 24 px top bar and no navigation bar, win_h drops by 18.
        if (metrics.scaledDensity >= 1.1) {
        	arr_buttons = arr_buttons_big;
        	win_h = win_h - navigationBarHeight;
        }
        else if (metrics.scaledDensity <= 0.8) {
        	win_h = win_h - (topBarHeight+navigationBarHeight) * metrics.scaledDensity;
        }
        else {
        	win_h = win_h - navigationBarHeight;
        }
        
        // These are scale factors from design space to the screen: a window twice as wide as
        // src_bg_width gives rate_w 2.0.
        double rate_w = win_w/GlobalVars.src_bg_width;
        double rate_h = win_h/GlobalVars.src_bg_height;        

        // Only direct children of the layout are placed; buttons inside nested groups are not
        // moved.
        for(i=0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (Button.class.isInstance(child)) {
                View tmp_btn = findViewById(child.getId());
                if (tmp_btn != null) {
                	int btn_id = child.getId();
                	// The default of -1 marks a Button that has no design box.
                	int btn_index = map_btn_idx.get(btn_id, -1);
                	
                	if ((btn_index >= 0)) {
                		//do real postion here
                		double src_button_w = arr_buttons[btn_index].right;
                		double src_button_h = arr_buttons[btn_index].bottom;
                		// Worked example: with both rates at 0.5, btn_audio_pon's box 373, 512,
                		// 121, 295 from arr_buttons becomes 60 by 147 pixels after the int casts,
                		// placed at 186.5, 256.
                		double calc_button_w = rate_w * src_button_w;
                		double calc_button_h = rate_h * src_button_h;
                
                		Button tmp_button = (Button) tmp_btn;
                		ViewGroup.LayoutParams params = tmp_button.getLayoutParams(); // 取得 layout參數
                		// Missing params are created fresh. Otherwise only width and height change
                		// on the existing object, which keeps its type. setLayoutParams is still
                		// called so the new size takes effect.
                		if (params == null) {
                		    params = new ViewGroup.LayoutParams((int)(calc_button_w), (int)(calc_button_h)); //設定 寬(width)與高(height)
                		}
                		else {
                    	    params.width = (int)calc_button_w;
                    	    params.height = (int)calc_button_h;                			
                		}
                		tmp_button.setLayoutParams(params); // 指定給該按鈕
                		
                		double left = rate_w * arr_buttons[btn_index].left;                		
                		double top = rate_h * arr_buttons[btn_index].top;
                		// setX and setY move the view to these pixel coordinates inside its
                		// parent, whatever position the layout itself gave it.
                		tmp_button.setX((float) left);
                		tmp_button.setY((float) top);
                		
                		// The button's background is cleared, but the button still takes clicks.
                		tmp_button.setBackground(null);
                	}
                }
            }
        }                
    }

	/**
	 * Walks the layout tree recursively, giving every Button the same click handler and descending
	 * into nested ViewGroups by their ids. A nested group with no id passes View.NO_ID, which
	 * finds no view and is skipped by the ViewGroup check.
	 */
	private void setButtonsEvent(int layout_id) {
		
		ViewGroup layout;
		View tmp_view = findViewById(layout_id);
		if (ViewGroup.class.isInstance(tmp_view))
			layout = (ViewGroup) findViewById(layout_id);
		else
			return;
		
        int i;
		for(i=0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (Button.class.isInstance(child)) {
                // The lookup by id returns the first view in the window with that id, which is the
                // child itself unless ids repeat.
                View tmp_btn = findViewById(child.getId());
                if (tmp_btn != null) {
        			tmp_btn.setOnClickListener(new View.OnClickListener() {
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
	
	/**
	 * Maps the clicked button to a group and key and sends them as one command; the home button
	 * navigates instead. Every command button sets nRunCode to 1 and nGroup to 2, and any unknown
	 * id leaves nRunCode at 0, so nothing is sent.
	 */
	private void onCmdButtonsClick(View v) {

		int nRunCode = 0;
		final String url_format = "http://%s/secret/?ur0=%s";
		String url = "";

		int nGroup = 1;
		int nKey = 1;

		String aRandParam = "";
		
		String box_ip = GlobalVars.ip7;
		// With no IP saved, only the home button still works; every other button shows a toast and
		// returns.
		if ((box_ip == null) || (box_ip.equals(""))) {
			if (R.id.btn_audio_gohome==v.getId()) {
				jcGoHome();
				return;
			}
			Toast.makeText(v.getContext(), "請先設定 IP", Toast.LENGTH_SHORT).show();
			return;
		}

		switch (v.getId()) {

		case R.id.btn_audio_up:
		    nRunCode = 1;
		    nGroup = 2;
		    nKey = 26;
		    break;

		case R.id.btn_audio_down:
		    nRunCode = 1;
		    nGroup = 2;
		    nKey = 27;
		    break;

		case R.id.btn_audio_pon:
			nRunCode = 1;
		    nGroup = 2;
			nKey = 24;
			break;

		case R.id.btn_audio_poff:
			nRunCode = 1;
		    nGroup = 2;
			nKey = 25;
			break;

		case R.id.btn_audio_av1:
			nRunCode = 1;
		    nGroup = 2;
			nKey = 28;
			break;

		case R.id.btn_audio_av2:
			nRunCode = 1;
		    nGroup = 2;
			nKey = 29;
			break;
			
		case R.id.btn_audio_av3:
			nRunCode = 1;
		    nGroup = 2;
			nKey = 30;
			break;
			
		case R.id.btn_audio_gohome:
			jcGoHome();
			break;
			
		default:
			break;
		}

		if (nRunCode > 0) {
			if (1==nRunCode) {
				// Group and key are sent zero-based as two-digit decimals. Example: btn_audio_up,
				// with group 2 and key 26, gives 56000B000125.
				String cmd = String.format(Locale.US, "56000B00%02d%02d", nGroup-1, nKey-1);
				// aRandParam is empty here, so only the IP and the command fill the format.
				// jcRunnable runs on its own thread, off the UI thread.
				url = String.format(Locale.US, url_format+aRandParam, box_ip, cmd);
				Runnable r = new jcRunnable(url);
				new Thread(r).start();
			}
		}

		
	}
	
	private void jcGoHome() {
		GlobalVars.jcGoBack(this);
	}

}
