/*
 * Shows a title-less panel of buttons laid over a background image and turns button clicks into
 * HTTP GET requests to the address in GlobalVars.ip2. At every resume, each mapped button is
 * resized and moved from fixed source-image coordinates to the current window size. onCreate must
 * run first: it records this activity in GlobalVars, reloads stored settings through
 * GlobalVars.refreshDataFromSP and attaches one click handler to each Button in the layout tree.
 * Every request is started on its own new thread. When no address is set, only the gohome button
 * still works; the others show a toast.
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
import java.util.Random;

public class SecondActivity extends Activity {
	@Override
	public void  onCreate(Bundle savedInstanceState) {
	    // requestWindowFeature has to be called before setContentView, or Android throws when the
	    // content is already installed.
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 		//no title bar 
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_second);
			// The shared context is assigned before refreshDataFromSP runs, so GlobalVars holds
			// this activity during the refresh.
			GlobalVars.aContext = SecondActivity.this;

			GlobalVars.refreshDataFromSP();
		} catch (Exception ex) {
			// A failure in inflation or in the refresh only produces an alert whose OK button
			// dismisses it; execution still goes on to wire the buttons.
			new AlertDialog.Builder(this)
				.setTitle("Exception")
				.setMessage(ex.getMessage())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) { 
				        // continue...
				    }
				 })
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
		}
		
		// Click listeners are attached once here; sizing is left to onResume, which runs after
		// onCreate and again on every return to this screen.
		this.setButtonsEvent(R.id.layout_second);
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// GlobalVars.aActivity is refreshed on every touch before GlobalVars handles the event,
    	// and the superclass result is returned unchanged.
    	GlobalVars.aActivity = this; 
    	GlobalVars.onTouchEvent(event);
    	
        return super.onTouchEvent(event);
    }	

    // run here when children activity is finished ( and from onRestoreInstanceState )
	@Override
	public void onResume() {
		super.onResume();
		
        ViewGroup layout2 = (ViewGroup) this.findViewById(R.id.layout_second);           
        // Each Rect describes one button in source-image pixels: left and top are its position,
        // while right and bottom are read below as width and height, not as edges.
        Rect[] arr_buttons = {
        		new Rect(949, 540, 181, 105), // 0: btn_pon
        		new Rect(949, 640, 181, 105), // 1: btn_poff
        		new Rect(921, 390, 243, 170), // 2: btn_up
        		new Rect(921, 720, 243, 180), // 3: btn_down
        		new Rect(1130, 480, 135, 310), // 4: btn_wing_dir
        		new Rect(817, 480, 135, 310), // 5: btn_wing_power
        		new Rect(1355, 1011, 184, 225), // 6: btn_gohome
        		};
        
        // This table replaces the one above when scaledDensity is at least 1.1; the row order is
        // the same.
        Rect[] arr_buttons_big = {
        		new Rect(949, 507, 181, 96), // 0: btn_pon
        		new Rect(949, 607, 181, 90), // 1: btn_poff
        		new Rect(921, 357, 243, 150), // 2: btn_up
        		new Rect(921, 680, 243, 145), // 3: btn_down
        		new Rect(1130, 455, 135, 270), // 4: btn_wing_dir
        		new Rect(817, 455, 135, 270), // 5: btn_wing_power
        		new Rect(1356, 965, 184, 192), // 6: btn_gohome
        };

        // Maps each button id to its row in the tables. Buttons missing from this map keep their
        // layout-file size and position.
        SparseIntArray map_btn_idx = new SparseIntArray();
        map_btn_idx.put(R.id.btn_second_pon, 0);
        map_btn_idx.put(R.id.btn_second_poff, 1);
        map_btn_idx.put(R.id.btn_second_tup, 2);
        map_btn_idx.put(R.id.btn_second_tdown, 3);
        map_btn_idx.put(R.id.btn_second_wing_dir, 4);
        map_btn_idx.put(R.id.btn_second_wing_power, 5);
        map_btn_idx.put(R.id.btn_second_gohome, 6);

        /////////////////////////////////////////////////////////////////////////////////////////////////////////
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
        // Only low, medium and high densities set a top bar height; any other density leaves 0.
        // The value is used only in the scaledDensity <= 0.8 branch.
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
        int navigationBarHeight = 0;
        Resources resources = this.getResources();
        // If the platform has no navigation_bar_height dimension, getIdentifier returns 0 and the
        // height stays 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        // Example for the low branch: with scaledDensity 0.75, medium density (32) and a 48 px
        // navigation bar, win_h is reduced by (32 + 48) * 0.75 = 60 px.
        if (metrics.scaledDensity >= 1.1) {
	    	arr_buttons = arr_buttons_big;

	    	win_h = win_h - navigationBarHeight;
        } else if (metrics.scaledDensity <= 0.8) {
	    	win_h = win_h - (  (topBarHeight + navigationBarHeight) * metrics.scaledDensity );
        } else {
        	win_h = win_h - navigationBarHeight;
        }
        
        // Example: a window 800 px wide with src_bg_width 1600 gives rate_w 0.5. btn_pon's width
        // of 181 then becomes 90.5, which is truncated to 90.
        double rate_w = win_w / GlobalVars.src_bg_width;		// 底圖素材是以 1600*1140 為基準
        double rate_h = win_h / GlobalVars.src_bg_height;        
        
        //////////////////////////////////////////////////////////////        
        for (int i = 0; i < layout2.getChildCount(); i++) { 
        	View tmp_v0 = layout2.getChildAt(i);
    		if (Button.class.isInstance(tmp_v0)) {
                final View tmp_btn = this.findViewById(tmp_v0.getId());
                if (tmp_btn == null) {
                	continue;
                }
                
                int btn_id = tmp_v0.getId();
                // The default of -1 marks a Button that has no table row, and the loop skips it.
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
                // The int casts truncate toward zero, so scaled sizes round down.
                int w = (int)calc_button_w, h = (int)calc_button_h;
            	ViewGroup.LayoutParams params = tmp_btn2.getLayoutParams();
				// If the button has no layout params yet, plain ViewGroup.LayoutParams are created
				// with the scaled size.
				if (params == null) {
	            	params = new ViewGroup.LayoutParams(w, h);
            	} else {
            		params.width = w;
            		params.height = h;
            	}    			
				tmp_btn2.setLayoutParams(params);

                double left = rate_w * arr_buttons[btn_index].left;
                double top = rate_h * arr_buttons[btn_index].top;
                // setX and setY place the button relative to its parent, using the same scale
                // factors as its size.
                tmp_btn2.setX((float) left);
                tmp_btn2.setY((float) top);

                // 設定透明背景圖
                tmp_btn2.setBackground(null);
    		}
    	} 
	}	
	
    /**
     * Attaches the shared click handler to each Button under the view with the given id and
     * recurses into nested ViewGroups by their id. The method returns early when that id does not
     * resolve to a ViewGroup, which also ends the recursion for a nested group that cannot be
     * found by id.
     */
    private  void  setButtonsEvent(int layout_id) {
        View tmp_view = findViewById(layout_id);
		if (!ViewGroup.class.isInstance(tmp_view)) {
			return;
		}
		
		ViewGroup layout2 = (ViewGroup) tmp_view;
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
    		} else if (ViewGroup.class.isInstance(tmp_v0)) {
    			// recursive
    			this.setButtonsEvent(tmp_v0.getId());
    		}
    	} 
        
	}    
    
  
    private void  onCmdButtonsClick(View v) {
    	
        int nRunCode = 0;
        String url = "";
        int nGroup = 1, nKey = 1;
        String aRandParam = "";
        
        Random rand = new Random();
        // nextInt(50) yields 0 to 49, so A1 ranges from 1 to 50 and is appended to every URL.
        int n = rand.nextInt(50) + 1;
        aRandParam = "&A1=" + n;
        
        String box_ip = GlobalVars.ip2;
        if (box_ip != null && !box_ip.equals("")) {
	    	switch (v.getId()) {
		        case R.id.btn_second_pon:
		        	nRunCode = 1;
		        	nGroup = 1;
		        	nKey = 27;
		        	break;
	
		        case R.id.btn_second_poff:
		        	nRunCode = 1;
		        	nGroup = 1;
		        	nKey = 28;
		        	break;
	
		        case R.id.btn_second_tup:	// +
		        	nRunCode = 1;
		        	nGroup = 1;
		        	nKey = 29;
		        	break;
	
		        case R.id.btn_second_tdown:
		        	nRunCode = 1;
		        	nGroup = 1;
		        	nKey = 30;
		        	break;
		        	
		        case R.id.btn_second_wing_dir:
		        	nRunCode = 1;
		        	nGroup = 1;
		        	nKey = 31;
		        	break;	        	
		        	
		        case R.id.btn_second_wing_power:
		        	nRunCode = 1;
		        	nGroup = 1;
		        	nKey = 32;
		        	break;
		        	
		        case R.id.btn_second_gohome:
		        	// gohome leaves nRunCode at 0, so no request follows.
		        	this.jcGoHome();
		        	break;
	    	}
	    	
	        if (nRunCode > 0) {
	            if (1 == nRunCode) {
	        		if (1 == nGroup) {
	        			// The group digits are always written as 00, and the key digits are nKey
	        			// minus 1, zero-padded to two places.
	        			String cmd = String.format(Locale.US, "56000B00%02d%02d", 0, nKey-1);
	        			url = String.format(Locale.US, "http://%s/secret/?ur0=%s" + aRandParam, box_ip, cmd);
	        			Runnable r = new jcRunnable(url);
	            		// The request is handed to jcRunnable on a new thread, and no outcome is
	            		// checked here.
	            		new Thread(r).start();
	        		}
	            	
	            }
	            
	            
	        }
        } else if (R.id.btn_second_gohome == v.getId()) {
        	// gohome still works when no address is set.
        	this.jcGoHome();
        } else {
        	Toast.makeText(v.getContext(), "請先設定 IP", Toast.LENGTH_SHORT).show();
        }
    }
        
    private void jcGoHome() {
    	GlobalVars.jcGoBack(SecondActivity.this);
	}
}
