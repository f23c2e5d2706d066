/*
 * Handles a share menu click. The item's id is used as a position in the provider's
 * ActivityChooserModel, and the intent that the model returns is started.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

/** Launches the share target whose model position is the clicked item's id. */
final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    final ShareActionProvider provider;

    MenuItemClickListener(ShareActionProvider provider, byte unused) {
        this.provider = provider;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent launchIntent = ActivityChooserModel.getInstance(provider.context,
                provider.shareHistoryFileName).chooseActivity(item.getItemId());
        // Null comes back, for example, when a choose listener consumed the choice. In that case
        // nothing starts.
        if (launchIntent != null) {
            provider.context.startActivity(launchIntent);
        }
        // The click counts as handled either way.
        return true;
    }
}
