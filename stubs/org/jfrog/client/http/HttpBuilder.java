/*
 * Stand-in for the outside library's HTTP client builder: the members that the client calls,
 * handed on to Apache HttpClient.
 */
package org.jfrog.client.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.jfrog.client.http.model.ProxyConfig;

public class HttpBuilder {

    private final HttpClientBuilder builder = HttpClientBuilder.create();
    private final RequestConfig.Builder requestConfig = RequestConfig.custom();

    public HttpBuilder connectionTimeout(int millis) {
        requestConfig.setConnectTimeout(millis);
        return this;
    }

    public HttpBuilder socketTimeout(int millis) {
        requestConfig.setSocketTimeout(millis);
        return this;
    }

    /**
     * A null interceptor adds nothing.
     */
    public HttpBuilder addRequestInterceptor(HttpRequestInterceptor interceptor) {
        if (interceptor != null) {
            builder.addInterceptorLast(interceptor);
        }
        return this;
    }

    /**
     * A null proxy config leaves the client going direct.
     */
    public HttpBuilder proxy(ProxyConfig proxyConfig) {
        if (proxyConfig != null) {
            builder.setProxy(new HttpHost(proxyConfig.getHost(), proxyConfig.getPort()));
        }
        return this;
    }

    public CloseableHttpClient build() {
        return builder.setDefaultRequestConfig(requestConfig.build()).build();
    }
}
