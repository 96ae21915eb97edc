/*
 * Declares the calls a tracker client offers: pinging the service, distributing, deleting and
 * re-keying release bundles, and reading distribution status, groups, traffic usage and node
 * artifact records. Every call except ping declares IOException and returns its result wrapped in
 * a PDNTrackerResponse, with Void for calls that only act. The interface extends Closeable, so
 * whoever holds an instance closes it when done.
 */
package com.jalrenor.pdn.tracker.client;

import com.jalrenor.pdn.tracker.client.model.PDNTrackerResponse;
import com.jalrenor.pdn.tracker.client.model.ReleaseBundleKeysRequest;
import com.jalrenor.pdn.tracker.client.model.ReleaseBundlePDNRequest;
import com.jalrenor.pdn.tracker.client.model.TrafficUsageReport;
import com.jalrenor.pdn.tracker.client.model.group.GroupModel;
import com.jalrenor.pdn.tracker.client.model.group.GroupsReleaseBundleStatusModel;
import com.jalrenor.pdn.tracker.client.model.group.GroupsStatusModel;
import com.jalrenor.pdn.tracker.client.model.node.NodeArtifactInfosModel;

import java.io.Closeable;
import java.io.IOException;

import lombok.NonNull;

public interface PDNTrackerClient extends Closeable {

    /**
     * Returns a plain boolean instead of a response wrapper and declares no IOException, so
     * reachability is reported without an exception.
     */
    boolean ping();

    @NonNull
    PDNTrackerResponse<Void> distributeReleaseBundle(@NonNull ReleaseBundlePDNRequest request) throws IOException;

    @NonNull
    PDNTrackerResponse<Void> deleteReleaseBundle(@NonNull ReleaseBundlePDNRequest request) throws IOException;

    /**
     * Identifies the bundle by a name and version pair instead of the request object used by the
     * calls that change bundles.
     */
    @NonNull
    PDNTrackerResponse<GroupsReleaseBundleStatusModel> getReleaseBundleDistributionStatus(@NonNull String releaseBundleName, @NonNull String releaseBundleVersion)
            throws IOException;

    @NonNull
    PDNTrackerResponse<Void> updateReleaseBundleKeys(@NonNull ReleaseBundleKeysRequest request) throws IOException;

    @NonNull
    PDNTrackerResponse<TrafficUsageReport> getTrafficUsageReport() throws IOException;

    @NonNull
    PDNTrackerResponse<GroupModel> getDistributionGroups() throws IOException;

    @NonNull
    PDNTrackerResponse<GroupsStatusModel> getDistributionGroupStatus(@NonNull String groupId) throws IOException;

    @NonNull
    PDNTrackerResponse<NodeArtifactInfosModel> getAllNodeArtifactInfos() throws IOException;

    /**
     * The overloads taking numOfRows limit the same lookup to that many rows; 0 or less means all.
     */
    @NonNull
    PDNTrackerResponse<NodeArtifactInfosModel> getNodeArtifactInfos(int numOfRows) throws IOException;

    /**
     * Takes a release bundle name and version pair; the three-argument overload adds the row
     * limit.
     */
    @NonNull
    PDNTrackerResponse<NodeArtifactInfosModel> getNodeArtifactInfosForRBV(@NonNull String releaseBundleName, @NonNull String releaseBundleVersion) throws IOException;

    @NonNull
    PDNTrackerResponse<NodeArtifactInfosModel> getNodeArtifactInfosForRBV(@NonNull String releaseBundleName, @NonNull String releaseBundleVersion, int numOfRows) throws IOException;

    /**
     * Takes one checksum string; the two-argument overload pairs it with the same row limit.
     */
    @NonNull
    PDNTrackerResponse<NodeArtifactInfosModel> getNodeArtifactInfosForFileChecksum(@NonNull String fileChecksum) throws IOException;

    @NonNull
    PDNTrackerResponse<NodeArtifactInfosModel> getNodeArtifactInfosForFileChecksum(@NonNull String fileChecksum, int numOfRows) throws IOException;

}
