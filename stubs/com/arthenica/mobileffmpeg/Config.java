// Stand-in for mobile-ffmpeg's Config: keeps and logs the last command's output.
package com.arthenica.mobileffmpeg;

import android.util.Log;

public final class Config {
    static volatile String lastCommandOutput = "";

    private Config() {
    }

    public static void printLastCommandOutput(int logPriority) {
        Log.println(logPriority, "mobile-ffmpeg", lastCommandOutput);
    }
}
