// Stand-in for the AppBrain ad SDK: its start-up call; no ad is shown.
package com.appbrain;

import android.content.Context;

public class AppBrain {
    public static void init(Context context) {
    }
}
