// Stand-in for a saved game's metadata change: the cover image and description.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/**
 * Keeps only the description; a cover image passed to setCoverImage is dropped.
 */
public final class SnapshotMetadataChange {
    final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    public static final class Builder {
        private String description;

        public Builder setCoverImage(Bitmap coverImage) {
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
