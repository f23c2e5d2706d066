package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Class for remembering a flat set of activities associated with an Intent 
 * and managing historical choices data.
 */
class ActivityChooserModel extends DataSetObservable {
    
    // For debugging: 
    static final String LOG_TAG = ActivityChooserModel.class.getSimpleName(); 

    /**
     * Guards activities, historicalRecords and the history flags below.
     */
    final Object historyLock = new Object();

    private final List activities = new ArrayList(); 

    final List historicalRecords = new ArrayList();
    
    private OnChooseActivityListener chooseListener;

    private static final Object sRegistryLock = new Object();
    
    /**
     * Maps a history file name, as passed to getInstance, to its model, so there is one model per
     * name process-wide. Guarded by sRegistryLock.
     */
    private static final Map sRegistry = new HashMap();

    /**
     * A single thread runs history reads and writes one at a time, in the order they were
     * submitted.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();
    
    final Context context;

    final String historyFileName; 
    
    private PlaylistsListener persistHistoryListener = new AppRanker(this,(byte) 0);

    private Intent launchIntent;
    
    /**
     * Once the record count exceeds this, trimHistory drops the oldest records.
     */
    private int historyMaxSize = 50;
    
    private boolean canReadHistory = true;
    
    private boolean historyRead = false;
    
    boolean historyChanged = true;
    
    /**
     * new Handler() binds to the Looper of the constructing thread, so the first getInstance call
     * for a name must run on a thread that has one.
     */
    final Handler handler = new Handler(); 
    
    /**
     * Returns the singleton for the given context and data file.
     *
     * @param context The context.
     * @param historyFileName The history file name.
     * @return The model registered for the file name.
     */
    public static ActivityChooserModel getInstance(Context context, String historyFileName) {
        // The registry lock is held across lookup, creation and read scheduling, so concurrent
        // callers with one name get the same model.
        synchronized (sRegistryLock) {
            ActivityChooserModel dataModel = (ActivityChooserModel) sRegistry.get(historyFileName);
            if (dataModel == null) {
                dataModel = new ActivityChooserModel(context, historyFileName);
                sRegistry.put(historyFileName, dataModel);
            }
           synchronized (dataModel.historyLock) {
               // A read is queued only while allowed and the history is marked changed. Clearing
               // canReadHistory stops repeat reads until a write sets it again. historyRead is
               // what addHistoricalRecord requires.
               if (dataModel.canReadHistory && dataModel.historyChanged) {
                   dataModel.canReadHistory = false;
                   dataModel.historyRead = true; 
                   // With a null or empty name no read runs and the history stays in memory only.
                   if (!TextUtils.isEmpty(dataModel.historyFileName)) {
                       sExecutor.execute(new HistoryReadTask(dataModel,(byte)0));
                   }
               }
           }           
           return dataModel;
        }
    }

