/*
 * Stands in for the media facts Android's MediaMetadataRetriever reads from a file (Robolectric's
 * retriever only knows what was added to it): it adds ffprobe's duration, title, artist and album
 * for each data source as it is set. Part of the host media stand-in: see HostMedia.java.
 */
package com.android.providers.media;

import android.content.ContentValues;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaMetadataRetriever.class)
public class MetadataRetrieverShadow extends ShadowMediaMetadataRetriever {

    @Override
    public void setDataSource(DataSource dataSource) {
        ContentValues facts = HostMedia.describe(dataSource);
        if (facts != null) {
            addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_DURATION, facts.getAsString("duration"));
            addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_TITLE, facts.getAsString("title"));
            addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_ARTIST, facts.getAsString("artist"));
            addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_ALBUM, facts.getAsString("album"));
        }
        super.setDataSource(dataSource);
    }
}
