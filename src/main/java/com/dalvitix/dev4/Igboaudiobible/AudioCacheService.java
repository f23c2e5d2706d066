/*
 * Keeps an in-memory map from audio URIs to cached files and coordinates three helper services
 * around it. FileDownloader fetches audio, AudioCacheSaver writes the map to a file, and
 * AudioCacheLoader reads it back. Each helper is started with an intent, and its result broadcasts
 * are handled by one of three receivers registered in onCreate. The loading and saving flags,
 * their file names and pendingFileName form shared state. Switching cache files saves the current
 * map first and loads the pending file once the saver replies. Outcomes are relayed to clients as
 * broadcasts using the action and extra constants declared here.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Besides running the helper services, implements CacheStore by forwarding each call to the cache
 * field, returning empty defaults once that field is null.
 */
public class AudioCacheService extends Service implements CacheStore
{
    /**
     * Actions accepted by onStartCommand; START and SET_ITEM are recognised but do nothing.
     */
    public final static String SERVICE_ACTION_SAVE_CACHE = "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.SAVE_CACHE";
    public final static String SERVICE_ACTION_DOWNLOAD = "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD";
    public final static String SERVICE_ACTION_LOAD_CACHE = "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.LOAD_CACHE";
    public final static String SERVICE_ACTION_SET_ITEM = "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.SET_ITEM";
    public final static String SERVICE_ACTION_START = "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.START";
    public final static String SERVICE_ACTION_DELETE = "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE";

    /**
     * Broadcast actions sent to clients; every outgoing intent also carries
     * Intent.CATEGORY_DEFAULT, so client filters must include that category.
     */
    public final static String BROADCAST_ALREADY_IN_CACHE = "com.dalvitix.dev4.Igboaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE";
    public final static String BROADCAST_DOWNLOADED = "com.dalvitix.dev4.Igboaudiobible.AudioCache.broadcast.DOWNLOADED";
    public final static String BROADCAST_DOWNLOADING = "com.dalvitix.dev4.Igboaudiobible.AudioCache.broadcast.DOWNLOADING";
    public final static String BROADCAST_ERROR = "com.dalvitix.dev4.Igboaudiobible.AudioCache.broadcast.ERROR";
    public final static String BROADCAST_LOADED = "com.dalvitix.dev4.Igboaudiobible.AudioCache.broadcast.LOADED";
    public final static String BROADCAST_SAVED = "com.dalvitix.dev4.Igboaudiobible.AudioCache.broadcast.SAVED";
    public final static String BROADCAST_STATUS_CHANGE = "com.dalvitix.dev4.Igboaudiobible.AudioCache.broadcast.STATUS_CHANGE";
    public final static String BROADCAST_CANCELLED = "com.dalvitix.dev4.Igboaudiobible.AudioCache.broadcast.CANCELLED";
    public final static String BROADCAST_DELETED = "com.dalvitix.dev4.Igboaudiobible.AudioCache.broadcast.DELETED";

    /**
     * Extra keys shared by the intents sent to helper services, the broadcasts read back from
     * them, and the broadcasts sent to clients.
     */
    public final static String EXTRA_AUDIO_CACHE = "com.dalvitix.dev4.Igboaudiobible.extra.AUDIO_CACHE";
    public final static String EXTRA_FROM_URI = "com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI";
    public final static String EXTRA_TO_PATH = "com.dalvitix.dev4.Igboaudiobible.extra.TO_PATH";
    public final static String EXTRA_FILENAME = "com.dalvitix.dev4.Igboaudiobible.extra.FILENAME";
    public final static String EXTRA_FILE = "com.dalvitix.dev4.Igboaudiobible.extra.FILE";
    public final static String EXTRA_ERROR_MESSAGE = "com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE";
    public final static String EXTRA_ACCEPT_HEADER = "com.dalvitix.dev4.Igboaudiobible.extra.ACCEPT_HEADER";
    public final static String EXTRA_AUTOPLAY = "com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY";
    public final static String EXTRA_STATUS = "com.dalvitix.dev4.Igboaudiobible.extra.STATUS";
    public final static String EXTRA_OVERWRITE = "com.dalvitix.dev4.Igboaudiobible.extra.OVERWRITE";
    public final static String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.dalvitix.dev4.Igboaudiobible.extra.UNACCEPTABLE_MIME_TYPES";

