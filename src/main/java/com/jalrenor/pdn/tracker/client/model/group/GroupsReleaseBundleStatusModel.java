/*
 * Reports one release bundle version across groups: its "name:version" id and a status for each
 * group name. In the stub every group of the state file reads DISTRIBUTED, and an unknown bundle
 * gets 404 with no body, so the entity is not filled.
 */
package com.jalrenor.pdn.tracker.client.model.group;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalrenor.pdn.tracker.client.model.BaseApiModel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.Map;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString
public class GroupsReleaseBundleStatusModel extends BaseApiModel {

    /**
     * "name:version", as in NodeArtifactInfo.
     */
    @JsonProperty("release_bundle_id")
    private String releaseBundleId;

    /**
     * The release bundle's status in each group, by group name.
     */
    @JsonProperty("groups")
    private Map<String, String> groups;
}
