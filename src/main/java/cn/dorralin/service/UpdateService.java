/*
 * Downloads an update package to external storage from a started service, shows its progress in a
 * notification, and opens the system installer when the file's signatures match the installed app.
 * onStart reads the version and url extras, posts the first notification and starts a worker
 * thread. The worker calls downloadUpdateFile, which keeps changing the shared builder and
 * notification, and then checks the signatures. The worker reports the result by sending a message
 * to updateHandler. The handler runs on the thread that created the service and either starts the
 * installer or posts a failure notice, then calls stopSelf.
 */
package cn.dorralin.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.dorralin.R;
import cn.dorralin.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateService extends Service{
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	
	private String url = "";
	/**
	 * Defaults to 1 when the start intent has no version extra, and becomes part of the saved file
	 * name.
	 */
	private int version = 1;
	private File updateDir = null;
	/**
	 * Set only when external storage is mounted: the app name, the version and ".apk" under the
	 * storage root, so version 3 gives the app name followed by "3.apk".
	 */
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	/**
	 * Shared by onStart and the download loop; the loop changes the title and text on this same
	 * builder and rebuilds the notification posted under id 0.
	 */
	private Notification.Builder updateBuilder = null;
	
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	
	@Override
	public void onCreate(){
		super.onCreate();
	}
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
	@Override
	public void onStart(Intent intent, int startId){
		if (intent != null){
			version = intent.getIntExtra("version", 1);
			url = intent.getStringExtra("url");
			// When storage is not mounted the file fields stay null, so the worker's first file
			// call throws inside its try and the fail message is sent.
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				updateDir = new File(Environment.getExternalStorageDirectory(), "");
				updateFile = new File(updateDir.getPath(),getResources().getString(R.string.app_name) + version +".apk");
			}
			this.updateNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			
			this.updateIntent = new Intent(this, SplashActivity.class);
			this.updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
			
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.icon96);
			
			updateBuilder = new Notification.Builder(this)
			.setSmallIcon(R.mipmap.icon24)
			.setLargeIcon(bm)
			.setTicker("开始下载")
			.setContentTitle(getString(R.string.app_name))
			.setContentText("0%");
			
			// build() is available from Jelly Bean on; older releases use the deprecated
			// getNotification().
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				updateNotification = updateBuilder.build();
			}else{
				updateNotification = updateBuilder.getNotification();
			}
			
			// Id 0 is reused by the progress updates, the failure notice and the cancel on
			// success, so each one replaces the one before.
			updateNotificationManager.notify(0, updateNotification);
			new Thread(new updateRunnable()).start();
		}
	}
	class updateRunnable implements Runnable{
		/**
		 * The message is obtained when the runnable is constructed and is sent once, at the end of
		 * run.
		 */
		Message message = updateHandler.obtainMessage();

		public void run(){
			// Failure is the default, so an exception or a failed check leaves DOWNLOAD_FAIL in
			// place.
			message.what = DOWNLOAD_FAIL;
			try{
				boolean downloadSucesss = false;
				if (!updateDir.exists())
					updateDir.mkdirs();
				if (!updateFile.exists())
					updateFile.createNewFile();
				downloadSucesss =  downloadUpdateFile (url, updateFile);
				if (downloadSucesss == true && hasMatchingSignature(updateFile))
					message.what = DOWNLOAD_COMPLETE;
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
			updateHandler.sendMessage(message);
		}
	}
	
	/**
	 * Requires the archive's package name to equal this app's, then compares both signature arrays
	 * as sets, so order and duplicates are ignored; an unreadable archive, no signatures or an
	 * unknown installed package all give false.
	 */
	private boolean hasMatchingSignature(File apk){
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0)
			return false;
		if (!getPackageName().equals(archive.packageName))
			return false;
		try{
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null)
				return false;
			return new HashSet<Object>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Object>(Arrays.asList(archive.signatures)));
		}catch (PackageManager.NameNotFoundException e){
			return false;
		}
	}
	
	private Handler updateHandler = new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
			case DOWNLOAD_COMPLETE:
				// A file Uri with the package-archive MIME type makes ACTION_VIEW open the
				// installer, and NEW_TASK is needed because a service has no task of its own to
				// start an activity in.
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				startActivity(installIntent);
				updateNotificationManager.cancel(0);
				stopSelf();
				break;
			case DOWNLOAD_FAIL:
				// Replaces the progress notification with an ongoing one whose tap opens
				// SplashActivity through the pending intent built in onStart.
				Notification.Builder builder = new Notification.Builder(UpdateService.this.getApplicationContext())
				.setAutoCancel(true)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("下载失败。")
				.setContentIntent(updatePendingIntent)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.setOngoing(true);
				
				updateNotification = builder.getNotification();
				updateNotificationManager.notify(0,updateNotification);
				stopSelf();
				break;
			default:
				stopSelf();
			}
		}
	};

	/**
	 * Returns true once the full length has been written (the whole stream when no length is sent),
	 * or when an existing file already has that length. Returns false on a 404. Other errors
	 * propagate to the caller.
	 */
	public boolean downloadUpdateFile(String downloadUrl, File saveFile) throws Exception{
		// downloadCount is the next percentage threshold for refreshing the notification, and
		// currentSize counts the bytes written so far.
		int downloadCount = 0;
		int currentSize = 0;
		int updateTotalSize = 0;
		boolean isDownLoadOk = false;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		System.out.println(downloadUrl);
		try{
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0)
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// getContentLength returns -1 when the server sends no length; that case is handled
			// after the loop.
			updateTotalSize = httpConnection.getContentLength();
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
				return false;
			// an existing file of the same size counts as already downloaded
			if (saveFile.length() == updateTotalSize){
				isDownLoadOk = true;
				return true;
			}
			is = httpConnection.getInputStream();
			// Passing false truncates any earlier file of the same name, so every download starts
			// from byte zero.
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[2064];
			int readsize  = 0;
			while ((readsize = is.read(buffer)) > 0){
				fos.write(buffer, 0, readsize);
				currentSize += readsize;
				// refresh the notification every 10 percent
				if (downloadCount == 0 || (int) ((long) currentSize * 100/
						(updateTotalSize))-10 >= downloadCount){
					// The first chunk always refreshes and sets the count to 10. After that, a
					// refresh happens once the percentage reaches the count plus 10, so the last
					// chunk always refreshes and marks the download complete.
					downloadCount+=10;
					// The casts to long keep currentSize*100 from overflowing an int for files
					// over about 21 MB; for a 1,000-byte file, 730 bytes written gives 73%.
					if (updateTotalSize == currentSize){
						isDownLoadOk = true;
						updateBuilder.setDefaults(Notification.DEFAULT_SOUND);
						updateBuilder.setContentTitle("下载完成");
						updateBuilder.setContentText((long) currentSize*100/updateTotalSize + "%");
					}else{
						updateBuilder.setContentTitle("正在下载");
						updateBuilder.setContentText((long) currentSize*100/updateTotalSize + "%");
					}
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
						updateNotification = updateBuilder.build();
					}else{
						updateNotification = updateBuilder.getNotification();
					}
					updateNotificationManager.notify(0, updateNotification);
				}
			}
			// With no length sent, the stream's end is the whole file.
			if (updateTotalSize < 0)
				isDownLoadOk = true;
		}finally{
			// Runs even on the early returns or on an exception; the stream and the file are
			// non-null only once they have been opened.
			if (httpConnection != null)
				httpConnection.disconnect();
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
		}
		return isDownLoadOk;
	}
}