    /**
     * Created and registered once in onCreate, then unregistered and set to null in onDestroy.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Set by saveCache and loadCache and cleared when the matching helper reply arrives; a reply
     * whose file name differs from loadingFileName or savingFileName is ignored.
     */
    boolean loading;
    boolean saving;
    String loadingFileName;
    /**
     * Names the file whose contents are currently in cache; while it is empty, requestCache loads
     * directly instead of saving first.
     */
    String loadedFileName = "";
    String savingFileName;
    /**
     * File requested while a different one is loaded; it is loaded only after the saver reports on
     * the current file.
     */
    String pendingFileName = "";

    /**
     * Replaced wholesale when a load completes and set to null in onDestroy, which is why every
     * delegating method checks it for null.
     */
    CacheStore cache = new AudioCacheMap();
    CacheListener listener;

    private final Handler handler = new Handler();

    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service)
        {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Accepted only for the file currently being loaded. For example, after
            // loadCache("b.dat"), a late LOADED reply for "a.dat" is dropped.
            if ("com.dalvitix.dev4.Igboaudiobible.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                if (fileName != null && fileName.equals(service.loadingFileName))
                {
                    service.loadedFileName = fileName;

                    // The parcelled map replaces the in-memory one, so the listener has to be
                    // attached again below; the old map's listener does not carry over.
                    service.cache = (AudioCacheMap) intent.getParcelableExtra(EXTRA_AUDIO_CACHE);

                    // Clears a pending request for this same file so a later saver reply does not
                    // load it a second time.
                    if (fileName.equals(service.pendingFileName))
                        service.pendingFileName = "";

                    service.cache.setListener(new CacheMapListener(this));

                    service.broadcastLoaded(fileName);

                    // Clearing loadingFileName afterwards matters because loadCache refuses a file
                    // name equal to loadingFileName.
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
            else
            if ("com.dalvitix.dev4.Igboaudiobible.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                if (fileName != null && fileName.equals(service.loadingFileName))
                {
                    service.broadcastCancelled(fileName);

                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
            else
            if ("com.dalvitix.dev4.Igboaudiobible.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                if (fileName != null && fileName.equals(service.loadingFileName))
                {
                    service.broadcastError();

                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        }
    }

    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service)
        {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // All three saver outcomes clear the saving state and then start any pending load, so
            // a switch of cache files proceeds even when the save was cancelled or failed.
            if ("com.dalvitix.dev4.Igboaudiobible.AudioCacheSaver.broadcast.SAVED".equals(action))
            {
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                if (fileName != null && fileName.equals(service.savingFileName))
                {
                    service.broadcastSaved(fileName);

                    service.saving = false;
                    service.savingFileName = "";

                    // loadCache clears pendingFileName itself when it starts. Resetting it here
                    // also covers the case where loadCache skipped the name because it was already
                    // the file being loaded.
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0)
                    {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            }
            else
            if ("com.dalvitix.dev4.Igboaudiobible.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                if (fileName != null && fileName.equals(service.savingFileName))
                {
                    service.broadcastCancelled(fileName);

                    service.saving = false;
                    service.savingFileName = "";

                    if (service.pendingFileName != null && service.pendingFileName.length() > 0)
                    {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            }
            else
            if ("com.dalvitix.dev4.Igboaudiobible.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                if (fileName != null && fileName.equals(service.savingFileName))
                {
                    service.broadcastError();

                    service.saving = false;
                    service.savingFileName = "";

                    if (service.pendingFileName != null && service.pendingFileName.length() > 0)
                    {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            }
        }
    }

    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service)
        {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Only URIs already present in the map are updated. Downloads for entries missing from
            // a newly loaded map are ignored.
            if ("com.dalvitix.dev4.Igboaudiobible.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                String audioURI = intent.getStringExtra(EXTRA_FROM_URI);
                if (audioURI != null && audioURI.length() > 0 && service.cache.contains(audioURI))
                {
                    String goalPath = intent.getStringExtra(EXTRA_TO_PATH);

                    service.cache.setState(audioURI, CacheState.DOWNLOADING);
                    service.broadcastDownloading(audioURI, goalPath);
                }
            }

	        // An intent has a single action, so at most one of these branches runs, even though
	        // this test is not chained to the DOWNLOADING one.
	        if ("com.dalvitix.dev4.Igboaudiobible.FileDownloader.broadcast.DOWNLOADED".equals(action))
	        {
		        String audioURI = intent.getStringExtra(EXTRA_FROM_URI);
		        if (audioURI != null && audioURI.length() > 0 && service.cache.contains(audioURI))
		        {
			        String finalPath = intent.getStringExtra(EXTRA_TO_PATH);

			        // Marks the entry complete and DOWNLOADED; deleteAudio later reverses this
			        // with false and READY.
			        service.cache.setComplete(audioURI, true);
			        service.cache.setState(audioURI, CacheState.DOWNLOADED);

			        // The autoplay flag makes a round trip: downloadAudio sends it to
			        // FileDownloader, which echoes it back here for clients.
			        boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);

			        service.broadcastDownloaded(audioURI, finalPath, autoPlay);
		        }
	        }
	        else
            if ("com.dalvitix.dev4.Igboaudiobible.FileDownloader.broadcast.CANCELLED".equals(action))
            {
	            // A cancelled download only changes the entry's state; clients get no broadcast
	            // from this branch.
	            String audioURI = intent.getStringExtra(EXTRA_FROM_URI);
	            if (audioURI != null && audioURI.length() > 0 && service.cache.contains(audioURI))
	                service.cache.setState(audioURI, CacheState.CANCELLED);
            }
            else
            if ("com.dalvitix.dev4.Igboaudiobible.FileDownloader.broadcast.ERROR".equals(action))
            {
	            String audioURI = intent.getStringExtra(EXTRA_FROM_URI);
	            if (audioURI != null && audioURI.length() > 0 && service.cache.contains(audioURI))
	            {
		            service.cache.setState(audioURI, CacheState.ERROR);

		            String errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
		            // A non-empty message travels in EXTRA_ERROR_MESSAGE, with the URI in EXTRA_FILE,
		            // via broadcastErrorMessage. Otherwise the generic error goes out with EXTRA_FILE set to "".
		            if (errorMessage != null && errorMessage.length() > 0)
			            service.broadcastErrorMessage(audioURI, errorMessage);
		            else
			            service.broadcastError();
	            }
            }
        }
    }

    /**
     * All setup happens in onCreate rather than here.
     */
    public AudioCacheService()
    {
    }

    /**
     * Each broadcast helper builds an intent with one client action plus the DEFAULT category and
     * sends it with sendBroadcast.
     */
    final void broadcastDownloaded(String audioURI, String filePath, boolean autoPlay)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, audioURI);
        intent.putExtra(EXTRA_TO_PATH, filePath);
        intent.putExtra(EXTRA_AUTOPLAY, autoPlay);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(intent);
    }

    /**
     * Carries an empty EXTRA_FILE and no message, so clients cannot tell which item failed.
     */
    final void broadcastError()
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        sendBroadcast(intent);
    }

	/**
	 * Uses the same action as broadcastError, so clients tell the two apart by whether
	 * EXTRA_ERROR_MESSAGE is present.
	 */
	final void broadcastErrorMessage(String audioURI, String errorMsg)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_ERROR_MESSAGE, errorMsg);
		intent.putExtra(EXTRA_FILE, audioURI);
		sendBroadcast(intent);
	}

    /**
     * The status travels as the enum constant's name string, which CacheState.valueOf turns back
     * into the constant.
     */
    final void broadcastStatus(String audioURI, CacheState status)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
	    intent.putExtra(EXTRA_FILE, audioURI);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String audioURI, String filePath)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, audioURI);
        intent.putExtra(EXTRA_TO_PATH, filePath);
        sendBroadcast(intent);
    }

    /**
     * Called by both the loader and saver receivers, so the extra holds a cache file name, not an
     * audio URI.
     */
    final void broadcastCancelled(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String audioURI, String filePath)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, audioURI);
        intent.putExtra(EXTRA_TO_PATH, filePath);
        sendBroadcast(intent);
    }

    /**
     * Returns false when there is no map, the URI is empty, storage is unavailable or the map has
     * no file for the URI. Otherwise it returns true, including when the path is empty and nothing
     * changes, and before an asynchronous delete has finished.
     */
    public final boolean deleteAudio(String fromUri)
    {
        boolean ok = true;

        if (cache == null || fromUri == null || fromUri.length() == 0 || !ConnectivityChecks.isStorageAvailable() || !cache.hasFile(fromUri))
            ok = false;
        else
        {
            final String filePath = cache.getFilePath(fromUri);

            if (filePath != null && filePath.length() > 0)
            {
	            File file = new File(filePath);

                if (file.exists())
                {
                    // The delete runs in a DeleteFileTask, and its outcome is handled by
                    // DeleteFileCallback, which receives this service, the URI and the path.
                    new DeleteFileTask(new DeleteFileCallback(this, fromUri, filePath)).execute(new String[]{filePath});
                }
                else
                {
                    // The file is already gone from disk, so the entry is reset to incomplete and
                    // READY, letting a later downloadAudio fetch it again.
                    cache.setComplete(fromUri, false);
                    cache.setState(fromUri, CacheState.READY);
                }
            }
        }

        return ok;
    }

    /**
     * Returns true when the file is already cached or a download was started. Returns false for a
     * missing map, an empty URI or unavailable storage; the download's own outcome arrives later
     * through the downloader receiver.
     */
    public final boolean downloadAudio(String fromUri, boolean overwrite, boolean autoPlay)
    {
        boolean ok = true;

        if (cache == null || fromUri == null || fromUri.length() == 0)
            ok = false;
        else
        {
            // With overwrite set, this check is skipped and a new path is generated for a fresh
            // download. A recorded path whose file no longer exists also falls through to
            // downloading.
            if (!overwrite && cache.hasFile(fromUri))
            {
                String filePath = cache.getFilePath(fromUri);
                File file = new File(filePath);

                if (file.exists())
                {
                    // already cached: just notify the caller
                    cache.setState(fromUri, CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_ALREADY_IN_CACHE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FROM_URI, fromUri);
                    intent.putExtra(EXTRA_TO_PATH, filePath);
                    intent.putExtra(EXTRA_AUTOPLAY, autoPlay);
                    sendBroadcast(intent);

                    // This early return skips the storage check below, since nothing needs to be
                    // written.
                    return true;
                }
            }

            if (ConnectivityChecks.isStorageAvailable())
            {
                // QUEUED is set before the download starts. DOWNLOADING only arrives later,
                // through FileDownloader's broadcast.
                cache.setState(fromUri, CacheState.QUEUED);

                // make sure our cache directory exists
                File cacheDir = new File(cache.getDirectory());
                // The boolean result of mkdirs is ignored; it is false both on failure and when
                // the directory already exists.
                cacheDir.mkdirs();

                // get new file path and add to cache
                String filePath = cache.generateFilePath(fromUri);
                // The path is stored before FileDownloader starts, so the receiver's contains
                // check passes. It is also what getFilePath reads back on the next line.
                cache.setFilePath(fromUri, filePath);

                // start downloading
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, fromUri);
                intent.putExtra(EXTRA_TO_PATH, cache.getFilePath(fromUri));
                intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
                intent.putExtra(EXTRA_AUTOPLAY, autoPlay);
                // FileDownloader always receives false here; the caller's overwrite flag only
                // affects the cache check above.
                intent.putExtra(EXTRA_OVERWRITE, false);
	            ArrayList<String> unacceptableTypes = new ArrayList<>();
	            unacceptableTypes.add("text/html");
	            intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptableTypes);
                startService(intent);
            }
            else
                ok = false;
        }

        return ok;
    }

    /**
     * Acts only on entries in the DOWNLOADING state, so QUEUED, finished or unknown entries are
     * left alone. The resulting CANCELLED broadcast from FileDownloader is what updates the state.
     */
    public final void cancelDownload(String fromUri)
    {
        if (cache != null && fromUri != null && fromUri.length() > 0)
        {
            CacheState stationState = cache.getStatus(fromUri);

            // only a running download can be cancelled
            if (stationState != CacheState.QUEUED && stationState == CacheState.DOWNLOADING)
            {
                // Sets both the CANCEL action and the FileDownloader component, so the request
                // reaches that service explicitly.
                Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.FileDownloader.action.CANCEL");
                intent.setClass(this, FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, fromUri);
                startService(intent);
            }
        }
    }

    /**
     * Sends the whole map as a parcel to AudioCacheSaver. Only a repeat of the same file name is
     * refused, not a save to another name. If a save of "a.dat" is followed by one of "b.dat",
     * savingFileName becomes "b.dat" and the reply for "a.dat" is ignored.
     */
    private void saveCache(final String fileName)
    {
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFileName))
        {
            Intent saverIntent = new Intent(this, AudioCacheSaver.class);
            saverIntent.putExtra(EXTRA_AUDIO_CACHE, (AudioCacheMap) cache);
            saverIntent.putExtra(EXTRA_FILENAME, fileName);

            saving = true;
            savingFileName = fileName;

            startService(saverIntent);
        }
    }

    /**
     * Starts AudioCacheLoader for the named file and records it as the one being loaded. A second
     * call with the same name while the first is outstanding does nothing.
     */
    final void loadCache(final String fileName)
    {
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(loadingFileName))
        {
            Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
            loaderIntent.putExtra(EXTRA_FILENAME, fileName);

            loading = true;
            loadingFileName = fileName;

            startService(loaderIntent);

            // Clears a pending request that names the file now being loaded.
            if (fileName.equals(pendingFileName))
                pendingFileName = "";
        }
    }

    /**
     * Handles three cases. If "a.dat" is loaded and "b.dat" is requested, "b.dat" becomes pending,
     * "a.dat" is saved, and the saver reply starts loadCache("b.dat"). Requesting "a.dat" again
     * only clears pendingFileName. With nothing loaded, the file is loaded at once.
     */
    public final void requestCache(final String fileName)
    {
        if (fileName != null && fileName.length() > 0)
        {
            if (loadedFileName != null && loadedFileName.length() != 0)
            {
                if (!fileName.equals(loadedFileName))
                {
                    pendingFileName = fileName;

                    // save the currently loaded cache first, then load
                    saveCache(loadedFileName);
                }
                else
                    pendingFileName = "";// we got a request to reload the same file; treat it as a cancellation of a previous request for a new file and ignore it
            }
            else
                loadCache(fileName);// just load the requested cache since there's no cache in memory currently
        }
    }

    /**
     * Returns CacheItem.empty() after onDestroy has set cache to null.
     */
    @Override
    public final CacheItem getItem(String audioURI)
    {
        return cache != null ? cache.getItem(audioURI) : CacheItem.empty();
    }

    /**
     * Each bind returns a new ServiceBinder wrapping this service.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // request onRebind() when clients bind again
        return true;
    }

    /**
     * Replaces a null or AudioCacheMap.EMPTY map with a fresh one so there is always a writable
     * map, then attaches CacheServiceListener. Each receiver is registered only if its field is
     * still null, which prevents double registration.
     */
    @Override
    public void onCreate()
    {
        if (cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();

        cache.setListener(new CacheServiceListener(this));

        if (downloaderReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);

            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, intentFilter);
        }

        if (saverReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);

            if (saverReceiver != null)
            {
                registerAppReceiver(saverReceiver, intentFilter);

                // With the saver receiver newly registered, no earlier save reply can be handled,
                // so the saving state starts cleared.
                saving = false;
                savingFileName = "";
            }
        }

        if (loaderReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);

            if (loaderReceiver != null)
            {
                registerAppReceiver(loaderReceiver, intentFilter);

                // The loading state is reset for the same reason as the saving state.
                loading = false;
                loadingFileName = "";
            }
        }
    }

    /**
     * From API 33, RECEIVER_NOT_EXPORTED keeps the receivers from getting broadcasts sent by other
     * apps; older versions use the two-argument overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, intentFilter);
    }

    /**
     * Maps started-service actions onto the same methods that bound clients call. A missing or
     * empty file name falls back to a default cache file. START_NOT_STICKY means the system does
     * not recreate the service after killing it unless new start intents are pending.
     */
    @Override
    public int onStartCommand(Intent intent, @SuppressWarnings("UnusedParameters") int flags, @SuppressWarnings("UnusedParameters") int startId)
    {
        String action = intent.getAction();

        if (action.equals(SERVICE_ACTION_START))
        {
            // nothing to do for this action
        }
        else
        if (action.equals(SERVICE_ACTION_SAVE_CACHE))
        {
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            if (fileName == null || fileName.length() == 0)
                fileName = "com.dalvitix.dev4.Igboaudiobible_cache.dat";

            saveCache(fileName);
        }
        else
        if (action.equals(SERVICE_ACTION_LOAD_CACHE))
        {
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            if (fileName == null || fileName.length() == 0)
                fileName = "com.dalvitix.dev4.Igboaudiobible_cache.dat";

            loadCache(fileName);
        }
        else
        if (action.equals(SERVICE_ACTION_SET_ITEM))
        {
            // nothing to do for this action
        }
	    else
	    if (action.equals(SERVICE_ACTION_DOWNLOAD))
	    {
		    String fromURI = intent.getStringExtra(EXTRA_FROM_URI);
		    boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
		    boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);

		    downloadAudio(fromURI, overwrite, autoplay);
	    }
	    else
	    if (action.equals(SERVICE_ACTION_DELETE))
	    {
		    String fromURI = intent.getStringExtra(EXTRA_FROM_URI);

		    deleteAudio(fromURI);
	    }

        return Service.START_NOT_STICKY;
    }

    /**
     * The receivers are unregistered before the final save, so no SAVED reply is handled here.
     * saveCache runs before cache is set to null because it skips when the map is null; it also
     * skips when loadedFileName is empty.
     */
    @Override
    public void onDestroy()
    {
        if (downloaderReceiver != null)
        {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null)
        {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;

            saving = false;
            savingFileName = "";
        }

        if (loaderReceiver != null)
        {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;

            loading = false;
            loadingFileName = "";
        }

        saveCache(loadedFileName);

        // Detaching the listener means later changes to that map object are no longer reported
        // through this service.
        if (cache != null)
            cache.setListener(null);

        cache = null;
    }

	/**
	 * The delegating CacheStore methods drop writes and return "", false or CacheState.NONE once
	 * cache is null.
	 */
	@Override
	public final void setState(String audioURI, CacheState state)
	{
		if (cache != null)
			cache.setState(audioURI, state);
	}

	@Override
	public final boolean contains(String audioURI)
	{
		return cache != null && cache.contains(audioURI);
	}

	@Override
	public final String getFilePath(String audioURI)
	{
		return cache != null ? cache.getFilePath(audioURI) : "";
	}

	@Override
	public final String getFileName(String audioURI)
	{
		return cache != null ? cache.getFileName(audioURI) : "";
	}

	@Override
	public final String generateFilePath(String audioURI)
	{
		return cache != null ? cache.generateFilePath(audioURI) : "";
	}

	@Override
	public final String getDirectory()
	{
		return cache != null ? cache.getDirectory() : "";
	}

	@Override
	public final void setProgress(String audioURI, int percent, CacheState state)
	{
		if (cache != null)
			cache.setProgress(audioURI, percent, state);
	}

	@Override
	public final void setComplete(String audioURI, boolean complete)
	{
		if (cache != null)
			cache.setComplete(audioURI, complete);
	}

	@Override
	public final void setFilePath(String audioURI, String filePath)
	{
		if (cache != null)
			cache.setFilePath(audioURI, filePath);
	}

	@Override
	public final CacheState getStatus(String audioURI)
	{
		return cache != null ? cache.getStatus(audioURI) : CacheState.NONE;
	}

    /**
     * This two-argument overload forwards the progress without a state.
     */
    @Override
    public final void setProgress(String audioURI, int percent)
    {
        if (cache != null)
            cache.setProgress(audioURI, percent);
    }

    /**
     * The listener is stored on the service and not passed to the map, which keeps the listener
     * attached in onCreate or after a load.
     */
    @Override
    public final void setListener(CacheListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns false after onDestroy, so deleteAudio and downloadAudio treat every URI as uncached
     * once the map is gone.
     */
    @Override
    public final boolean hasFile(String audioURI)
    {
        return cache != null && cache.hasFile(audioURI);
    }
}
