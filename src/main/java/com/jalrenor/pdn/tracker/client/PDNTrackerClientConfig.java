/*
 * Holds the settings for building a tracker client: service URL, token, optional proxy and
 * interceptor, timeouts and a ping flag. Lombok generates accessors, a builder and constructors;
 * built instances default both timeouts to 30000.
 */
package com.jalrenor.pdn.tracker.client;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.http.HttpRequestInterceptor;
import org.jfrog.client.http.model.ProxyConfig;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PDNTrackerClientConfig {

    @NonNull
    private String replicatorUrl;
    @NonNull
    private String serviceToken;
    @Nullable
    private ProxyConfig proxyConfig;
    @Nullable
    private HttpRequestInterceptor interceptor;
    @Builder.Default
    private int socketTimeout = 30000;
    @Builder.Default
    private int connectionTimeout = 30000;
    private boolean pingEnabled;

}
