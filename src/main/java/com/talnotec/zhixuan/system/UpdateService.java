/*
 * Downloads an APK on a background thread into the app's external files directory, names it after
 * a string resource, then broadcasts the saved path under a permission and stops itself. Each
 * start command runs its own thread, and START_NOT_STICKY means a killed service is not restarted
 * to finish the download.
 */
package com.talnotec.zhixuan.system;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talnotec.zhixuan.comm.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本apk（extra apkurl），完成后发送INSTALL_APK广播，extra updateFile为文件路径
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only through start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String apkurl = intent.getStringExtra("apkurl");
		// titleId names a string resource whose text becomes the file name; for example, the text
		// MyApp gives MyApp.apk.
		final File file = new File(getExternalFilesDir(null),
				getString(intent.getIntExtra("titleId", 0)) + ".apk");
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkurl).openConnection();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int len;
					// read returns -1 at the end of the stream, and each pass writes only the len
					// bytes actually read.
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					conn.disconnect();
					Intent broadIntent = new Intent(Constant.Broadcast.INSTALL_APK);
					broadIntent.putExtra("updateFile", file.getAbsolutePath());
					// Only receivers holding INSTALL_APK_PERMISSION receive the path.
					sendBroadcast(broadIntent, Constant.Broadcast.INSTALL_APK_PERMISSION);
				} catch (Exception e) {
					// On any failure no broadcast is sent, and the service still stops below.
					e.printStackTrace();
				}
				// stopSelf without a start ID stops the service even if another command's download
				// thread is still running.
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}
}
