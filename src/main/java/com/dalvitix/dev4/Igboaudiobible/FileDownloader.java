package com.dalvitix.dev4.Igboaudiobible;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Runs each queued download intent one at a time on the IntentService worker thread, while cancel
 * requests are seen earlier on the main thread in onStartCommand.
 */
public class FileDownloader extends IntentService {
	/**
	 * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
	 * them on the worker thread.
	 */
	private volatile String currentUri;
	private volatile boolean cancelled;
	private volatile boolean cancelBroadcastSent;
	DownloadTask downloadTask;
	
	/**
	 * Constructor
	 */
	public FileDownloader() {
		super("FileDownloader");
	}
	
	/**
	 * Downloads the content at the specified URI to the specified local
	 * file path.
	 * 
	 * @param uri
	 * @param localPath
	 * @param header
	 * @param unacceptableMimeTypes A list of unacceptable MIME types. An 
	 * attempt will be made to stop the download if any of these content 
	 * types are returned.
	 * @param overwrite true to overwrite existing file, or false to bail 
	 * if the file already exists
	 * @return A File object with the File that is the result of the download
	 * operation, or null if unsuccessful.
	 */
	private File downloadFile(String uri, String localPath, String header, Collection unacceptableMimeTypes, boolean overwrite) {
		// A null result means failure, so the caller sends no DOWNLOADED broadcast.
		if (uri==null || localPath==null) return null;
		
		// create a local file object to hold downloaded data
		File toFile = new File(localPath);
		
		// if localPath is a directory then parse uri for a filename
		if (toFile.isDirectory()) {
			String toFileName = URLUtil.guessFileName(uri, null, null);
			// This is not an IOException, so the catch below skips it: no error broadcast is sent
			// and it leaves this method.
			if (toFileName==null) throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			toFile=new File(toFile, toFileName);
		}
		
		// return if we shouldn't overwrite an existing file
		if (overwrite==false && toFile.exists()) {
			// An existing file counts as success, so the caller still broadcasts DOWNLOADED
			// without any network access.
			return toFile;
		}
		
		WifiManager wifiManager=(WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiLock wifiLock=wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
		
		try {
			// keep Wi-Fi awake while downloading
			if (wifiLock!=null) {
				// Without reference counting, the single release in finally frees the lock however
				// often acquire ran.
				wifiLock.setReferenceCounted(false);
				try {
				wifiLock.acquire();
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}
			
			// report file downloading
			String absolutePath=toFile.getAbsolutePath();
			Intent downloadingIntent=new Intent();
			downloadingIntent.setAction("com.dalvitix.dev4.Igboaudiobible.FileDownloader.broadcast.DOWNLOADING");
			downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
			downloadingIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", uri);
			downloadingIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TO_PATH", absolutePath);
			sendBroadcast(downloadingIntent);
			
			// add a download listener
			downloadTask = new DownloadTask(this, uri);
			
			// download the file
			if (uri==null) throw new IllegalArgumentException("spec cannot be null");
			HttpURLConnection connection = HttpDownloader.openConnection(uri, header, null, 30000, 60000);
			if (connection!=null) {
				// stop if the server returns an unacceptable content type
				if (unacceptableMimeTypes!=null && HttpDownloader.hasUnacceptableContentType(connection, unacceptableMimeTypes)) {
					// FileNotFoundException is an IOException, so the catch below broadcasts the
					// error and returns null.
					throw new FileNotFoundException("Unacceptable content-type.");
				}
				HttpDownloader.download(connection, toFile, downloadTask);
			}

		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(uri,e.getMessage());
			return null;
		} finally {
			// Runs on every exit, including the IllegalArgumentException path, so the lock is
			// never left held.
			if (wifiLock!=null && wifiLock.isHeld()) wifiLock.release();
		}

		// Also returned after a cancelled download; onHandleIntent checks the cancelled flag first
		// so that case reports CANCELLED.
		return toFile;
	}
	
	/**
	 * Sends a broadcast regarding a cancelled download
	 * @param uri
	 */
	private void broadcastCancelled(String uri) {
		Intent broadcastIntent=new Intent();
		broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.FileDownloader.broadcast.CANCELLED");
		broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", uri);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// send the broadcast
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Send broadcast that we have an error.
	 * @param uri
	 * @param errorMessage
	 */
	private void broadcastError(String uri, String errorMessage) {
		Intent errorIntent=new Intent();
		errorIntent.setAction("com.dalvitix.dev4.Igboaudiobible.FileDownloader.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", uri);
		errorIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(errorIntent);
	}
	
	/**
	 * Sends a broadcast regarding the progress of a download
	 * @param uri
	 * @param progressBytes
	 * @param totalBytes
	 */
	final void broadcastProgress(String uri, long progressBytes, long totalBytes) {
		Intent broadcastIntent=new Intent();
		broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.FileDownloader.broadcast.PROGRESS");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", uri);
		broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PROGRESS_BYTES", progressBytes);
		broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TOTAL_BYTES", totalBytes);
		sendBroadcast(broadcastIntent);
	}
	
	@Override
	public void onDestroy() {
		cancelled=true;
		// Also sets the running task's flag, so a download in progress sees the stop.
		if (downloadTask!=null) downloadTask.cancelled=true;
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		currentUri=intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI");
		String toPath=intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.TO_PATH");
		String acceptHeader=intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes=intent.getStringArrayListExtra("com.dalvitix.dev4.Igboaudiobible.extra.UNACCEPTABLE_MIME_TYPES");
		// If the extra is missing, an existing file is overwritten.
		boolean overwriteFile=intent.getBooleanExtra("com.dalvitix.dev4.Igboaudiobible.extra.OVERWRITE", true);
		
		// are parameters valid?
		if (currentUri==null || toPath==null) {
			// currentUri may be null here, so receivers can get an error with no FROM_URI.
			broadcastError(currentUri,getString(R.string.error_invalid_parameters));
		} else { // good to go
			// download the file
			File downloadedFile=downloadFile(currentUri,toPath,acceptHeader,unacceptableMimeTypes,overwriteFile);
			
			// send a cancelled broadcast if the request was cancelled
			if (cancelled) {
				if (!cancelBroadcastSent) broadcastCancelled(currentUri);
			} else if (downloadedFile != null) { // completed
				// send a broadcast indicating the download has finished
				boolean autoPlay=intent.getBooleanExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
				
				String downloadedPath=downloadedFile.getAbsolutePath();
				Intent broadcastIntent=new Intent();
				broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.FileDownloader.broadcast.DOWNLOADED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", currentUri);
				broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TO_PATH", downloadedPath);
				broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", autoPlay);
				sendBroadcast(broadcastIntent);
			}
		}
	}
	
	/**
	 * Handle Intents sent with startService() 
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent!=null) {
			String action=intent.getAction();
			// handle CANCEL intent
			if (action!=null && action.equals("com.dalvitix.dev4.Igboaudiobible.FileDownloader.action.CANCEL")) {
				String cancelUri=intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI");
				// A null URI cancels whatever is current; an empty URI cancels nothing; otherwise
				// it must match the active download.
				if (cancelUri==null || (cancelUri.length()>0 && cancelUri.equals(currentUri))) {
					// cancel self
					cancelBroadcastSent=true;
					cancelled=true;
					if (downloadTask!=null) downloadTask.cancelled=true;
					broadcastCancelled(currentUri);
					stopSelf();
					// not queued as work too: without a path it would end as an error of the cancelled URI
					return START_NOT_STICKY;
				}
			}
		}
		// invoke the superclass so that onHandleIntent is called correctly
		return super.onStartCommand(intent, flags, startId);
	}
}
