package tw.drateza.twgcr;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one command to a control box: waits nSleepMS milliseconds, then sends an HTTP GET to the
 * URL and reads and closes the answer. A failure is logged and ends only this request.
 */
public class jcRunnable implements Runnable {

	public int nSleepMS = 0;
	private final String url;

	public jcRunnable(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			if (nSleepMS > 0) {
				Thread.sleep(nSleepMS);
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[1024];
			while (in.read(buf) != -1) {
			}
			in.close();
		} catch (Exception e) {
			Log.e("jcRunnable", "request failed: " + url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
