package tw.drateza.twgcr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Launcher screen. Its buttons open the panels, each shown only while its area switch
 * (GlobalVars.allowArea) is on, and its options menu opens Settings and About.
 */
public class HomeActivity extends Activity {

	// go1 to go7 and the panels they open; allowArea[i] shows or hides arrBtnIds[i].
	private final int[] arrBtnIds = {R.id.btn_home_go1, R.id.btn_home_go2, R.id.btn_home_go3,
			R.id.btn_home_go4, R.id.btn_home_go5, R.id.btn_home_go6, R.id.btn_home_go7};
	private final Class<?>[] arrPanels = {MainActivity.class, SecondActivity.class,
			ThreeActivity.class, FourActivity.class, CurtainsActivity.class, AudioActivity.class,
			OtherActivity.class};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		for (int i = 0; i < arrBtnIds.length; i++) {
			final Class<?> panel = arrPanels[i];
			findViewById(arrBtnIds[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(HomeActivity.this, panel));
				}
			});
		}
	}

	// Runs after onCreate and on every return from a panel or Settings, so switches saved on
	// settings page 2 take effect here.
	@Override
	public void onResume() {
		super.onResume();
		GlobalVars.aContext = this;
		GlobalVars.refreshDataFromSP();

		for (int i = 0; i < arrBtnIds.length; i++) {
			findViewById(arrBtnIds[i]).setVisibility(
					GlobalVars.allowArea[i] ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_settings:
				// JcUserSettingsActivity reports save or cancel with setResult.
				startActivityForResult(new Intent(this, JcUserSettingsActivity.class), 1);
				return true;
			case R.id.action_about:
				startActivity(new Intent(this, AboutActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
