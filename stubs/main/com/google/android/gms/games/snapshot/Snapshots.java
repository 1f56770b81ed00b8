// Stand-in for Play games saved games. No server: committed snapshots are kept in memory by name,
// so what was committed is what a later open reads; a name never committed opens empty. A save
// stays open until it is committed or discarded, and opening it again meanwhile fails (status 4002).
package com.google.android.gms.games.snapshot;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Snapshots {
    private final Map<String, byte[]> saved = new HashMap<String, byte[]>();
    private final Set<String> opened = new HashSet<String>();

    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name,
            boolean createIfNotFound) {
        if (!opened.add(name)) {
            return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(new Status(4002), null));
        }
        byte[] data = saved.get(name);
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(new Status(Status.SUCCESS),
                new Snapshot(name, data == null ? new byte[0] : data.clone())));
    }

    public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client,
            Snapshot snapshot, SnapshotMetadataChange change) {
        saved.put(snapshot.name, snapshot.getSnapshotContents().data.clone());
        opened.remove(snapshot.name);
        Log.i("Snapshots", "committed " + snapshot.name + " (" + change.description + ")");
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(new Status(Status.SUCCESS)));
    }

    public synchronized void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        opened.remove(snapshot.name);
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
