/*
 * Holds one node's download statistics for a single file, bound by Jackson from snake_case JSON
 * keys, with Lombok generating accessors, constructors, equals/hashCode and toString. The release
 * bundle id is split on its first colon into a name and a version.
 */
package com.jalrenor.pdn.tracker.client.model.node;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalrenor.pdn.tracker.client.model.BaseApiModel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString
public class NodeArtifactInfo extends BaseApiModel {

    @JsonProperty("peer_id")
    private String peerUrl;

    @JsonProperty("filename")
    private String filename;

    @JsonProperty("checksum")
    private String fileChecksum;

    @JsonProperty("file_size_in_bytes")
    private long fileSizeInBytes;

    @JsonProperty("release_bundle_id")
    private String releaseBundleId;

    @JsonProperty("download_speed_kbps")
    private float averageDownloadSpeedKbs;

    @JsonProperty("slowest_piece")
    private PieceInfo slowestPiece;

    @JsonProperty("number_of_peers")
    private int numberOfDownloadingPeers;

    @JsonProperty("p1")
    private long downloadDurationFor1stPercentage;

    @JsonProperty("p50")
    private long downloadDurationFor50thPercentage;

    @JsonProperty("p90")
    private long downloadDurationFor90thPercentage;

    @JsonProperty("p95")
    private long downloadDurationFor95thPercentage;

    @JsonProperty("cached")
    private boolean cached;

    @JsonProperty("err")
    private String errorMessage;

    /**
     * Takes the text before the first colon, so "app:1.2" gives "app"; an id with no colon makes
     * indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
     */
    public String getReleaseBundleName() {
        return releaseBundleId.substring(0, releaseBundleId.indexOf(":"));
    }

    /**
     * Takes everything after the first colon, so "a:b:c" gives "b:c"; with no colon, 1 + -1 is 0
     * and the whole id comes back.
     */
    public String getReleaseBundleVersion() {
        return releaseBundleId.substring(1 + releaseBundleId.indexOf(":"));
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PieceInfo {

        @JsonProperty("duration")
        private long downloadDuration;

        @JsonProperty("peer_id")
        private String peerUrl;
    }
}
