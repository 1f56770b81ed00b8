// Stand-in for a saved game's contents, held in memory.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents {
    byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data;
    }

    public byte[] readFully() throws IOException {
        return data.clone();
    }

    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }
}
