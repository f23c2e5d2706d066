package com.dalvitix.dev4.Igboaudiobible;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model's history file (as HistoryWriteTask writes it) into its historical records,
 * then has the main thread trim and re-rank them.
 */
final class HistoryReadTask implements Runnable {
    final ActivityChooserModel audio;

    HistoryReadTask(ActivityChooserModel model, byte unused) {
        audio = model;
    }

    @Override
    public void run() {
        List records = new ArrayList();
        FileInputStream in;
        try {
            in = audio.context.openFileInput(audio.historyFileName);
        } catch (FileNotFoundException e) {
            return; // Nothing chosen yet.
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && HistoryWriteTask.TAG_RECORD.equals(parser.getName())) {
                    records.add(new ActivityTimeWeight(
                            parser.getAttributeValue(null, HistoryWriteTask.ATTRIBUTE_ACTIVITY),
                            Long.parseLong(parser.getAttributeValue(null, HistoryWriteTask.ATTRIBUTE_TIME)),
                            Float.parseFloat(parser.getAttributeValue(null, HistoryWriteTask.ATTRIBUTE_WEIGHT))));
                }
            }
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            Log.e(ActivityChooserModel.LOG_TAG, "Error reading history file " + audio.historyFileName, e);
            return;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // Nothing was written, so nothing is lost.
            }
        }
        synchronized (audio.historyLock) {
            // The file's records are older than any chosen while it was read.
            audio.historicalRecords.addAll(0, records);
        }
        audio.handler.post(new ReloadRunnable(this));
    }
}
