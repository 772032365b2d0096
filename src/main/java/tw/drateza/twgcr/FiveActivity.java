/*
 * Shows a screen with a row of top navigation buttons and three command buttons. onCreate attaches
 * onTopButtonsClick to the buttons in layout_top5, which starts the matching activity, and
 * onCmdButtonsClick to those in layout_home, which sends an HTTP request to GlobalVars.ip5 on a
 * new thread. Touches on five_container are routed through onTouchEvent so that GlobalVars sees
 * them.
 */
package tw.drateza.twgcr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.util.Locale;
import java.util.Random;

public class FiveActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_five);


		// Only direct children of each layout are wired; buttons nested deeper get no handler.
		ViewGroup layout1 = (ViewGroup) findViewById(R.id.layout_top5);
		int i;
		for(i=0; i < layout1.getChildCount(); i++) {
            View child = layout1.getChildAt(i);
            if (Button.class.isInstance(child)) {
                View tmp_btn = findViewById(child.getId());
                if (tmp_btn != null) {
        			tmp_btn.setOnClickListener(new View.OnClickListener() {
        				public void onClick(View v) {
        					onTopButtonsClick(v);
        				}
        			});
                }
            }
        }
		ViewGroup layout2 = (ViewGroup) findViewById(R.id.layout_home);
		for(i=0; i < layout2.getChildCount(); i++) {
            View child = layout2.getChildAt(i);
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
		
		// Settings are reloaded after the buttons are wired. No exception is caught here, unlike
		// the other screens.
		GlobalVars.aContext = this; //手機的 Context 存起來 
		GlobalVars.refreshDataFromSP();
		
        /// 事件處理設定 
		ViewGroup vg = (ViewGroup) findViewById(R.id.five_container);
		// Routes touches on the container through this activity's onTouchEvent, and its return
		// value decides whether the container consumes the touch.
		vg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return FiveActivity.this.onTouchEvent(event); 
			}
		}); 


	}

    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
		GlobalVars.aActivity  = this;
    	GlobalVars.onTouchEvent(event);
        return super.onTouchEvent(event);
    }    

	private void onCmdButtonsClick(View v) {

		int nRunCode = 0;
		final String url_format = "http://%s/secret/?ur2=%s";
		String url = "";
		// nextInt(50) gives 0 to 49, so n runs from 1 to 50, and each request gets a parameter
		// such as &A1=17.
		Random rn = new Random();
	    int n = rn.nextInt(50) + 1;

        String aRandParam = "&A1=" + n;
		
        // A fixed 45 is sent as TR rather than a saved per-device value.
        int seconds = 45;
		String box_ip = GlobalVars.ip5;
		if ((box_ip == null) || (box_ip.equals(""))) {
			Toast.makeText(v.getContext(), "請先設定 IP", Toast.LENGTH_SHORT).show();
			return;
		}

		switch (v.getId()) {

        // Buttons 1, 2 and 3 send ur2 values 1, 2 and 0. For example, button 2 yields
        // ?ur2=2&TR=45&A1=n.
        case R.id.cmd_screen_button1:
            nRunCode = 1;
            url = String.format(Locale.US, url_format + "&TR=%d" +aRandParam, box_ip, "1", seconds);
            break;

        case R.id.cmd_screen_button2:
            nRunCode = 1;
            url = String.format(Locale.US, url_format + "&TR=%d" +aRandParam, box_ip, "2", seconds);
            break;

        case R.id.cmd_screen_button3:
            nRunCode = 1;
            url = String.format(Locale.US, url_format + "&TR=%d" +aRandParam, box_ip, "0", seconds);
            break;
            
 
		default:
			break;
		}

		if (nRunCode > 0) {
			if (1==nRunCode) { 
				Runnable r = new jcRunnable(url);
				new Thread(r).start();
			}
		}

		
	}
	
	// top buttons click events 
	private void onTopButtonsClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.five_top_button1:
			// For an instance of this class the simple name is FiveActivity, so of the five
			// buttons only five_top_button5 starts nothing.
			if (!this.getClass().getSimpleName().equals("MainActivity")) {
				Intent intent = new Intent();
				intent.setClass(FiveActivity.this, MainActivity.class);
				// No intent flags are set, so each start puts a new activity on top and this one
				// stays on the back stack.
				startActivity(intent);
			}
			break;
			
		case R.id.five_top_button2:
			if (!this.getClass().getSimpleName().equals("SecondActivity")) {
				Intent intent = new Intent();
				intent.setClass(FiveActivity.this, SecondActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.five_top_button3:
			if (!this.getClass().getSimpleName().equals("ThreeActivity")) {
				Intent intent = new Intent();
				intent.setClass(FiveActivity.this, ThreeActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.five_top_button4:
			if (!this.getClass().getSimpleName().equals("FourActivity")) {
				Intent intent = new Intent();
				intent.setClass(FiveActivity.this, FourActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.five_top_button5:
			if (!this.getClass().getSimpleName().equals("FiveActivity")) {
				Intent intent = new Intent();
				intent.setClass(FiveActivity.this, FiveActivity.class);
				startActivity(intent);
			}
			break;
			
		default:
			break;
		}
		
	}
	
}
