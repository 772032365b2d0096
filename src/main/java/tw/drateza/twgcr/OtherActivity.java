/*
 * Shows a second title-less screen placed over a background, tied to the IP in GlobalVars.ip6.
 * onCreate loads the layout, stores this activity in GlobalVars and attaches onCmdButtonsClick to
 * the Buttons directly inside the layout. onResume scales and places the buttons listed in
 * map_btn_idx to fit the window. In this code only the home button has an action: it goes back
 * through GlobalVars.jcGoBack. Any other button shows a short toast when no IP is stored.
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

public class OtherActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_other);
			GlobalVars.aContext = this;
			GlobalVars.refreshDataFromSP();
		} catch (Exception ex) {
			// A failure while loading is shown in a dialog that only dismisses itself, and
			// setButtonsEvent still runs afterwards.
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
		setButtonsEvent(R.id.layout_other);
	}
	  
	@Override
	public void onResume() {
		super.onResume();

		ViewGroup v = (ViewGroup)findViewById(R.id.layout_other);
		// button bounds in the 1600x1140 design: left, top, width, height
		Rect[] arr_buttons = {
        	new Rect(689, 312, 300, 425),
			new Rect(988, 312, 300, 425),
			new Rect(734, 713, 512, 301),
			new Rect(1380, 922, 178, 218)
        };
		// These rectangles are used when scaledDensity is 1.1 or more; their rows match
		// arr_buttons.
		Rect[] arr_buttons_big = {
        	new Rect(689, 307, 300, 425),
			new Rect(988, 307, 300, 425),
			new Rect(734, 713, 512, 201),
			new Rect(1398, 902, 144, 154)
        };
		SparseIntArray map_btn_idx = new SparseIntArray();
		// Only the home button is mapped, to row 3, so it is the only button resized and moved;
		// the others keep their layout positions.
		map_btn_idx.put(R.id.btn_other_gohome, 3);
		
        int topBarHeight = 0;
	    Display display = this.getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    double win_w = size.x;
	    double win_h = size.y;
	    
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Densities other than low, medium and high leave topBarHeight at 0.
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
		
		// Unlike MainActivity, a fixed 24 is added to the top bar height and the sum is scaled by
		// scaledDensity at every density. For example, 240 dpi with scaledDensity 1.5 subtracts
		// (48 + 24) * 1.5 = 108.
		win_h -= (topBarHeight + 24) * metrics.scaledDensity;
		if (metrics.scaledDensity >= 1.1) {
			arr_buttons = arr_buttons_big;
		}
		
	    // Example: a window 1280 wide against a src_bg_width of 1600 gives rate_w 0.8, so the home
	    // button's design width of 178 becomes 142 px.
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
					// The home button keeps its background and stays drawn; any other mapped
					// button would lose its background.
					if (button.getId() != R.id.btn_other_gohome) {
						button.setBackground(null);
					}
				}
			}
		}
		
	}
	
	/**
	 * Unlike MainActivity's version, this looks only at direct children and does not descend into
	 * nested groups.
	 */
	private void setButtonsEvent(int layout_id) {
	     ViewGroup g = (ViewGroup)findViewById(layout_id);
	     for (int i = 0; i < g.getChildCount(); i++) {
	    	 if (Button.class.isInstance(g.getChildAt(i))) {
			 View tmp_btn = findViewById(g.getChildAt(i).getId());
			 if (tmp_btn != null) {
			     tmp_btn.setOnClickListener(
					 new View.OnClickListener() {
	    					    public void onClick(View v) {
						    	onCmdButtonsClick(v);
						}
			     });
			 }
		     }
	     }
	}	
	
	private void onCmdButtonsClick(
		 View v
		 ) {
		int nRunCode = 0;
		String url = "";  
		String box_ip = GlobalVars.ip6;
		
		// Without an IP only the home button works; any other button shows a short toast.
		if ((null == box_ip) || box_ip.equals("")) {
			if (v.getId() == R.id.btn_other_gohome) {
				jcGoHome();
			}
			else {
				Toast.makeText(v.getContext(),
							"請先設定 IP",
							Toast.LENGTH_SHORT).show();
			}
			return;
		}

		// Only the home id has a case, and it leaves nRunCode at 0.
		switch (v.getId()) {
			case R.id.btn_other_gohome:
				jcGoHome();
				break;
			default:
			    break;
		}
    	
        if (nRunCode > 0) {
            if (1 == nRunCode) {
                Runnable r = new jcRunnable(url);
                new Thread(r).start();
            }
        }		
	}

	private void jcGoHome() {
		GlobalVars.jcGoBack(this);
	}
}
