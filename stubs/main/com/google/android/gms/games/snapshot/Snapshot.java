// Stand-in for a Play games saved game: its name and contents.
package com.google.android.gms.games.snapshot;

public final class Snapshot {
    final String name;
    private final SnapshotContents contents;

    Snapshot(String name, byte[] data) {
        this.name = name;
        this.contents = new SnapshotContents(data);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
