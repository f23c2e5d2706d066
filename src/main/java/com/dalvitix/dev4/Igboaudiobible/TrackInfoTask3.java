package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;

/** A track-info loader; the screens keep one to cancel it. */
public abstract class TrackInfoTask3<Params, Result> extends AsyncTask<Params, Void, Result> {
}
