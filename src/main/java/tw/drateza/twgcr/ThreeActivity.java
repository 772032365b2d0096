/*
 * Shows a title-less panel of buttons over a background image, scales each mapped button to the
 * window at every resume, and sends clicks as HTTP GET requests, each started on a new thread.
 * Keypad buttons send a formatted command to GlobalVars.ip3. The three screen buttons send a
 * numbered command to GlobalVars.ip5, and up and down also carry GlobalVars.ip5_seconds. Two
 * action buttons send to both addresses, and on later requests they set jcRunnable's nSleepMS
 * field. onCreate must run first: it records the context, reloads stored settings through
 * GlobalVars and attaches one click handler to each Button directly under the layout.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.util.Locale;

public class ThreeActivity extends Activity {
	@Override
	public void  onCreate(Bundle savedInstanceState) {
	    // requestWindowFeature has to be called before setContentView, or Android throws when the
	    // content is already installed.
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 		//no title bar 
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_three);
			// The shared context is set before refreshDataFromSP runs, so GlobalVars holds this
			// activity during the refresh.
			GlobalVars.aContext = ThreeActivity.this;

			GlobalVars.refreshDataFromSP();
		} catch (Exception ex) {
			// Any failure in inflation or in the refresh is shown as an alert whose OK button only
			// dismisses it; listener wiring below still runs.
			new AlertDialog.Builder(this)
				.setTitle("Exception")
				.setMessage(ex.getMessage())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) { 
				        // continue...
				    }
				 })
				 .setIcon(android.R.drawable.ic_dialog_alert).show();
		}
		
		// Listeners are attached once here; sizing is left to onResume, which runs after onCreate
		// and again on every return.
		this.setButtonsEvent(R.id.layout_three);
	}
    // run here when children activity is finished ( and from onRestoreInstanceState )
	@Override
	public void onResume() {
		super.onResume();
		
        ViewGroup layout2 = (ViewGroup) this.findViewById(R.id.layout_three);           
        // There are 25 rows in source-image pixels, indexed the same as map_btn_idx. left and top
        // give the position, while right and bottom are read below as width and height.
        Rect[] arr_buttons = {
        		new Rect(52, 532, 139, 139), // 0: btn_poweron
        		new Rect(309, 532, 139, 139), // 1: btn_poweroff
        		new Rect(536, 85, 128, 128), // 2: btn_menu
        		new Rect(550, 306, 130, 130), // 3: btn_enter
        		new Rect(830, 306, 130, 130), // 4: btn_exit
        		new Rect(689, 115, 136, 105), // 5: btn_up
        		new Rect(689, 264, 136, 100), // 6: btn_down
        		new Rect(640, 192, 83, 130), // 7: btn_left
        		new Rect(803, 192, 83, 130), // 8: btn_right
        		new Rect(566, 488, 125, 130), // 9: btn_src_av
        		new Rect(566, 632, 125, 130), // 10: btn_src_avs
        		new Rect(695, 488, 125, 130), // 11: btn_src_autoadj
        		new Rect(818, 488, 125, 130), // 12: btn_src_pc1
        		new Rect(818, 632, 125, 130), // 13: btn_src_pc2
        		new Rect(569, 798, 110, 110), // 14: btn_magnift_up
        		new Rect(569, 900, 110, 112), // 15: btn_magnift_down
        		new Rect(708, 793, 110, 115), // 16: btn_picmute
        		new Rect(833, 800, 110, 110), // 17: btn_pageup
        		new Rect(833, 900, 110, 112), // 18: btn_pagedown
        		new Rect(1288, 138, 140, 184), // 19: btn_screen_up
        		new Rect(1157, 138, 140, 184), // 20: btn_screen_down
        		new Rect(1187, 298, 210, 130), // 21: btn_screen_stop
        		new Rect(1103, 552, 125, 135), // 22: btn_act1
        		new Rect(1098, 733, 125, 135), // 23: btn_act2
        		new Rect(1400, 890, 178, 175), // 24: btn_gohome
        		};
        
        
        // This table is used when scaledDensity is at least 1.1; its rows follow the same index
        // order as the one above.
        Rect[] arr_buttons_big = {
        		new Rect(57, 560, 120, 120), // 0: btn_poweron
        		new Rect(313, 560, 120, 120), // 1: btn_poweroff
        		new Rect(546, 104, 110, 115), // 2: btn_menu
        		new Rect(550, 332, 130, 130), // 3: btn_enter
        		new Rect(830, 341, 130, 130), // 4: btn_exit
        		new Rect(689, 150, 136, 70), // 5: btn_up
        		new Rect(689, 310, 136, 70), // 6: btn_down
        		new Rect(645, 207, 68, 120), // 7: btn_left
        		new Rect(808, 207, 68, 120), // 8: btn_right
        		new Rect(570, 518, 110, 110), // 9: btn_src_av
        		new Rect(570, 657, 110, 110), // 10: btn_src_avs
        		new Rect(700, 518, 110, 110), // 11: btn_src_autoadj
        		new Rect(828, 518, 105, 110), // 12: btn_src_pc1
        		new Rect(828, 657, 105, 110), // 13: btn_src_pc2
        		new Rect(569, 831, 100, 105), // 14: btn_magnift_up
        		new Rect(569, 945, 100, 100), // 15: btn_magnift_down
        		new Rect(718, 831, 100, 105), // 16: btn_picmute
        		new Rect(838, 831, 100, 105), // 17: btn_pageup
        		new Rect(838, 945, 100, 100), // 18: btn_pagedown
        		new Rect(1298, 152, 130, 176), // 19: btn_screen_up
        		new Rect(1157, 152, 130, 176), // 20: btn_screen_down
        		new Rect(1187, 319, 210, 112), // 21: btn_screen_stop
        		new Rect(1108, 582, 115, 115), // 22: btn_act1
        		new Rect(1108, 770, 115, 115), // 23: btn_act2
        		new Rect(1415, 935, 170, 160), // 24: btn_gohome
        		};        

        // Each id maps to its table row; any Button not listed keeps its layout-file size and
        // position.
        SparseIntArray map_btn_idx = new SparseIntArray();
        map_btn_idx.put(R.id.btn_three_poweron, 0);
        map_btn_idx.put(R.id.btn_three_poweroff, 1);
        map_btn_idx.put(R.id.btn_three_menu, 2);
        map_btn_idx.put(R.id.btn_three_enter, 3);
        map_btn_idx.put(R.id.btn_three_exit, 4);
        map_btn_idx.put(R.id.btn_three_up, 5);
        map_btn_idx.put(R.id.btn_three_down, 6);
        map_btn_idx.put(R.id.btn_three_left, 7);
        map_btn_idx.put(R.id.btn_three_right, 8);
        map_btn_idx.put(R.id.btn_three_src_av, 9);
        map_btn_idx.put(R.id.btn_three_src_avs, 10);
        map_btn_idx.put(R.id.btn_three_src_autoadj, 11);
        map_btn_idx.put(R.id.btn_three_src_pc1, 12);
        map_btn_idx.put(R.id.btn_three_src_pc2, 13);
        map_btn_idx.put(R.id.btn_three_magnift_up, 14);
        map_btn_idx.put(R.id.btn_three_magnift_down, 15);
        map_btn_idx.put(R.id.btn_three_picmute, 16);
        map_btn_idx.put(R.id.btn_three_pageup, 17);
        map_btn_idx.put(R.id.btn_three_pagedown, 18);
        map_btn_idx.put(R.id.btn_three_screen_up, 19);
        map_btn_idx.put(R.id.btn_three_screen_down, 20);
        map_btn_idx.put(R.id.btn_three_screen_stop, 21);
        map_btn_idx.put(R.id.btn_three_act1, 22);
        map_btn_idx.put(R.id.btn_three_act2, 23);
        map_btn_idx.put(R.id.btn_three_gohome, 24);
        
        ///////////////////////////////////////////////////////////////////////////
        int topBarHeight = 0;

        // adjust layout settings
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        double win_w = size.x;
        double win_h = size.y;
        
        // 計算 screen 顯示尺寸
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics); /* "display" returned by getDefaultDisplay() */
        // Only low, medium and high densities give a nonzero top bar height; it is used only when
        // scaledDensity is at most 0.8.
        switch(metrics.densityDpi) 
        { 
	        case DisplayMetrics.DENSITY_LOW:
	        	topBarHeight = 24;
	        	break; 
	        case DisplayMetrics.DENSITY_MEDIUM:
	        	topBarHeight = 32;
	        	break; 
	        case DisplayMetrics.DENSITY_HIGH:
	        	topBarHeight = 48;
	        	break; 
        } 	
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId);
        }

        // When scaledDensity is 1.1 or more, only the table changes and win_h stays as measured.
        // When it is at most 0.8, win_h grows; for example, low density (24) at 0.75 adds 18 px.
        // Between those values the window size is used unchanged.
        if (metrics.scaledDensity >= 1.1) {
	    	arr_buttons = arr_buttons_big;
        } else if (metrics.scaledDensity <= 0.8) {
	    	win_h = win_h + (  topBarHeight * metrics.scaledDensity );
        }
        
        // Example: a window 1140 px tall with src_bg_height 1140 gives rate_h 1.0, so a row's top
        // and height are used as they stand.
        double rate_w = win_w / GlobalVars.src_bg_width;		// 底圖素材是以 1600*1140 為基準
        double rate_h = win_h / GlobalVars.src_bg_height;
        ///////////////////////////////////////////////////////////////////////////
        for (int i = 0; i < layout2.getChildCount(); i++) { 
        	View tmp_v0 = layout2.getChildAt(i);
    		if (Button.class.isInstance(tmp_v0)) {
                final View tmp_btn = this.findViewById(tmp_v0.getId());
                if (tmp_btn == null) {
                	continue;
                }
                
                int btn_id = tmp_v0.getId();
                // The default of -1 identifies a Button with no row, and the loop skips it.
                int btn_index = map_btn_idx.get(btn_id, -1);
                if (btn_index < 0) {
                	continue;
                }
                
                // 原始座標, 依圖檔看座標
                double src_button_w = arr_buttons[btn_index].right;
                double src_button_h = arr_buttons[btn_index].bottom;
                 
                double calc_button_w = rate_w * src_button_w;
                double calc_button_h = rate_h * src_button_h;

                Button tmp_btn2 = (Button)tmp_btn;
                // The int casts truncate, so scaled sizes round down.
                int w = (int)calc_button_w, h = (int)calc_button_h;
            	ViewGroup.LayoutParams params = tmp_btn2.getLayoutParams();
				// If the button has no layout params, new ones are created with the scaled size.
				if (params == null) {
	            	params = new ViewGroup.LayoutParams(w, h);
            	} else {
            		params.width = w;
            		params.height = h;
            	}    			
				tmp_btn2.setLayoutParams(params);

                double left = rate_w * arr_buttons[btn_index].left;
                double top = rate_h * arr_buttons[btn_index].top;
                // The position is relative to the parent and is scaled by the same factors as the
                // size.
                tmp_btn2.setX((float) left);
                tmp_btn2.setY((float) top);

                // 設定透明背景圖
                tmp_btn2.setBackground(null);
    		}
    	} // end of for (int i = 0; i < layout2.getChildCount(); i++)
	}
	
    /**
     * Attaches the shared click handler to each Button that is a direct child of the layout.
     * Unlike a recursive walk, Buttons inside nested groups get no listener here.
     */
    private  void  setButtonsEvent(int layout_id) {
        ViewGroup layout2 = (ViewGroup) findViewById(layout_id);           
        for(int i = 0; i < layout2.getChildCount(); i++){ 
        	View tmp_v0 = layout2.getChildAt(i);
    		if (Button.class.isInstance(tmp_v0)) {
                final View tmp_btn = this.findViewById(tmp_v0.getId());
                if (tmp_btn != null) {
                	tmp_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                        	onCmdButtonsClick(v);
                		}
            		}); // end of setOnClickListener()
        		}
    		}
    	} // end of for (int i = 0; i < layout2.getChildCount(); i++)
		
	}    
  
    
    /**
     * Shows msg as a short toast, falling back to a generic prompt to set the IP when msg is null.
     * Every caller here passes a non-empty message.
     */
    private void jcShowWarningMsg(View v, final String msg) {
    	if (msg != null && "" != msg) {
        	Toast.makeText(v.getContext(), msg, Toast.LENGTH_SHORT).show();
    	} else {
        	Toast.makeText(v.getContext(), "請先設定 IP", Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * The switch first picks a run code. Code 1 is a keypad command to the projector address, code
     * 2 is a screen command whose URL is built in the switch, and code 3 is a combined action.
     * gohome leaves the code at 0. The dispatch below then checks the addresses it needs and shows
     * a toast naming the missing one.
     */
    private void  onCmdButtonsClick(View v) {
        int nRunCode = 0;
        String cmd, url = "";
        
        int nGroup = 1, nKey = 1, nActNum = 0;
        Boolean bDoubleSend = false;
        
    	String aRandParam = "";
    	
    	// The duration is read once per click and sent as TR in the screen up and down URLs.
    	int seconds = GlobalVars.ip5_seconds;
    	
        String box_ip = GlobalVars.ip3;	// 投影機
		String box2_ip = GlobalVars.ip5; // 布幕
		
        switch (v.getId()) {
	        case R.id.btn_three_poweron: 	// PowerOn
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 1;
	        	break;
	        	
	        case R.id.btn_three_poweroff: // Poweroff
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 2;	        	
	        	// Power off sets bDoubleSend, so the same URL is started a second time, with
	        	// nSleepMS set to 1000.
	        	bDoubleSend = true;
	        	break;
	        	
	        case R.id.btn_three_src_pc1: // 電腦1
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 10;
	        	break;
	        	
	        case R.id.btn_three_src_pc2: // 電腦2
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 11;
	        	break;
	        	
	        case R.id.btn_three_src_av: // AV
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 12;
	        	break;
	        	
	        case R.id.btn_three_src_avs: // S-Video
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 14;
	        	break;
	        	
	        case R.id.btn_three_src_autoadj: // 自動調整
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 13;
	        	break;

	        case R.id.btn_three_menu: // 		Menu
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 3;
	        	break;
	        	
	        case R.id.btn_three_enter: // 		Enter
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 8;
	        	break;
	        	
	        case R.id.btn_three_exit: // 		Exit
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 9;
	        	break;
	        	
	        case R.id.btn_three_up: // 		Up
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 4;
	        	break;
	        	
	        case R.id.btn_three_down: // 		Down
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 5;
	        	break;
	        	
	        case R.id.btn_three_left: // 		Left
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 6;	        	
	        	break;
	        	
	        case R.id.btn_three_right: // 		Right
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 7;	        	
	        	break;			
	        	
	        case R.id.btn_three_magnift_up: // 		+
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 16;	        	
	        	break;
	        	
	        case R.id.btn_three_magnift_down: // 		-
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 17;	        	
	        	break;
	        	
	        case R.id.btn_three_picmute:
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 15;	        	
	        	break;
	        	
	        case R.id.btn_three_pageup:
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 18;	        	
	        	break;
	        	
	        case R.id.btn_three_pagedown:
	        	nRunCode = 1;
	        	nGroup = 2;
	        	nKey = 19;	        	
	        	break;
	        	
	        // 投影布幕
	        case R.id.btn_three_screen_up:
	        	nRunCode = 2;
	        	cmd = "1";
	        	// aRandParam stays empty in this method, so this URL ends after TR. It is built
	        	// before any address check but is sent only if box2_ip is non-empty.
	        	url = String.format("http://%s/secret/?ur2=%s&TR=%d" + aRandParam, box2_ip, cmd, seconds);
	        	break;
	        	
	        case R.id.btn_three_screen_down:
	        	nRunCode = 2;
	        	cmd = "0";
	        	url = String.format("http://%s/secret/?ur2=%s&TR=%d" + aRandParam, box2_ip, cmd, seconds);
	        	break;
	        	
	        case R.id.btn_three_screen_stop: // 		停止
	        	nRunCode = 2;
	        	cmd = "2";
	        	// Stop sends cmd 2 without a TR value.
	        	url = String.format("http://%s/secret/?ur2=%s" + aRandParam, box2_ip, cmd);
	        	break;
	        	
	        // 	執行(按一下)
	        case R.id.btn_three_act1: // 				執行1
	        	nRunCode = 3;
	        	nActNum =1;
	        	
	        	break;
	        	
	        case R.id.btn_three_act2: // 	執行2
	        	nRunCode = 3;
	        	nActNum = 2;
	        	bDoubleSend = true;
		    	
		    	break;	        	
	        	
			case R.id.btn_three_gohome:
	        	this.jcGoHome();
	        	break;	        	
    	}
    	
        if (nRunCode > 0) {
        	if (1 == nRunCode) {
            	if (box_ip != null && !box_ip.equals("")) {
		        	// Example: power on has nGroup 2 and nKey 1, so the digits are 01 and 00,
		        	// which gives 56000B000100.
		        	cmd = String.format(Locale.US, "56000B00%02d%02d", nGroup-1, nKey-1);
	        		url = String.format(Locale.US, "http://%s/secret/?ur0=%s" + aRandParam, box_ip, cmd);
		        	jcRunnable r = new jcRunnable(url);
		        	new Thread(r).start();
		        	
		        	if (bDoubleSend) {
			        	r = new jcRunnable(url);
			        	// The repeat uses a new jcRunnable with nSleepMS 1000 and its own thread;
			        	// both threads are started immediately.
			        	r.nSleepMS = 1000;
			        	new Thread(r).start();
		        	}
            	} else {
            		this.jcShowWarningMsg(v, "請先設定投影機 IP");
            	}
        	} else if (2 == nRunCode) {
        		/////////////////////////////////////////////////////////////////////////////////////////////////////
        		if (box2_ip != null && !box2_ip.equals("")) {
        			Runnable r = new jcRunnable(url);
        			new Thread(r).start();
        		} else {
            		this.jcShowWarningMsg(v, "請先設定布幕IP");
        		}
        	} else if (3 == nRunCode) {
        		/////////////////////////////////////////////////////////////////////////////////////////////////////
        		if (box_ip != null && !box_ip.equals("")) {
            		if (box2_ip != null && !box2_ip.equals("")) {
            			// Action 1 sends screen cmd 0 with TR at once, then the projector string
            			// 56000B000100, which is the same one the poweron button produces, with
            			// nSleepMS 1000.
            			if (1 == nActNum) {
			        		cmd = "0";
			        		url = String.format("http://%s/secret/?ur2=%s&TR=%d" + aRandParam, box2_ip, cmd, seconds);
			        	
							jcRunnable r = new jcRunnable(url);
							new Thread(r).start();
							
						    cmd = String.format(Locale.US, "56000B00%02d%02d", 1, 0);
	            			url = String.format(Locale.US, "http://%s/secret/?ur0=%s" + aRandParam, box_ip, cmd);
							
				        	r = new jcRunnable(url);
				        	r.nSleepMS = 1000;
				        	new Thread(r).start();
				        	
            			} else if (2 == nActNum) {
						    // Action 2 sends 56000B000101, which is the same string as poweroff.
						    // Because bDoubleSend is set, that string is sent a second time with
						    // nSleepMS 3000, then screen cmd 1 with TR follows with nSleepMS 5000.
						    // All three threads start together.
						    cmd = String.format(Locale.US, "56000B00%02d%02d", 1, 1);
	            			url = String.format(Locale.US, "http://%s/secret/?ur0=%s" + aRandParam, box_ip, cmd);
							
							jcRunnable r = new jcRunnable(url);
							new Thread(r).start();
							
				        	if (bDoubleSend) {
								r = new jcRunnable(url);
					        	r.nSleepMS = 3000;
					        	new Thread(r).start();
				        	}
							
			        		cmd = "1";
			        		url = String.format("http://%s/secret/?ur2=%s&TR=%d" + aRandParam, box2_ip, cmd, seconds);
							r = new jcRunnable(url);
				        	r.nSleepMS = 5000;
				        	new Thread(r).start();
            			}
            		} else {
    	        		this.jcShowWarningMsg(v, "請先設定布幕IP");
                	}
            	} else {
            		this.jcShowWarningMsg(v, "請先設定投影機IP");
            	}
        	}
        }
    }
    
    private void jcGoHome() {
    	// Returns through GlobalVars.jcGoBack, which is passed this activity.
    	GlobalVars.jcGoBack(ThreeActivity.this);
	}
        
}
