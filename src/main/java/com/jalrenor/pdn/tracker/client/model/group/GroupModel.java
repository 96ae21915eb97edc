/*
 * Lists distribution group names from "groups". The stub returns its state file's group array
 * unchanged, so the list keeps the file's order, which the tests compare against.
 */
package com.jalrenor.pdn.tracker.client.model.group;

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
public class GroupModel extends BaseApiModel {

    @JsonProperty("groups")
    private List<String> groups;
}
