/*
 * Holds app-wide static state and UI helpers shared by the activities. refreshDataFromSP copies
 * stored settings from the SharedPreferences file named by sp_filename into the static ip fields,
 * the two second counts and allowArea, using aContext if set and otherwise the application
 * context. Two resize methods walk a layout tree recursively and enlarge text on screens whose
 * shorter side exceeds 320 pixels. onTouchEvent records press and release points to detect
 * horizontal swipes of the current activity. aActivity must be assigned before isNetworkAvailable
 * is called, and before onTouchEvent will do anything.
 */
package tw.drateza.twgcr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

public class GlobalVars {
	
	//Global Vars
	
	public final static double src_bg_width=1600.0;  //背景圖片原始寬度
	public final static double src_bg_height=1140.0; //背景圖片原始高度

	public static String sp_filename="TWGCRDATA";
	
	/**
	 * Keys into the SharedPreferences file; refreshDataFromSP reads each one into the ip field
	 * with the matching suffix.
	 */
	public static final String field_name1="IP1";
	public static final String field_name2="IP2"; //IP2
	public static final String field_name3="IP3";  //IP3
	
	public static final String field_name4a="IP4A";
	public static final String field_name4b="IP4B";
	public static final String field_name4c="IP4C";
	public static final String field_name4d="IP4D";
	public static final String field_name4e="IP4E";
	public static final String field_name4f="IP4F";
	public static final String field_name4g="IP4G";
	public static final String field_name4h="IP4H";
	public static final String field_name4i="IP4I";
	public static final String field_name4j="IP4J";
	public static final String field_name4k="IP4K";
	public static final String field_name4l="IP4L"; 
	
	public static final String field_name5="IP5";
	/**
	 * The seconds values are stored as text under these keys and parsed to int on load.
	 */
	public static final String field_name5_seconds="IP5_SECONDS"; 
	
	public static final String field_name6="IP6";
	public static final String field_name6_seconds="IP6_SECONDS"; 
	
	public static final String field_name7="IP7";
	
    public static final String field_name8="IP8";
    
    /**
     * Empty until refreshDataFromSP runs; a key missing from storage also loads as an empty
     * string.
     */
    public static String ip1="";
    public static String ip2="";
    public static String ip3="";
    public static String ip4a="";
    public static String ip4b="";
    public static String ip4c="";
    public static String ip4d="";
    public static String ip4e="";
    public static String ip4f="";
    public static String ip4g="";
    public static String ip4h="";
    public static String ip4i="";
    public static String ip4j="";
    public static String ip4k="";
    public static String ip4l="";
    public static String ip5="";
    public static String ip6="";
    public static String ip7="";
    public static String ip8="";
    
    /**
     * 45 is the value both before the first load and when the stored key is absent.
     */
    public static int ip5_seconds=45;
    public static int ip6_seconds=45;
    
    /**
     * One flag per ALLOWSW key; refreshDataFromSP fills indexes 0 to 6 only, so index 7 keeps its
     * current value.
     */
    public static Boolean [] allowArea = {true,true,true,true,true,true,true,true};
    
    
	/**
	 * refreshDataFromSP prefers aContext when it is non-null; isNetworkAvailable dereferences
	 * aActivity without a null check.
	 */
	public static Context aContext = null; 
	public static Activity aActivity = null; //比對 Current Activity
	
	public final static String field_sw_name0="ALLOWSW0";
	public final static String field_sw_name1="ALLOWSW1";
	public final static String field_sw_name2="ALLOWSW2";
	public final static String field_sw_name3="ALLOWSW3";
	public final static String field_sw_name4="ALLOWSW4";
	public final static String field_sw_name5="ALLOWSW5";
	public final static String field_sw_name6="ALLOWSW6";
	
	
	
    /**
     * touch_p1 is set on ACTION_DOWN and touch_p2 on ACTION_UP; being static, they are shared by
     * every caller of onTouchEvent.
     */
    public static PointF touch_p1 = new PointF(); //onTouchEvent
    public static PointF touch_p2 = new PointF();
    
    public static int settings_step_num = 1; //剛開始時設為 1
    
