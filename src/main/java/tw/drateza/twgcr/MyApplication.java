package tw.drateza.twgcr;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context, so GlobalVars can load the settings before any activity has
 * set GlobalVars.aContext.
 */
public class MyApplication extends Application {

	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}
}
