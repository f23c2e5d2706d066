package com.dalvitix.dev4.Igboaudiobible;

/**
 * Resets the task's audio screen, then reloads it.
 */
final class ReloadRunnable implements Runnable {
    final HistoryReadTask reloadTarget;

    ReloadRunnable(HistoryReadTask a) {
        reloadTarget = a;
    }

    @Override
    public final void run() {
        reloadTarget.audio.reset();
        reloadTarget.audio.reload();
    }
}
