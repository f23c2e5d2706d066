package com.dalvitix.dev4.Igboaudiobible;

/** The share provider's observer on its model: it lets every choice launch and be recorded. */
final class HistoryObserverImpl implements OnChooseActivityListener {
    final ShareActionProvider provider;

    HistoryObserverImpl(ShareActionProvider provider, byte unused) {
        this.provider = provider;
    }

    @Override
    public boolean onChooseActivity() {
        return false;
    }
}
