/*
 * Counts app launches in SharedPreferences named after the package and offers a one-time rating
 * dialog. The dialog appears from the second launch on, once a day has passed since the first
 * recorded launch. Showing it sets "dontshowagain", so later calls return at once. The dialog's
 * buttons open the app's store page, start a feedback e-mail, or just close it. showRateDialog
 * reads the app and package names that maybeShowRateDialog stores in static fields, so it relies
 * on that having run first.
 */
package evrimex.bad.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RateDialog {

    private static String appName = "";
    private static String packageName = "";

    static String getPackageName() {
        return packageName;
    }

    /**
     * Meant to be called once per launch; each call counts as one launch.
     */
    public static void maybeShowRateDialog(Context context) {

        appName = context.getResources().getString( R.string.app_name );
        packageName = context.getPackageName();

        // Preferences are keyed by the package name, so counters survive until the app's data is
        // cleared.
        SharedPreferences sharedPreferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);

        if (sharedPreferences.getBoolean("dontshowagain", false) == true)
            return;

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Increment launch counter
        long launch_count = sharedPreferences.getLong("launch_count", 0) + 1;
        // The counter is bumped on every call until the dialog has been shown.
        editor.putLong("launch_count", launch_count);
        
        // Zero means no first launch is stored yet, so the current time becomes the first launch.
        Long date_firstlaunch = sharedPreferences.getLong("date_firstlaunch", 0);
        if (date_firstlaunch == 0) {
            date_firstlaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstlaunch);
        }

        // Wait at least one day before opening dialog
        if (launch_count >= 2) {
            // 24*60*60*1000 is 86,400,000 ms, which fits in an int. First launch at time t: a
            // second launch at t+2 h shows nothing, while one at t+25 h shows the dialog.
            if (System.currentTimeMillis() >= date_firstlaunch + (1 * 24*60*60*1000)) {
                showRateDialog(context, editor);
            }
        }

        // Persists the counter and first-launch time whether or not the dialog was shown.
        editor.commit();
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        // With a null editor the dialog shows without being marked as seen, so it can appear
        // again.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }

        // Built in code: a message and three buttons stacked vertically.
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate " + appName);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(context);
        tv.setText("Thanks for using " + appName + ", please take a moment to rate it. Thanks for your support!");
        // Width is in pixels, as TextView.setWidth takes them.
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(context);
        b1.setText("I love it!");
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme opens the store listing for this package.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(context);
        b2.setText("Needs work!");
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with text/plain lets any sending app take the prefilled address and
                // subject.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, appName + " Needs Improvement!");
                email.setType("text/plain");
                context.startActivity(email);
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(context);
        b3.setText("No, thanks");
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);        
        dialog.show();        
    }
}
