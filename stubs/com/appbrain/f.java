// Stand-in for the AppBrain ad SDK: its start-up call; no ad is shown.
package com.appbrain;

import android.content.Context;

public class f {
    public static void a(Context context) {
    }
}
