/*
 * Wraps the per-file node statistics found under the JSON key file_stats, so Jackson can bind a
 * whole response to one object with a NodeArtifactInfo per entry.
 */
package com.jalrenor.pdn.tracker.client.model.node;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalrenor.pdn.tracker.client.model.BaseApiModel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString
public class NodeArtifactInfosModel extends BaseApiModel {

    @JsonProperty("file_stats")
    private List<NodeArtifactInfo> nodeArtifactInfos;
}