    /**
     * Constructor.
     *
     * @param context The {@link android.content.Context}.
     * @param historyFileName The history XML file.
     */
    private ActivityChooserModel(Context context, String historyFileName) {
        // Holds the application context because the registry keeps models beyond any one activity.
        this.context = context.getApplicationContext(); 
        // "history" becomes "history.xml"; "history.xml", null and "" are kept as they are. The
        // registry keys on the raw name, so "history" and "history.xml" give two models using one
        // file.
        if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName + ".xml";
        } else {
            this.historyFileName = historyFileName;
        }
    }
    
    /**
     * Adds an activity as a historical choice record.
     *
     * @param historicalRecord The activity choice.
     * @return Whether a record was added.
     */
    private boolean addHistoricalRecord(ActivityTimeWeight historicalRecord) {
    	
        final boolean added;
        
        // Adds the record, trims to the maximum, queues an asynchronous write and then notifies
        // the listener. Throws IllegalStateException if getInstance never queued a read. The
        // nested lock is re-entrant.
        synchronized (historyLock) {
        	added = historicalRecords.add(historicalRecord); 
        	if (added) {
        		historyChanged = true; 
        		trimHistory();
        		synchronized (historyLock) {
        			if (!historyRead) {
        				throw new IllegalStateException("No preceding call to #readHistoricalData");
        			}
        			if (historyChanged) {
        				// Marks the history as persisted before the write has actually run on
        				// sExecutor.
        				historyChanged = false; 
        				canReadHistory = true;
        				if (!TextUtils.isEmpty(historyFileName)) {
        					sExecutor.execute(new HistoryWriteTask(this,(byte) 0));
        				}
        			}
        		}
        		persistHistory();
        	}
        }
        return added;
    }
    
    /**
     * Passes the activities and the history to the listener and notifies observers.
     */
    final void persistHistory() {
        synchronized (historyLock) {
            // With no listener or no resolved activities, nothing is reported and observers are
            // not notified.
            if (persistHistoryListener!=null && !activities.isEmpty()) {
            	PlaylistsListener listener = persistHistoryListener;
            	Intent i = launchIntent;
                // The listener gets the live activities list but only a read-only view of the
                // records.
                listener.onListsUpdated(activities, Collections.unmodifiableList(historicalRecords));
                notifyChanged();
            }
        }
    }

    /**
     * The caller must hold historyLock. It removes from the front, oldest first by insertion
     * order: with 53 records and a maximum of 50, the first 3 go.
     */
    final void trimHistory() {
        final List historicalRecords = this.historicalRecords;
        final int recordCount = historicalRecords.size();
        int removeCount = recordCount - historyMaxSize;
        if (removeCount <= 0) {
            return;
        }
        historyChanged = true;
        for (int i = 0; i < removeCount; i++) {
            historicalRecords.remove(0);
        }
    }
    
    /**
     * Gets the number of activities in the model.
     * 
     * @return The activity count.
     */
    public final int getActivityCount() {
        synchronized (historyLock) {
            return activities.size();
        }
    }

    /**
     * Gets the index of a the given activity.
     *
     * @param activity The activity.
     *
     * @return The index if found, -1 otherwise.
     */
    public final int getActivityIndex(ResolveInfo activity) {
        // Matches by reference, so only the ResolveInfo instance that getActivity returned is
        // found, not an equal copy.
        List activities = this.activities;
        final int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
            ResolveInfoWeight currentActivity = (ResolveInfoWeight) activities.get(i);
            if (currentActivity.resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Gets an activity at the passed index.
     *
     * @see #getActivityCount()
     * @see #getActivityIndex(ResolveInfo)
     *
     * @param index The index.
     * @return The activity.
     */
    public final ResolveInfo getActivity(final int index) {
        synchronized (historyLock) {
            // Throws IndexOutOfBoundsException unless 0 <= index < getActivityCount().
            return ((ResolveInfoWeight) activities.get(index)).resolveInfo;
        }
    }

    /**
     * Sets the intent for which to choose an activity.
     *
     * @param intent The intent.
     */
    public final void setIntent(Intent intent) {
        synchronized (historyLock) {
            // The check is by reference. An equal but distinct intent clears the list and queries
            // the package manager again.
            if (launchIntent == intent) {
                return;
            }
            launchIntent = intent;
            activities.clear();
            if (launchIntent != null) {
                // Update activities.
                PackageManager packageManager = context.getPackageManager();
                // Activities keep the order of the query result, and index 0 is what
                // getDefaultActivity returns.
                List resolveInfos = packageManager.queryIntentActivities(launchIntent,0);
                final int resolveInfoCount = resolveInfos.size();
                for (int i = 0; i < resolveInfoCount; i++) {
                    ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
                    activities.add(new ResolveInfoWeight(this, resolveInfo));
                }
                persistHistory();
            } else {
                notifyChanged();
            }
        }
    }

    /**
     * Sets the observer for choose activity events.
     *
     * @param listener The listener
     */
    public final void setOnChooseActivityListener(OnChooseActivityListener listener) {
        chooseListener = listener;
    }
    
    /**
     * Chooses a activity to handle the current intent.
     *
     * @param index The index of the activity to choose.
     * 
     * @return An {@link android.content.Intent} for launching the activity or null if the
     *         policy has consumed the intent.
     *         
     * @see OnChooseActivityListener
     */
    public final Intent chooseActivity(int index) {
        // The index must be valid. The returned intent is a copy of launchIntent made explicit for
        // the chosen component.
        ResolveInfoWeight chosenActivity = (ResolveInfoWeight) activities.get(index);
        ComponentName chosenName = new ComponentName(chosenActivity.resolveInfo.activityInfo.packageName,
                chosenActivity.resolveInfo.activityInfo.name);
        Intent choiceIntent = new Intent(launchIntent);
        choiceIntent.setComponent(chosenName);
        boolean handled = false; 
        if (chooseListener != null) {
            Intent choiceIntentCopy = new Intent(choiceIntent);
            handled = chooseListener.onChooseActivity();
        }
        // A choice the listener handled returns null and adds no history record.
        if (handled) { 
            return null;
        }
        // Each unhandled choice records weight 1.0 stamped with the current time.
        addHistoricalRecord(new ActivityTimeWeight(chosenName, System.currentTimeMillis(),
                    1.0F));
        return choiceIntent;
    }

    /**
     * Returns the default activity if any. This is the top rated activity.
     *
     * @return The default activity, <code>null</code> If not activity is rated.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized (historyLock) {
            if (!activities.isEmpty()) {
                // The default is simply the first entry in the activities list.
                return ((ResolveInfoWeight) activities.get(0)).resolveInfo;
            }
        }
        return null;
    }

    /**
     * Weight is old default weight - chosen weight + 5. With old 3 and chosen 1 it is 7, and
     * choosing index 0 itself gives 5. A null entry at index 0 gives 1.
     */
    public final void setDefaultActivity(int index) {
    	ResolveInfoWeight newDefaultActivity = (ResolveInfoWeight) activities.get(index);
    	ResolveInfoWeight oldDefaultActivity = (ResolveInfoWeight)activities.get(0);
    	final float weight;
    	float oldDefaultWeight = 0;
    	if (oldDefaultActivity != null) {
        	oldDefaultWeight = oldDefaultActivity.weight;
    		weight = (oldDefaultWeight - newDefaultActivity.weight) + 5; 
    	} else {
    		weight = 1;
    	}
    	
       	ComponentName defaultName = new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName,
                newDefaultActivity.resolveInfo.activityInfo.name);
        ActivityTimeWeight newAutoDefault = new ActivityTimeWeight(defaultName,
                System.currentTimeMillis(), weight);
        addHistoricalRecord(newAutoDefault);    	
    }
}
