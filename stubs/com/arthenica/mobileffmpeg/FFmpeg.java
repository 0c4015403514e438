// Stand-in for mobile-ffmpeg's FFmpeg: no transcoder here, so the input file is copied unchanged to the output path.
package com.arthenica.mobileffmpeg;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FFmpeg {
    private FFmpeg() {
    }

    /** Runs the arguments "... -i IN ... OUT" as a copy of IN to OUT; 0 on success, 1 otherwise. */
    public static int execute(String[] args) {
        String input = null;
        for (int i = 0; i < args.length - 1; i++) {
            if ("-i".equals(args[i])) input = args[i + 1];
        }
        String output = args[args.length - 1];
        if (input == null || output.equals(input)) {
            Config.lastCommandOutput = "ffmpeg stand-in: no input/output in \"" + String.join(" ", args) + "\"";
            return 1;
        }
        try {
            Files.copy(new File(input).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
            Config.lastCommandOutput = "ffmpeg stand-in: copied " + input + " to " + output;
            return 0;
        } catch (IOException e) {
            Config.lastCommandOutput = "ffmpeg stand-in: " + e;
            return 1;
        }
    }
}