    public static void refreshDataFromSP() {
    	
    	SharedPreferences settings = null;
    	
    	// Without a stored context, the settings are read through MyApplication's application
    	// context.
    	if (aContext == null) {
			settings = MyApplication.getAppContext().getSharedPreferences(sp_filename, Context.MODE_PRIVATE);
		} else {
			settings = aContext.getSharedPreferences(sp_filename, Context.MODE_PRIVATE);
		}
    	
    	ip1=settings.getString(field_name1, "");
    	ip2=settings.getString(field_name2, "");
    	ip3=settings.getString(field_name3, "");
    	
    	ip4a=settings.getString(field_name4a, "");
    	ip4b=settings.getString(field_name4b, "");
    	ip4c=settings.getString(field_name4c, "");
    	ip4d=settings.getString(field_name4d, "");
    	ip4e=settings.getString(field_name4e, "");
    	ip4f=settings.getString(field_name4f, "");
    	ip4g=settings.getString(field_name4g, "");
    	ip4h=settings.getString(field_name4h, "");
    	ip4i=settings.getString(field_name4i, "");
    	ip4j=settings.getString(field_name4j, "");
    	ip4k=settings.getString(field_name4k, "");
    	ip4l=settings.getString(field_name4l, "");
    	
    	ip5=settings.getString(field_name5, "");
    	ip6=settings.getString(field_name6, "");
    	ip7=settings.getString(field_name7, "");
    	ip8=settings.getString(field_name8, "");
    	
    	String tmps="45";
    	
    	// getString throws if the key holds a non-string value; the catch then rewrites the key as
    	// "45" and commits it, so later reads succeed.
    	try {
    		tmps=settings.getString(field_name5_seconds, "45");
		} catch (Exception e) {
			tmps="45";
			settings.edit().putString(field_name5_seconds, tmps).commit();
		}
    	ip5_seconds=Integer.valueOf(tmps);
    	
    	try {
    		tmps=settings.getString(field_name6_seconds, "45");
		} catch (Exception e) {
			tmps="45";
			settings.edit().putString(field_name6_seconds, tmps).commit();
		}
		
    	ip6_seconds=Integer.valueOf(tmps);
    	
    	allowArea[0]=settings.getBoolean(field_sw_name0, true);
    	allowArea[1]=settings.getBoolean(field_sw_name1, true);
    	allowArea[2]=settings.getBoolean(field_sw_name2, true);
    	allowArea[3]=settings.getBoolean(field_sw_name3, true);
    	allowArea[4]=settings.getBoolean(field_sw_name4, true);
    	allowArea[5]=settings.getBoolean(field_sw_name5, true);
    	allowArea[6]=settings.getBoolean(field_sw_name6, true);
    	

    }
    
    
    /**
     * Only takes effect when the shorter screen side exceeds 320 pixels; vLayout must then be a
     * ViewGroup because of the cast. It sets a fixed size of 32 on each matched child rather than
     * scaling the current one, so repeated calls give the same result.
     */
    public static void resizeAllThing_v2(View vLayout) {
    	
		DisplayMetrics metrics = new DisplayMetrics();

		WindowManager wm = (WindowManager) vLayout.getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		wm.getDefaultDisplay().getMetrics(metrics);

		float winw = metrics.widthPixels;
		float winh = metrics.heightPixels;
		float smallval = Math.min(winw, winh);
		float defsmallval = 320.0f;

		if (smallval > defsmallval) {
			ViewGroup vg = (ViewGroup) vLayout;
			
			float text_size=32;         //大螢幕設為 32
			float fScaleY=2.0f;
			
			for (int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				// Switch is tested before TextView because a Switch is itself a TextView and would
				// otherwise take the plain text branch.
				if (ViewGroup.class.isInstance(child)) {
					resizeAllThing_v2(child);
				}else if (Switch.class.isInstance(child)) {
					Switch sw = (Switch) child;
					
					sw.setTextSize(text_size);
					sw.setScaleY(fScaleY);
					
					// The view height is 32 * 1.5 = 48 pixels, and the layout height set below
					// overrides it.
					sw.setHeight((int)(text_size*1.5) );
					
					ViewGroup.LayoutParams params = sw.getLayoutParams();  
					if (params==null) {
						params = new ViewGroup.LayoutParams(null);
						params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					}
					
					// With scaledDensity at or above 1.1, the height is (int)(32*2.7)+10 = 86+10 =
					// 96; otherwise it is (int)(32*1.7)+10 = 54+10 = 64.
					if ( metrics.scaledDensity >= 1.1 ) {
						params.height = (int) (text_size*2.7) + 10;
					}else{
						params.height = (int) (text_size*1.7) + 10;
					}
						
					sw.setLayoutParams(params);
					
				} else if (TextView.class.isInstance(child)) {
					TextView tv = (TextView) child;

					tv.setTextSize(text_size);
					
				} else if (EditText.class.isInstance(child)) {
					EditText et = (EditText) child;
					
					et.setTextSize(text_size);
				} else if (Button.class.isInstance(child)) {
					Button btn = (Button) child;

					btn.setTextSize(text_size);
				
				}
			}
		}
		return;
    	
    }

    
	/**
	 * 設定 Activity 所有元件大小(Layout Resources)
	 * @param vLayout 呼叫的 views
	 */
	public static void resizeAllThing(View vLayout) { 
		
		// Scales each text-bearing descendant by the screen's shorter side relative to 320 pixels,
		// capped at a 36sp font. The new size is computed from the current size, so each further
		// call on the same tree scales the text again until it reaches the cap.
		DisplayMetrics metrics = new DisplayMetrics();

		WindowManager wm = (WindowManager) vLayout.getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		wm.getDefaultDisplay().getMetrics(metrics);

		float winw = metrics.widthPixels;
		float winh = metrics.heightPixels;
		float smallval = Math.min(winw, winh);
		float defsmallval = 320.0f;
		float defmaxfontsize=36.0f;


		// Example: a shorter side of 400 pixels gives 400/320 = 1.25; 720 pixels gives 2.25, which
		// is capped to 1.5.
		float ratio = (float) Math.min(1.5, smallval / defsmallval);
		

		// At 320 pixels or less the ratio would be 1.0 or below, so nothing is changed.
		if (smallval > defsmallval) {
			ViewGroup vg = (ViewGroup) vLayout;

			for (int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				if (ViewGroup.class.isInstance(child)) {
					resizeAllThing(child);
				} else if (TextView.class.isInstance(child) && !Switch.class.isInstance(child)) {
					TextView tv = (TextView) child;

					// getTextSize returns pixels, and setTextSize(float) takes sp, so dividing by
					// scaledDensity converts first. Example: 24 px at density 2 gives 12sp, times
					// 1.25 gives 15sp, which is under the 36 cap.
					float oldfontsize = tv.getTextSize() / metrics.scaledDensity;
					float newfontsize = oldfontsize * ratio;

					tv.setTextSize(Math.min(defmaxfontsize, newfontsize));
				} else if (Switch.class.isInstance(child)) {
					Switch sw = (Switch) child;

					float oldfontsize = sw.getTextSize() / metrics.scaledDensity;
					float newfontsize = oldfontsize * ratio;

					// The vertical stretch is never below 2.0, and it is never above 2.0 either,
					// because ratio is capped at 1.5.
					float fScaleY=Math.max(2.0f, ratio);
					
					sw.setTextSize(Math.min(defmaxfontsize, newfontsize));
					
					sw.setScaleY(fScaleY);
					
				} else if (EditText.class.isInstance(child)) {
					EditText et = (EditText) child;
					
					float oldfontsize = et.getTextSize() / metrics.scaledDensity;
					float newfontsize = oldfontsize * ratio;
					
					et.setTextSize(Math.min(defmaxfontsize, newfontsize));
				} else if (Button.class.isInstance(child)) {
					Button btn = (Button) child;

					float oldfontsize = btn.getTextSize() / metrics.scaledDensity;
					float newfontsize = oldfontsize * ratio;
					
					btn.setTextSize(Math.min(defmaxfontsize, newfontsize));
				}
			}
		}
		return;
	}
	
