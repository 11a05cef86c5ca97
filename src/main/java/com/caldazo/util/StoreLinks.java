/*
 * Opens app-store pages through ACTION_VIEW intents in a new task. When no app handles the market:
 * scheme, it falls back to a web address.
 */
package com.caldazo.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StoreLinks {

    public static void openAppPage(Context context) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity throws ActivityNotFoundException when no installed app handles the market:
        // URI, which sends control to the web fallback below.
        try {
            viewIntent.setData(Uri.parse("market://dev?id=YOUR_DEVELOPER_ID"));
            context.startActivity(viewIntent);
        } catch (ActivityNotFoundException anfe) {
            viewIntent.setData(Uri.parse("https://www.player.com"));
            context.startActivity(viewIntent);
        }
    }

    public static void openAppPage(Context context, String packageName) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // The package name goes into the id parameter of the details page.
            viewIntent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(viewIntent);
        } catch (ActivityNotFoundException anfe) {
            viewIntent.setData(Uri.parse("https://www.player.com" + packageName));
            context.startActivity(viewIntent);
        }
    }

}
