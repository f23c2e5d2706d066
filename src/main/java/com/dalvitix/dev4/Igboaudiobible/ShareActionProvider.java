package com.dalvitix.dev4.Igboaudiobible;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.SubMenu;

/**
 * This is a provider for a share action. It is responsible for creating
 * views that enable data sharing and also to show a sub menu with
 * sharing activities if the hosting item is placed on the overflow menu.
 */
public class ShareActionProvider extends ActionProvider {

    /**
     * Listener for the event of selecting a share target.
     */
    ChooserListener chooserListener;

    /**
     * The context for accessing resources.
     */
    final Context context;

    /**
     * Listener registered on the share history model.
     */
    private OnChooseActivityListener historyObserver;

    /**
     * Number of activities shown before the "see all" sub menu.
     */
    private int maxVisibleActivities = 4;

    /**
     * Click listener for the menu items in the overflowed menu.
     */
    private final MenuItemClickListener menuItemClickListener = new MenuItemClickListener(this, (byte) 0);

    /**
     * The name of the file with share history data.
     */
    String shareHistoryFileName = "share_history.xml";

    /**
     * Creates a new instance.
     *
     * @param context The context for accessing resources.
     */
    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Sets an intent with information about the share action.
     *
     * @param shareIntent The share intent.
     *
     * @see Intent
     */
    public final void setShareIntent(Intent shareIntent) {
        // The model is looked up by history file name. The intent, listener and views share a
        // model only while shareHistoryFileName stays the same.
        ActivityChooserModel dataModel = ActivityChooserModel.getInstance(
                context, shareHistoryFileName);
        dataModel.setIntent(shareIntent);
    }

    /**
     * Set the name of the file with share history data.
     *
     * @param shareHistoryFileName The file name.
     */
    public final void setShareHistoryFileName(String shareHistoryFileName) {
        // The observer is registered only once a chooser listener exists. With none set, this only
        // changes which model later calls use.
        this.shareHistoryFileName = shareHistoryFileName;
        if (chooserListener!= null ) {
            if (historyObserver == null) {
                historyObserver = new HistoryObserverImpl(this, (byte) 0);
            }
            ActivityChooserModel dataModel = ActivityChooserModel.getInstance(
                    context, shareHistoryFileName);
            dataModel.setOnChooseActivityListener(historyObserver);
        }
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserModel dataModel = ActivityChooserModel.getInstance(context,
                shareHistoryFileName);

        ActivityChooserView activityChooserView = new ActivityChooserView(context);
        activityChooserView.setActivityChooserModel(dataModel);

        TypedValue outTypedValue = new TypedValue();
        context.getTheme().resolveAttribute(
                R.attr.actionModeShareDrawable, outTypedValue, true);

        // resourceId stays 0 if the theme lacks the attribute, and getDrawable(0) then throws.
        int iconId = outTypedValue.resourceId;
        activityChooserView.setIcon(context.getResources().getDrawable(iconId));

        activityChooserView.setProvider(this);

        activityChooserView.setShareContentDescription();
        activityChooserView.listenForClicks();

        return activityChooserView;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.clear();

        ActivityChooserModel dataModel = ActivityChooserModel.getInstance(context,
                shareHistoryFileName);

        PackageManager packageManager = context.getPackageManager();

        final int activityCount = dataModel.getActivityCount();
        // Example: with 7 activities and a limit of 4, items 0–3 are shown, followed by a "see
        // all" submenu with id 4 that holds all 7. Item ids equal model positions.
        final int itemCount = Math.min(activityCount, maxVisibleActivities);

        for (int i = 0; i < itemCount; i++) {
            ResolveInfo activity = dataModel.getActivity(i);
            subMenu.add(0, i, i, activity.loadLabel(packageManager))
                    .setIcon(activity.loadIcon(packageManager))
                            .setOnMenuItemClickListener(menuItemClickListener);
        }

        if (itemCount < activityCount) {
            SubMenu expandedSubMenu =
                    subMenu.addSubMenu(0, itemCount, itemCount,
                            context.getString(R.string.activity_chooser_view_see_all));
            // The expanded list starts again at index 0, so it repeats the items already shown
            // above.
            for (int i = 0; i < activityCount; i++) {
                ResolveInfo activity = dataModel.getActivity(i);
                expandedSubMenu.add(0, i, i, activity.loadLabel(packageManager))
                        .setIcon(activity.loadIcon(packageManager))
                                .setOnMenuItemClickListener(menuItemClickListener);
            }
        }
    }
}
