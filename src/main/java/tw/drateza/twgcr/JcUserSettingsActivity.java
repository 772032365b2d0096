/*
 * Runs a two-page settings screen whose values all live in one SharedPreferences file. Page 1
 * holds text fields under keys IP1 to IP8 plus two seconds fields; readDataFromSP loads them and
 * saveDataToSP writes them back. Page 2 is reached only through a password dialog and holds seven
 * switches stored as booleans. Both pages swap the content view of the same activity, and
 * GlobalVars.settings_step_num records which page is open. Every button goes through
 * onButtonsClick, each save commits before calling GlobalVars.refreshDataFromSP, and page 1 save
 * or cancel finishes the activity with a RET extra.
 */
package tw.drateza.twgcr;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class JcUserSettingsActivity extends Activity {

	/**
	 * Ids of the two seconds fields. jcSetChildEditText skips any EditText whose id is in this
	 * array, so copying one IP to every field leaves the seconds values as they were.
	 */
	private int[] arrSecondIds = new int[] {R.id.editText5_seconds, R.id.editText6_seconds};
	
    private static final String SP_FILE_NAME = GlobalVars.sp_filename; // sharedPreference file name
    
	/**
	 * Each key names one string in the preferences file and pairs with one EditText on page 1.
	 * readDataFromSP and saveDataToSP must use the same key for the same field, or a saved value
	 * would load into a different box.
	 */
	private static final String KEY_IP1 = "IP1";
    private static final String KEY_IP2 = "IP2";
    private static final String KEY_IP3 = "IP3";
    private static final String KEY_IP4A = "IP4A";
    private static final String KEY_IP4B = "IP4B";
    private static final String KEY_IP4C = "IP4C";
    private static final String KEY_IP4D = "IP4D";
    private static final String KEY_IP4E = "IP4E";
    private static final String KEY_IP4F = "IP4F";
    private static final String KEY_IP4G = "IP4G";
    private static final String KEY_IP4H = "IP4H";
    private static final String KEY_IP4I = "IP4I";
    private static final String KEY_IP4J = "IP4J";    
    private static final String KEY_IP4K = "IP4K";    
    private static final String KEY_IP4L = "IP4L";    
    private static final String KEY_IP5 = "IP5";
    private static final String KEY_IP5_SECONDS = "IP5_SECONDS";
    private static final String KEY_IP6 = "IP6";
    private static final String KEY_IP6_SECONDS = "IP6_SECONDS";
    private static final String KEY_IP7 = "IP7";
    private static final String KEY_IP8 = "IP8";
	
    /**
     * Reassigned by every read and save method just before use, so nothing depends on an earlier
     * method having set it.
     */
    private SharedPreferences settings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
    	// requestWindowFeature must run before any setContentView, so this comes before
    	// super.onCreate and before either page layout is set. Below Honeycomb the title bar is
    	// removed; from Honeycomb on an action bar is requested. getActionBar can still return
    	// null, hence the check below.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    		requestWindowFeature(Window.FEATURE_NO_TITLE); // 拿掉標題bar
    	} else {
    		requestWindowFeature(Window.FEATURE_ACTION_BAR); // 使用 ActionBar
    	}		
		
		super.onCreate(savedInstanceState);

	    // 可打開子畫面之返回鍵
	    ActionBar mActionBar = getActionBar();
	    if (null != mActionBar ) {
	    	mActionBar.setDisplayHomeAsUpEnabled(true);
	    }
	    
	    // settings_step_num lives in GlobalVars, not in this instance. Only an activity recreated
	    // while it is 2 opens page 2 directly; a new launch starts on page 1 and asks again.
	    if (null != savedInstanceState && 2 == GlobalVars.settings_step_num) {
	    	jcSetContentView2();
	    }
	    else {
	    	jcSetContentView1();
	    }
	    
	}
		
	/**
	 * Builds page 1: records the page number, inflates the layout, wires the Buttons found under
	 * layout_settings, loads saved strings and resizes the views. Loading must follow
	 * setContentView because readDataFromSP finds its fields by id in the current layout.
	 */
	private void jcSetContentView1() {
		GlobalVars.settings_step_num = 1;
		setContentView(R.layout.activity_settings);
	    setButtonsEvent(R.id.layout_settings); //所有 event 設定動作
	    
	    // 加上點同一 IP 事件
	    Button tmp_btn = (Button) findViewById(R.id.btn_setting_setall);
	    if (null != tmp_btn) {
	    	tmp_btn.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			onButtonsClick(v);
	    		}
	    	});
	    }		
	    
	    readDataFromSP();

	    GlobalVars.resizeAllThing_v2(findViewById(R.id.layout_settings));
	}
	
	/**
	 * Switches the same activity to page 2 in place. Setting the page number to 2 lets a recreated
	 * activity reopen here; the buttons are then wired and the switch states loaded.
	 */
	private void jcSetContentView2() {
		GlobalVars.settings_step_num = 2;
		setContentView(R.layout.activity_settings2);
	    setButtonsEvent(R.id.layout_settings2); //所有 event 設定動作
	    
	    readDataFromSP_s2();
	    
	    GlobalVars.resizeAllThing_v2(findViewById(R.id.layout_settings2));
	}
	
	/**
	 * Copies the text of the first field into every EditText under the scroll view except the
	 * seconds fields. An empty first field changes nothing, so this cannot be used to clear the
	 * fields.
	 */
	public void jcFillAllSameIP(View v) {
		EditText edt1 = (EditText) findViewById(R.id.editText1);
		String ip = edt1.getText().toString();
		if (!ip.equals("")) {
			jcSetChildEditText(findViewById(R.id.settingsScrollView), ip);
		}		
	}
	
	/**
	 * Linear search that returns true on the first match, and false for an empty array. Example:
	 * num = R.id.editText6_seconds matches at index 1 and returns true.
	 */
	private Boolean jcIntInArray(int num, int[] arr) {
		Boolean ret = false;
		for(int idx=0; idx < arr.length; idx++) {
			int val = arr[idx];
	        if (num == val) {
	        	ret = true;
	        	break;
	        }
	    }
	    return ret;
	}
	
	
	/**
	 * Depth-first walk: nested ViewGroups are recursed into, and each EditText found is set to txt
	 * unless its id is in arrSecondIds. A v that is not a ViewGroup does nothing, even a lone
	 * EditText passed directly.
	 */
	private void jcSetChildEditText(View v, String txt) {
	    if (ViewGroup.class.isInstance(v) ) {	  
			ViewGroup tmpVg = (ViewGroup)v; 
			
			for (int i=0; i < tmpVg.getChildCount(); i++) {
				if (ViewGroup.class.isInstance(tmpVg.getChildAt(i)) ) {
					jcSetChildEditText(tmpVg.getChildAt(i), txt);
					
				} else if (EditText.class.isInstance(tmpVg.getChildAt(i))) {
					EditText tmpEdit = (EditText)tmpVg.getChildAt(i);
					int nId = tmpEdit.getId();
					if (!jcIntInArray(nId, arrSecondIds)) {
						tmpEdit.setText(txt);
					}
				}
			}
			
	    }		
	}
	
    /**
     * Fills page 1 from the preferences file. Missing keys load as empty text, except the two
     * seconds fields, which default to 45.
     */
    private void readDataFromSP() {
    	// 使用getSharedPreferences()方法來啟動SharedPreferences，並設定相關屬性及存取模式
    	settings = getSharedPreferences(SP_FILE_NAME, MODE_PRIVATE);

    	EditText ip1Edit = (EditText) findViewById(R.id.editText1);
    	ip1Edit.setText(settings.getString(KEY_IP1, ""));
    	
    	EditText ip2Edit = (EditText) findViewById(R.id.editText2);
    	ip2Edit.setText(settings.getString(KEY_IP2, ""));
    	
    	EditText ip3Edit = (EditText) findViewById(R.id.editText3);
    	ip3Edit.setText(settings.getString(KEY_IP3, ""));
    	
    	EditText ip4aEdit = (EditText) findViewById(R.id.editText4a);
    	ip4aEdit.setText(settings.getString(KEY_IP4A, ""));
    	
    	EditText ip4bEdit = (EditText) findViewById(R.id.editText4b);
    	ip4bEdit.setText(settings.getString(KEY_IP4B, ""));

    	EditText ip4cEdit = (EditText) findViewById(R.id.editText4c);
    	ip4cEdit.setText(settings.getString(KEY_IP4C, ""));

    	EditText ip4dEdit = (EditText) findViewById(R.id.editText4d);
    	ip4dEdit.setText(settings.getString(KEY_IP4D, ""));
    	
    	EditText ip4eEdit = (EditText) findViewById(R.id.editText4e);
    	ip4eEdit.setText(settings.getString(KEY_IP4E, ""));

    	EditText ip4fEdit = (EditText) findViewById(R.id.editText4f);
    	ip4fEdit.setText(settings.getString(KEY_IP4F, ""));

    	EditText ip4gEdit = (EditText) findViewById(R.id.editText4g);
    	ip4gEdit.setText(settings.getString(KEY_IP4G, ""));

    	EditText ip4hEdit = (EditText) findViewById(R.id.editText4h);
    	ip4hEdit.setText(settings.getString(KEY_IP4H, ""));
    	
    	EditText ip4iEdit = (EditText) findViewById(R.id.editText4i);
    	ip4iEdit.setText(settings.getString(KEY_IP4I, ""));
    	
    	EditText ip4jEdit = (EditText) findViewById(R.id.editText4j);
    	ip4jEdit.setText(settings.getString(KEY_IP4J, ""));
    	
    	EditText ip4kEdit = (EditText) findViewById(R.id.editText4k);
    	ip4kEdit.setText(settings.getString(KEY_IP4K, ""));
    	
    	EditText ip4lEdit = (EditText) findViewById(R.id.editText4l);
    	ip4lEdit.setText(settings.getString(KEY_IP4L, ""));
    	
    	EditText ip5Edit = (EditText) findViewById(R.id.editText5);
    	ip5Edit.setText(settings.getString(KEY_IP5, ""));
    	EditText secondsEdit = (EditText) findViewById(R.id.editText5_seconds);
    	// getString throws ClassCastException when the stored value under this key is not a
    	// String, so the catch puts 45 in the field in that case as well.
    	try {
    		secondsEdit.setText(settings.getString(KEY_IP5_SECONDS, "45"));
    	} catch ( Exception e ) {
    		secondsEdit.setText("45");
    	}

    	EditText ip6Edit = (EditText) findViewById(R.id.editText6);
    	ip6Edit.setText(settings.getString(KEY_IP6, ""));
    	secondsEdit = (EditText) findViewById(R.id.editText6_seconds);
    	try {
    		secondsEdit.setText(settings.getString(KEY_IP6_SECONDS, "45"));
    	} catch ( Exception e ) {
    		secondsEdit.setText("45");
    	}    	
    	
    	EditText ip7Edit = (EditText) findViewById(R.id.editText7);
    	ip7Edit.setText(settings.getString(KEY_IP7, ""));
    	
    	// secondsEdit is reused here for editText8, which loads with an empty default rather than
    	// 45.
    	secondsEdit = (EditText) findViewById(R.id.editText8);
    	secondsEdit.setText(settings.getString(KEY_IP8, ""));
	}

    /**
     * Writes every page 1 field as typed, in one editor, and commits synchronously, so the file is
     * updated before GlobalVars reloads from it. Empty fields are stored as empty strings.
     */
    private void saveDataToSP() {
    	// 使用getSharedPreferences()方法來啟動SharedPreferences，並設定相關屬性及存取模式
    	settings = getSharedPreferences(SP_FILE_NAME, MODE_PRIVATE);

    	settings.edit()
    	.putString(KEY_IP1, ((EditText)findViewById(R.id.editText1)).getText().toString())
    	.putString(KEY_IP2, ((EditText)findViewById(R.id.editText2)).getText().toString())
    	.putString(KEY_IP3, ((EditText)findViewById(R.id.editText3)).getText().toString())
    	.putString(KEY_IP4A, ((EditText)findViewById(R.id.editText4a)).getText().toString())
    	.putString(KEY_IP4B, ((EditText)findViewById(R.id.editText4b)).getText().toString())
    	.putString(KEY_IP4C, ((EditText)findViewById(R.id.editText4c)).getText().toString())
    	.putString(KEY_IP4D, ((EditText)findViewById(R.id.editText4d)).getText().toString())
    	.putString(KEY_IP4E, ((EditText)findViewById(R.id.editText4e)).getText().toString())
    	.putString(KEY_IP4F, ((EditText)findViewById(R.id.editText4f)).getText().toString())
    	.putString(KEY_IP4G, ((EditText)findViewById(R.id.editText4g)).getText().toString())
    	.putString(KEY_IP4H, ((EditText)findViewById(R.id.editText4h)).getText().toString())
    	.putString(KEY_IP4I, ((EditText)findViewById(R.id.editText4i)).getText().toString())
    	.putString(KEY_IP4J, ((EditText)findViewById(R.id.editText4j)).getText().toString())
    	.putString(KEY_IP4K, ((EditText)findViewById(R.id.editText4k)).getText().toString())
    	.putString(KEY_IP4L, ((EditText)findViewById(R.id.editText4l)).getText().toString())
    	.putString(KEY_IP5, ((EditText)findViewById(R.id.editText5)).getText().toString())
    	.putString(KEY_IP5_SECONDS, ((EditText)findViewById(R.id.editText5_seconds)).getText().toString())
    	.putString(KEY_IP6, ((EditText)findViewById(R.id.editText6)).getText().toString())
    	.putString(KEY_IP6_SECONDS, ((EditText)findViewById(R.id.editText6_seconds)).getText().toString())
    	.putString(KEY_IP7, ((EditText)findViewById(R.id.editText7)).getText().toString())
    	.putString(KEY_IP8, ((EditText)findViewById(R.id.editText8)).getText().toString())
    	.commit();    
    	
    	// aContext is set to this activity just before refreshDataFromSP is called. The call comes
    	// after commit, so the new values are already in the file.
    	GlobalVars.aContext = this;
    	GlobalVars.refreshDataFromSP();
	}	
	 	
	/**
	 * Looks up layout_id in the current content view and gives each direct Button child a listener
	 * that routes to onButtonsClick. Child ViewGroups are handled by calling this again with the
	 * child's own id. A layout_id that finds no ViewGroup does nothing.
	 */
	private void setButtonsEvent(int layout_id) {
		View tmp_view =  findViewById(layout_id);			
		if (ViewGroup.class.isInstance(tmp_view) ) {
			ViewGroup layout2 = (ViewGroup)tmp_view; 
			
			for (int i=0; i < layout2.getChildCount(); i++) {
				View child = layout2.getChildAt(i); 
				if (Button.class.isInstance(child)) {
					//此為Button的處理部份
					View tmp_btn = findViewById(child.getId());
					if (tmp_btn != null) {
						tmp_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onButtonsClick(v);
							}
						});
					}
					
				} else if (TextView.class.isInstance(child)) {
					// TextView 不處理
					
				} else if (EditText.class.isInstance(child)) {
					// EditText 不處理
					
				} else if (ViewGroup.class.isInstance(child) ) {	  
					//如果下一層又出現 ViewGroup 就使用 recurrence 來處理
					setButtonsEvent(child.getId());
				}
			}
		}			
	} 		
 	
	/**
	 * Central click handler for both pages. ret_code and ret_text describe the result sent back to
	 * the caller. nRunCode stays 0 only for save, cancel and ids no case matches, and only then
	 * does the activity finish.
	 */
	private void onButtonsClick(View v) {
		int ret_code = RESULT_OK;
		String ret_text = "";
		int nRunCode = 0;
		switch( v.getId() ) {
			// Asks for confirmation first. Only Yes copies the first field to the others; No just
			// cancels the dialog. The activity stays open either way.
			case R.id.btn_setting_setall: { //全填入同 IP
				nRunCode = 30;
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setMessage("確認要複製此 IP 至其他(全部)?")
			    .setCancelable(false)
			    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int id) {
			    		JcUserSettingsActivity.this.jcFillAllSameIP(JcUserSettingsActivity.this.findViewById(R.id.settingsScrollView));
			    	}
			    })
			    .setNegativeButton("No", new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int id) {
			    		dialog.cancel();
			    	}
			    });
			    AlertDialog alert = builder.create();
			    alert.show();
			    break;
			}
		
			case R.id.btn_save_settings: {
				// saveDataToSP commits before the finish below, so the caller sees the saved data
				// when it gets the result.
				ret_text = "SAVE";
				saveDataToSP();
				break;
			}
			
			case R.id.btn_cancel_settings: {
				ret_code = RESULT_CANCELED;
				ret_text = "CANCEL";
				break;
			}
			
			case R.id.btn_go_settings2: {
				nRunCode = 100;
			    // A new field is made on every tap. The OK handler reads this field, not a local, so
			    // it checks the text of the latest dialog.
			    input_edt = new EditText(this);
			    input_edt.setSingleLine(true);
			    // Typed characters are shown masked.
			    input_edt.setTransformationMethod(PasswordTransformationMethod.getInstance());
			    
				new AlertDialog.Builder(this)
			    .setTitle("密碼詢問")
			    .setMessage("請輸入密碼：")
			    .setView(input_edt)
			    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {															
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	// Only an exact match with the fixed string opens page 2. Any other text
				    	// shows a short toast and leaves page 1 in place. The negative button only
				    	// closes the dialog.
				    	if( input_edt.getText().toString().equals("PASSWORD_PLACEHOLDER") ){
				    		jcSetContentView2();
				    	}else{		        
				    		jcShowWarningMsg(getApplicationContext(), "密碼錯誤！");
				    	}
				    }
				}) 
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}) 
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
				
				break;
			}			
			
			case R.id.btn_save_settings2: {
				// Writes the switches, then rebuilds page 1. Page 1 reloads its fields from the
				// preferences file, so it shows the last saved values.
				nRunCode = 200;
				saveDataToSP_s2();
				jcSetContentView1();
				break;
			}
			
			// Returns to page 1 without writing, so switch changes made on page 2 are dropped.
			case R.id.btn_cancel_settings2: {
				nRunCode = 200;
				jcSetContentView1();
				break;
			}			
			
			default:
				break;
		}
		// The set-all button (30), the page-2 button (100) and page-2 save and cancel (200) keep the
		// activity open. Every other id falls through to here and finishes, including the default
		// branch. Save reports RESULT_OK with RET "SAVE" and cancel reports RESULT_CANCELED.
		if (0 == nRunCode){
	        // RET is SAVE, CANCEL, or empty for ids that no case matches. settings_step_num is
	        // reset to 1 so the next launch starts on page 1.
	        Intent i = new Intent(); 
	        Bundle b = new Bundle(); 
	        b.putString("RET", ret_text); 
	        i.putExtras(b);
	        
	        setResult(ret_code, i); 
	        GlobalVars.settings_step_num = 1;
	        finish();
		}
	}	
		
	/**
	 * Password field of the most recent dialog. onButtonsClick creates it and the OK handler reads
	 * it.
	 */
	private EditText input_edt;
	/**
	 * Shows msg as a short toast. The password check passes the application context here.
	 */
	private void jcShowWarningMsg(Context ct, String msg) {
		Toast t = Toast.makeText(ct, msg, Toast.LENGTH_SHORT);
		t.show();
	}	
	
	/**
	 * Keys for the seven page 2 switches, stored as booleans in the same file as the page 1
	 * strings.
	 */
	private static final String KEY_ALLOW_SW0 = "ALLOWSW0";
	private static final String KEY_ALLOW_SW1 = "ALLOWSW1";
	private static final String KEY_ALLOW_SW2 = "ALLOWSW2";
	private static final String KEY_ALLOW_SW3 = "ALLOWSW3";
	private static final String KEY_ALLOW_SW4 = "ALLOWSW4";
	private static final String KEY_ALLOW_SW5 = "ALLOWSW5";
	private static final String KEY_ALLOW_SW6 = "ALLOWSW6";	
    /**
     * Sets each switch from its key, unchecked when the key is absent. A key holding a non-boolean
     * value makes getBoolean throw ClassCastException, which is not caught here.
     */
    private void readDataFromSP_s2() {
    	// 使用getSharedPreferences()方法來啟動SharedPreferences，並設定相關屬性及存取模式
    	settings = getSharedPreferences(SP_FILE_NAME, MODE_PRIVATE);

    	Switch sw0 = (Switch) findViewById(R.id.setting2_switch0);
    	sw0.setChecked(settings.getBoolean(KEY_ALLOW_SW0, false));
    	Switch sw1 = (Switch) findViewById(R.id.setting2_switch1);
    	sw1.setChecked(settings.getBoolean(KEY_ALLOW_SW1, false));
    	Switch sw2 = (Switch) findViewById(R.id.setting2_switch2);
    	sw2.setChecked(settings.getBoolean(KEY_ALLOW_SW2, false));
    	Switch sw3 = (Switch) findViewById(R.id.setting2_switch3);
    	sw3.setChecked(settings.getBoolean(KEY_ALLOW_SW3, false));				
    	Switch sw4 = (Switch) findViewById(R.id.setting2_switch4);
    	sw4.setChecked(settings.getBoolean(KEY_ALLOW_SW4, false));
    	Switch sw5 = (Switch) findViewById(R.id.setting2_switch5);
    	sw5.setChecked(settings.getBoolean(KEY_ALLOW_SW5, false));
    	Switch sw6 = (Switch) findViewById(R.id.setting2_switch6);
    	sw6.setChecked(settings.getBoolean(KEY_ALLOW_SW6, false));
    	
	}
	
    /**
     * Writes all seven switch states in one commit. It then sets aContext and calls
     * refreshDataFromSP in the same order as saveDataToSP.
     */
    private void saveDataToSP_s2() { //儲存 setting2 資料
    	// 使用getSharedPreferences()方法來啟動SharedPreferences，並設定相關屬性及存取模式
    	settings = getSharedPreferences(SP_FILE_NAME, MODE_PRIVATE);

    	settings.edit()
    	.putBoolean(KEY_ALLOW_SW0, ((Switch)findViewById(R.id.setting2_switch0)).isChecked())
    	.putBoolean(KEY_ALLOW_SW1, ((Switch)findViewById(R.id.setting2_switch1)).isChecked())
    	.putBoolean(KEY_ALLOW_SW2, ((Switch)findViewById(R.id.setting2_switch2)).isChecked())
    	.putBoolean(KEY_ALLOW_SW3, ((Switch)findViewById(R.id.setting2_switch3)).isChecked())
    	.putBoolean(KEY_ALLOW_SW4, ((Switch)findViewById(R.id.setting2_switch4)).isChecked())
    	.putBoolean(KEY_ALLOW_SW5, ((Switch)findViewById(R.id.setting2_switch5)).isChecked())
    	.putBoolean(KEY_ALLOW_SW6, ((Switch)findViewById(R.id.setting2_switch6)).isChecked())
    	.commit();    
    	
    	GlobalVars.aContext = this;
    	GlobalVars.refreshDataFromSP();
		
	}
}
