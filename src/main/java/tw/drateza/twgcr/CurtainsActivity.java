/*
 * Shows a screen of three command buttons and a home button that send HTTP requests to the address
 * in GlobalVars.ip6. The up and down requests also carry GlobalVars.ip6_seconds. onCreate loads
 * the layout and settings and attaches onCmdButtonsClick to the layout's direct child buttons.
 * onResume scales fixed design boxes to the window and places each mapped button. Each request is
 * handed to a jcRunnable on a new thread.
 */
package tw.drateza.twgcr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class CurtainsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_curtains);
			GlobalVars.aContext = this;
			GlobalVars.refreshDataFromSP();
		} catch (Exception ex) {
		    new AlertDialog.Builder(this)
		    .setTitle("Exception")
		    .setMessage(ex.getMessage())
		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		        }
		     })
		    .setIcon(android.R.drawable.ic_dialog_alert)
		     .show();
		}

    	setButtonsEvent(R.id.layout_curtains);
	}

    public void onResume() {
        super.onResume();

        ViewGroup layout = (ViewGroup) findViewById(R.id.layout_curtains);
        int i;

        // Each box is left, top, width and height in design pixels, read through Rect's left, top,
        // right and bottom fields.
        Rect[] arr_buttons = {
        	new Rect(689, 312, 300, 425), // btn_curtains_up
        	new Rect(988, 312, 300, 425), // btn_curtains_down
		new Rect(734, 713, 512, 301), // btn_curtains_stop
        	new Rect(1380, 962, 178, 218) // btn_curtains_gohome
        };
        
        // These boxes are used when scaledDensity is 1.1 or more, with the same index order as
        // arr_buttons.
        Rect[] arr_buttons_big = {
        	new Rect(689, 307, 300, 425), // btn_curtains_up
        	new Rect(988, 307, 300, 425), // btn_curtains_down
		new Rect(734, 713, 512, 201), // btn_curtains_stop
        	new Rect(1398, 922, 144, 154) // btn_curtains_gohome
        };
        
        // map the list index of every real buttons to the arr_buttons
        SparseIntArray map_btn_idx = new SparseIntArray();
        // Each value must equal the button's position in both rect arrays; unmapped buttons are
        // left as laid out.
        map_btn_idx.put(R.id.btn_curtains_up, 0);
        map_btn_idx.put(R.id.btn_curtains_down, 1);
		map_btn_idx.put(R.id.btn_curtains_stop, 2);
        map_btn_idx.put(R.id.btn_curtains_gohome, 3);
        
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
        // Densities other than medium, low and high leave topBarHeight at 0.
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
        
        // Here a fixed 24 is used rather than the platform navigation bar resource.
        int navigationBarHeight = 24;
        
        // The top bar plus 24, times scaledDensity, is always subtracted. Example: at high density
        // (48) with scaledDensity 1.5, win_h loses (48+24)*1.5 = 108 pixels.
        win_h = win_h - (topBarHeight+navigationBarHeight) * metrics.scaledDensity;
        // At this density only the boxes change; the height was already reduced above.
        if (metrics.scaledDensity >= 1.1) {
                arr_buttons = arr_buttons_big;
        }

        double rate_w = win_w/GlobalVars.src_bg_width;
        double rate_h = win_h/GlobalVars.src_bg_height;        

        // Only direct children are placed, and the -1 default skips any Button with no design box.
        for(i=0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (Button.class.isInstance(child)) {
                View tmp_btn = findViewById(child.getId());
                if (tmp_btn != null) {
                	int btn_id = child.getId();
                	int btn_index = map_btn_idx.get(btn_id, -1);
                	
                	if ((btn_index >= 0)) {
                		//do real postion here
                		double src_button_w = arr_buttons[btn_index].right;
                		double src_button_h = arr_buttons[btn_index].bottom;
                		// Worked example: at rates of 0.5, btn_curtains_stop's 512 by 301 box
                		// becomes 256 by 150 pixels, placed at 367, 356.5.
                		double calc_button_w = rate_w * src_button_w;
                		double calc_button_h = rate_h * src_button_h;
                
                		Button tmp_button = (Button) tmp_btn;
                		ViewGroup.LayoutParams params = tmp_button.getLayoutParams(); // 取得 layout參數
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
                		tmp_button.setX((float) left);
                		tmp_button.setY((float) top);
                		
                		tmp_button.setBackground(null);
                	}
                }
            }
        }                
    }

	/**
	 * Unlike the audio screen's version, this visits only the direct children, so buttons inside
	 * nested groups get no handler.
	 */
	private void setButtonsEvent(int layout_id) {
		
		ViewGroup layout = (ViewGroup) findViewById(layout_id);
		
        int i;
		for(i=0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (Button.class.isInstance(child)) {
                View tmp_btn = findViewById(child.getId());
                if (tmp_btn != null) {
        			tmp_btn.setOnClickListener(new View.OnClickListener() {
        				public void onClick(View v) {
        					onCmdButtonsClick(v);
        				}
        			});
                }
            }
        }
		
	}
	
	/**
	 * Builds one request URL per command button, or goes home. Up and down add TR with the saved
	 * seconds, and stop sends only ur2. Any id not matched leaves nRunCode at 0, so nothing is
	 * sent.
	 */
	private void onCmdButtonsClick(View v) {

		int nRunCode = 0;
		final String url_format = "http://%s/secret/?ur2=%s";
		String url = "";

		String aRandParam = "";
		
		// The seconds value is read before the IP check and is used only by up and down.
		int seconds = GlobalVars.ip6_seconds;
		String box_ip = GlobalVars.ip6;
		// With no IP saved, only the home button still works; the others show a toast.
		if ((box_ip == null) || (box_ip.equals(""))) {
			if ((R.id.btn_curtains_gohome==v.getId())) {
				jcGoHome();
				return;
			}
			
			Toast.makeText(v.getContext(), "請先設定 IP", Toast.LENGTH_SHORT).show();
			return;
		}

		switch (v.getId()) {
		
		case R.id.btn_curtains_gohome:
			jcGoHome();
			break;

		case R.id.btn_curtains_up:
		    nRunCode = 1;
			// Up sends ur2=1 and down sends ur2=0, each followed by TR. For example, with seconds
			// at 30 the up URL ends in ?ur2=1&TR=30.
			url = String.format(Locale.US, url_format + "&TR=%d" +aRandParam, box_ip, "1", seconds);
		    break;

		case R.id.btn_curtains_down:
		    nRunCode = 1;		    
			url = String.format(Locale.US, url_format + "&TR=%d" +aRandParam, box_ip, "0", seconds);
		    break;
			
		case R.id.btn_curtains_stop:
			nRunCode = 1;
			// Stop sends ur2=2 with no TR parameter.
			url = String.format(url_format +aRandParam, box_ip, "2");
			break;
		
		default:
			break;
		}

		if (nRunCode > 0) {
			if (1==nRunCode) { 
				// The request goes to jcRunnable on a new thread, off the UI thread.
				Runnable r = new jcRunnable(url);
				new Thread(r).start();
			}
		}

		
	}
	
	private void jcGoHome() {
		GlobalVars.jcGoBack(this);
	}

}
