/*
 * Serializes a snapshot of the ActivityChooserModel's historical records as XML into the model's
 * private history file, which HistoryReadTask parses back by the same tag and attribute names. The
 * records are copied under historyLock, so the slow file work runs without holding the lock while
 * other threads add records. Each run rewrites the whole file from that snapshot. An IOException
 * is logged and the run ends.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Writes the model's historical records to its history file, one element a record. */
final class HistoryWriteTask implements Runnable {
    /**
     * These names are shared with HistoryReadTask. Changing one here stops existing files from
     * being read back.
     */
    static final String TAG_HISTORICAL_RECORDS = "historical-records";
    static final String TAG_RECORD = "historical-record";
    static final String ATTRIBUTE_ACTIVITY = "activity";
    static final String ATTRIBUTE_TIME = "time";
    static final String ATTRIBUTE_WEIGHT = "weight";

    final ActivityChooserModel model;

    HistoryWriteTask(ActivityChooserModel model, byte unused) {
        this.model = model;
    }

    @Override
    public void run() {
        List records;
        // Copying under the same lock HistoryReadTask uses for its insert gives a consistent list
        // to iterate after the lock is released.
        synchronized (model.historyLock) {
            records = new ArrayList(model.historicalRecords);
        }
        try {
            // Without MODE_APPEND the file is replaced, so it always holds just this snapshot.
            FileOutputStream out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", Boolean.TRUE);
                serializer.startTag(null, TAG_HISTORICAL_RECORDS);
                for (int i = 0; i < records.size(); i++) {
                    ActivityTimeWeight record = (ActivityTimeWeight) records.get(i);
                    serializer.startTag(null, TAG_RECORD);
                    serializer.attribute(null, ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
                    // Time and weight go out through String.valueOf so that Long.parseLong and
                    // Float.parseFloat read them back, e.g. weight 1.0f becomes "1.0".
                    serializer.attribute(null, ATTRIBUTE_TIME, String.valueOf(record.time));
                    serializer.attribute(null, ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
                    serializer.endTag(null, TAG_RECORD);
                }
                serializer.endTag(null, TAG_HISTORICAL_RECORDS);
                serializer.endDocument();
            } finally {
                // Closing in finally releases the file even when serialization throws. An
                // IOException from the close still reaches the catch below.
                out.close();
            }
        } catch (IOException e) {
            Log.e(ActivityChooserModel.LOG_TAG, "Error writing history file " + model.historyFileName, e);
        }
    }
}
