/*
 * Holds the tracker's traffic total from "traffic_in_bytes". The stub computes it by adding every
 * file_stats row's file_size_in_bytes into a long.
 */
package com.jalrenor.pdn.tracker.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;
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
public class TrafficUsageReport extends BaseApiModel {

    @JsonProperty("traffic_in_bytes")
    private long trafficInBytes;
}
