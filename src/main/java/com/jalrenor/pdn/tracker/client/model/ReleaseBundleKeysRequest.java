/*
 * JSON body with the public keys under "keys". The stub tracker answers 400 unless "keys" arrives
 * as a JSON array, so an empty list is accepted and a null list is not.
 */
package com.jalrenor.pdn.tracker.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;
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
public class ReleaseBundleKeysRequest extends BaseApiModel {

    /**
     * The trusted public keys.
     */
    @JsonProperty("keys")
    private List<String> keys;
}
