// Replacement for the unserved library org.codechimp.apprater (AppRater), written from this
// project's callers; not the library's code.
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days. The
 * counts live in the "apprater" shared preferences.
 */
public class AppRater {

    static final String PREFS = "apprater";
    static final String KEY_LAUNCH_COUNT = "launch_count";
    static final String KEY_DATA_PRIMEIRO = "date_firstlaunch";
    static final String KEY_NAO_MOSTRAR = "dontshowagain";

    static final int LAUNCHES_ATE_PEDIR = 7;
    static final int DIAS_ATE_PEDIR = 3;

    /**
     * Counts this launch. Returns the rate dialog's builder (not shown) when the launch count and
     * the days since the first launch have both been reached, and the user has not rated nor
     * refused; otherwise null.
     */
    public static AlertDialog.Builder app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_NAO_MOSTRAR, false)) {
            return null;
        }
        SharedPreferences.Editor editor = prefs.edit();
        long launches = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        editor.putLong(KEY_LAUNCH_COUNT, launches);
        long primeiro = prefs.getLong(KEY_DATA_PRIMEIRO, 0);
        if (primeiro == 0) {
            primeiro = System.currentTimeMillis();
            editor.putLong(KEY_DATA_PRIMEIRO, primeiro);
        }
        editor.apply();

        if (launches >= LAUNCHES_ATE_PEDIR
                && System.currentTimeMillis() >= primeiro + DIAS_ATE_PEDIR * 24L * 60 * 60 * 1000) {
            return showRateAlertDialog(context, editor);
        }
        return null;
    }

    /**
     * Builds the rate dialog. "Rate" opens the store page and "No, thanks" stops further asking;
     * "Later" starts the count again from this moment.
     *
     * @param editor editor of the app rater's preferences; null takes a new one.
     */
    public static AlertDialog.Builder showRateAlertDialog(final Context context, SharedPreferences.Editor editor) {
        final SharedPreferences.Editor ed = editor != null ? editor
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        CharSequence nomeApp = context.getApplicationInfo().loadLabel(context.getPackageManager());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Rate " + nomeApp);
        builder.setMessage("If you enjoy using " + nomeApp
                + ", please take a moment to rate it. Thanks for your support!");
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ed.putBoolean(KEY_NAO_MOSTRAR, true).apply();
                abrirLoja(context);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ed.putLong(KEY_DATA_PRIMEIRO, System.currentTimeMillis());
                ed.putLong(KEY_LAUNCH_COUNT, 0);
                ed.apply();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ed.putBoolean(KEY_NAO_MOSTRAR, true).apply();
                dialog.dismiss();
            }
        });
        return builder;
    }

    private static void abrirLoja(Context context) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page instead.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            context.startActivity(intent);
        }
    }
}
