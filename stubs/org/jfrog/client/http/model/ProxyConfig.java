/*
 * Stand-in for the outside library's proxy settings: only what HttpBuilder needs of a proxy.
 */
package org.jfrog.client.http.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProxyConfig {

    private String host;
    private int port;
}
