// Stand-in for mobile-ffmpeg 4.4's com.arthenica.mobileffmpeg.MediaInformation: the JSON that
// Debian's ffprobe prints for a file (-show_format -show_streams).
package com.arthenica.mobileffmpeg;

import org.json.JSONObject;

public class MediaInformation {
    private final JSONObject allProperties;

    MediaInformation(JSONObject allProperties) {
        this.allProperties = allProperties;
    }

    /** Duration in seconds as ffprobe writes it, e.g. "3.000000"; null when unknown. */
    public String getDuration() {
        return getMediaProperty("duration");
    }

    /** Bit rate in bits per second as ffprobe writes it, e.g. "128000"; null when unknown. */
    public String getBitrate() {
        return getMediaProperty("bit_rate");
    }

    /** The "format" object. */
    public JSONObject getMediaProperties() {
        return allProperties.optJSONObject("format");
    }

    /** The whole ffprobe output: "format" and "streams". */
    public JSONObject getAllProperties() {
        return allProperties;
    }

    private String getMediaProperty(String key) {
        JSONObject format = getMediaProperties();
        return format != null && format.has(key) ? format.optString(key) : null;
    }
}
