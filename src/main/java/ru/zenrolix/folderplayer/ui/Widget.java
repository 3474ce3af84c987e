/*
 * A home-screen widget that shows the player's state and passes button taps on to the player
 * service. Every redraw goes through updateAppWidget, which picks the active or inactive layout
 * from a PlayerState. onUpdate draws every instance as off. onReceive rebuilds every instance from
 * the state and title carried in the received Intent. The buttons send PlayerMessage commands to
 * PlayerService through PendingIntents, and tapping the background opens PlayerActivity.
 */
package ru.zenrolix.folderplayer.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

import ru.zenrolix.folderplayer.R;
import ru.zenrolix.folderplayer.main.PlayerActivity;
import ru.zenrolix.folderplayer.player.PlayerService;
import ru.zenrolix.folderplayer.player.message.PlayerMessage;
import ru.zenrolix.folderplayer.player.message.PlayerMessageType;
import ru.zenrolix.folderplayer.player.state.PlayerState;
import ru.zenrolix.folderplayer.player.state.PlayerStateType;

public class Widget extends AppWidgetProvider {

    /**
     * The extra key for the track title, read by onReceive from the same Intent that carries the
     * PlayerState extras.
     */
    public final static String PARAM_TITLE = "PARAM_TITLE";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // These system-driven updates carry no player data, so each widget is drawn from a
            // default OFF state with an empty title.
            updateAppWidget(context, appWidgetManager, appWidgetId, new PlayerState(), "");
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, PlayerState state, String title) {
        // Only OFF counts as inactive. PAUSE still shows the controls.
        boolean activeMode = (state.type != PlayerStateType.OFF);
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), (activeMode ? R.layout.widget : R.layout.widget_inactive));
        // Construct the Intent object
        Intent intent = new Intent(context, PlayerActivity.class);

        // The background opens the activity in both layouts, so it is wired before the active-mode
        // branch.
        views.setOnClickPendingIntent(R.id.panel_background, PendingIntent.getActivity(context, 0, intent, 0));
        if (activeMode) {
            views.setOnClickPendingIntent(R.id.title, PendingIntent.getActivity(context, 0, intent, 0));
            views.setTextViewText(R.id.title, title);
            // Shows pause while playing and play otherwise, so the icon matches the action a tap
            // will perform.
            views.setImageViewResource(R.id.play, (state.type == PlayerStateType.PLAY ? R.mipmap.ic_media_pause : R.mipmap.ic_media_play));

            // Each service PendingIntent gets its own request code, 0 to 3. The four Intents
            // target the same service and differ only in their extras, which PendingIntent
            // matching ignores. With shared codes the buttons would resolve to one PendingIntent
            // and all send the same command.
            views.setOnClickPendingIntent(R.id.prev, PendingIntent.getService(context, 0,
                    (new PlayerMessage(PlayerMessageType.PREV)).fillIntent(new Intent(context, PlayerService.class)), 0));
            views.setOnClickPendingIntent(R.id.play, PendingIntent.getService(context, 1,
                    (new PlayerMessage(PlayerMessageType.PLAY_PAUSE)).fillIntent(new Intent(context, PlayerService.class)), 0));
            views.setOnClickPendingIntent(R.id.next, PendingIntent.getService(context, 2,
                    (new PlayerMessage(PlayerMessageType.NEXT)).fillIntent(new Intent(context, PlayerService.class)), 0));
            views.setOnClickPendingIntent(R.id.close, PendingIntent.getService(context, 3,
                    (new PlayerMessage(PlayerMessageType.STOP)).fillIntent(new Intent(context, PlayerService.class)), 0));
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // The base class handles the standard widget actions first. Every broadcast received,
        // those actions included, then redraws all instances from this Intent's extras, so an
        // Intent without them draws the OFF layout.
        super.onReceive(context, intent);
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Looks up every placed instance of this provider, so the redraw does not depend on widget
        // ids being present in the Intent.
        int[] appWidgetIDs = appWidgetManager.getAppWidgetIds(thisAppWidget);
        for (int appWidgetID: appWidgetIDs) {
            updateAppWidget(context, appWidgetManager, appWidgetID, new PlayerState(intent), intent.getStringExtra(PARAM_TITLE));
        }
    }
}
