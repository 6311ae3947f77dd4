// Stand-in for mobile-ffmpeg 4.4's com.arthenica.mobileffmpeg.FFprobe: asks Debian's ffprobe
// program for a file's format and streams as JSON.
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FFprobe {

    /** The file's media information, or null when ffprobe cannot read it. */
    public static MediaInformation getMediaInformation(String path) {
        try {
            // A host without ffprobe on its path makes start() throw IOException, so this returns
            // null, whereas the library carries its own ffprobe.
            Process process = new ProcessBuilder("ffprobe", "-v", "quiet", "-print_format", "json",
                    "-show_format", "-show_streams", path)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            process.getOutputStream().close();
            StringBuilder output = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                }
            }
            if (process.waitFor() != 0) {
                return null;
            }
            JSONObject json = new JSONObject(output.toString());
            return json.has("format") ? new MediaInformation(json) : null;
        } catch (IOException | JSONException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
