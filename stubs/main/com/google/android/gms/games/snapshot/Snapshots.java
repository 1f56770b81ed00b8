// Stand-in for Play games saved games. No server: committed snapshots are kept in memory by name,
// so what was committed is what a later open reads; a name never committed opens empty.
package com.google.android.gms.games.snapshot;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class Snapshots {
    private final Map<String, byte[]> saved = new HashMap<String, byte[]>();

    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name,
            boolean createIfNotFound) {
        byte[] data = saved.get(name);
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(new Status(Status.SUCCESS),
                new Snapshot(name, data == null ? new byte[0] : data.clone())));
    }

    public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client,
            Snapshot snapshot, SnapshotMetadataChange change) {
        saved.put(snapshot.name, snapshot.getSnapshotContents().data.clone());
        Log.i("Snapshots", "committed " + snapshot.name + " (" + change.description + ")");
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(new Status(Status.SUCCESS)));
    }

    public static final class OpenSnapshotResult {
        private final Status status;
        private final Snapshot snapshot;

        OpenSnapshotResult(Status status, Snapshot snapshot) {
            this.status = status;
            this.snapshot = snapshot;
        }

        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }
    }

    public static final class CommitSnapshotResult {
        private final Status status;

        CommitSnapshotResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }
}