	/**
	 * Does nothing while aActivity is null. A gesture counts as a swipe only on ACTION_UP,
	 * measured against the last ACTION_DOWN point.
	 */
	public static void onTouchEvent(MotionEvent event) { 
		if (null != aActivity) {
			
	    	  Boolean bDirLeft=false,bDirRight=false;
	    	  Boolean bTouchFinish = false;
	    	  
	          if (event.getAction() == MotionEvent.ACTION_DOWN)
	          {
	            touch_p1.x = event.getX();
	            touch_p1.y = event.getY();
	          }
	          if (event.getAction() == MotionEvent.ACTION_MOVE)
	          {
	          }
	          if (event.getAction() == MotionEvent.ACTION_UP)
	          {
	            touch_p2.x = event.getX();
	            touch_p2.y = event.getY();
	            
	            float move_w = Math.abs(touch_p1.x-touch_p2.x);
	            float move_h = Math.abs(touch_p1.y-touch_p2.y);
	            float limit_len = 80.0f;
	            
	            // Only horizontal-dominant gestures set a direction, and only when they move more
	            // than 80 pixels. Example: down at x=300, up at x=150 with dy=20 gives move_w 150
	            // ≥ 20 and 300-150 = 150 > 80, so bDirLeft is set.
	            if (move_w >= move_h) {
					
				if (touch_p1.x - touch_p2.x > limit_len) {
						bDirLeft=true;
				}
				if (touch_p2.x - touch_p1.x > limit_len) {
						bDirRight=true;
				}
				} else if (move_h > move_w) {
				}
	            
	            bTouchFinish=true;
	          }
	          
	        if (bTouchFinish)
	        {           
	          if (bDirRight) {
	        	  
	        	  String cname = GlobalVars.getCurrActivitySimpleName();
	        			if (cname.equals("MainActivity")) {
	        		 }else if (cname.equals("SecondActivity")) {
	        		 }else if (cname.equals("ThreeActivity")) {
					}else if (cname.equals("FourActivity")) {
					}else if (cname.equals("FiveActivity")) {
					}
	        	  
	          } else if (bDirLeft) {
	        	  
	        	  String cname = GlobalVars.getCurrActivitySimpleName();
	        	  
	        	  if (cname.equals("MainActivity")) {
				}else if (cname.equals("SecondActivity")) {
				}else if (cname.equals("ThreeActivity")) {
				}else if (cname.equals("FourActivity")) {
				}else if (cname.equals("FiveActivity")) {
				}
				
	          } 
	        }
		}
	}
	
	private static String getCurrActivitySimpleName() {
		// Returns the class name without its package, which is what the name comparisons in
		// onTouchEvent expect; callers must ensure aActivity is non-null.
		return aActivity.getClass().getSimpleName(); 
	}
	
	
	/**
	 * Returns true only when there is an active network and it reports connected; with no active
	 * network, getActiveNetworkInfo gives null and the result is false.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) aActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		
	}
	
    /**
     * Finishes the given activity, which returns the user to whatever lies below it on the back
     * stack.
     */
    public static void jcGoBack(Activity act) {
    	    act.finish();
    	}
	
	
}
