/*
 * Reports one group as its id and a status for each release bundle, keyed by "name:version". The
 * stub fills this with every bundle it holds, whichever group is named, and answers an unknown
 * group with 404.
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
public class GroupsStatusModel extends BaseApiModel {

    @JsonProperty("group_id")
    private String groupId;

    /**
     * The status of each release bundle in this group, by release bundle id.
     */
    @JsonProperty("release_bundles")
    private Map<String, String> releaseBundles;
}
