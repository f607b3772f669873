package lib.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * StoreLauncher opens the app's store page: the market app, or the web page where nothing shows it.
 */
public class StoreLauncher {

    public static void openStorePage(Context context) {
        // The package name doubles as the store id in both links.
        String id = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        // No activity resolves the market link, so the same id goes to the web page instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id));
        }
        context.startActivity(intent);
    }
}
