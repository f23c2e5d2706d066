package com.dalvitix.dev4.Igboaudiobible;

/**
 * Trims the history that the task read into its model, then re-ranks the model and notifies it.
 */
final class ReloadRunnable implements Runnable {
    final HistoryReadTask reloadTarget;

    ReloadRunnable(HistoryReadTask a) {
        reloadTarget = a;
    }

    @Override
    public final void run() {
        synchronized (reloadTarget.audio.historyLock) { reloadTarget.audio.trimHistory(); }
        reloadTarget.audio.persistHistory();
    }
}
