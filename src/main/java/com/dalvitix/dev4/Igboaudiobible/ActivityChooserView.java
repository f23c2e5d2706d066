package com.dalvitix.dev4.Igboaudiobible;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

/**
 * The share button in the action bar. A click lists the model's share targets, best ranked first;
 * the chosen one is recorded in the model's history and launched.
 */
class ActivityChooserView extends ImageButton
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private ActivityChooserModel model;

    private ShareActionProvider provider;

    ActivityChooserView(Context context) {
        super(context, null, android.R.attr.actionButtonStyle);
    }

    /** Sets the model that holds the share targets and their history. */
    final void setActivityChooserModel(ActivityChooserModel model) {
        this.model = model;
    }

    /** Sets the button's icon. */
    final void setIcon(Drawable icon) {
        setImageDrawable(icon);
    }

    /** Sets the provider whose context launches the chosen target. */
    final void setProvider(ShareActionProvider provider) {
        this.provider = provider;
    }

    /** Labels the icon-only button for accessibility. */
    final void setShareContentDescription() {
        setContentDescription(getContext().getString(R.string.share));
    }

    /** Makes a click open the list of targets. */
    final void listenForClicks() {
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        PopupMenu popup = new PopupMenu(getContext(), this);
        PackageManager packageManager = getContext().getPackageManager();
        Menu menu = popup.getMenu();
        // Item ids are model positions, as in ShareActionProvider's sub menu.
        for (int i = 0; i < model.getActivityCount(); i++) {
            menu.add(0, i, i, model.getActivity(i).loadLabel(packageManager));
        }
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent launchIntent = model.chooseActivity(item.getItemId());
        if (launchIntent != null) {
            provider.context.startActivity(launchIntent);
        }
        return true;
    }
}
