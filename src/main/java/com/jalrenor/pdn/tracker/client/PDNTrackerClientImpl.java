/*
 * Sends HTTP requests to a tracker service and wraps each reply in a PDNTrackerResponse. The
 * constructor builds one Apache HttpClient from the config, and every call reuses it until
 * close(). Each call appends an endpoint path to the configured replicator URL. It adds a bearer
 * token, sends a GET, POST or PUT, and parses a 200 reply body from JSON into the requested type.
 * If pinging is enabled in the config, a ping runs before every request, and a failed ping
 * short-circuits the call. Node artifact lookups fetch the statistics list and filter it on the
 * client side.
 */
package com.jalrenor.pdn.tracker.client;

import com.jalrenor.pdn.tracker.client.model.PDNTrackerResponse;
import com.jalrenor.pdn.tracker.client.model.ReleaseBundleKeysRequest;
import com.jalrenor.pdn.tracker.client.model.ReleaseBundlePDNRequest;
import com.jalrenor.pdn.tracker.client.model.TrafficUsageReport;
import com.jalrenor.pdn.tracker.client.model.group.GroupModel;
import com.jalrenor.pdn.tracker.client.model.group.GroupsReleaseBundleStatusModel;
import com.jalrenor.pdn.tracker.client.model.group.GroupsStatusModel;
import com.jalrenor.pdn.tracker.client.model.node.NodeArtifactInfo;
import com.jalrenor.pdn.tracker.client.model.node.NodeArtifactInfosModel;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import lombok.NonNull;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.jfrog.client.http.HttpBuilder;
import org.jfrog.common.JsonUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDNTrackerClientImpl implements PDNTrackerClient {
    private static final Logger log = LoggerFactory.getLogger(PDNTrackerClientImpl.class);
    /**
     * These paths are package-private. Placeholders in braces are filled with String.replace
     * before the request is built.
     */
    static final String TRACKER_PING = "/api/v3/pdn/tracker/ping";
    static final String TRAFFIC_USAGE_URL = "/api/v3/pdn/tracker/usage";
    static final String DISTRIBUTION_GROUPS_URL = "/api/v3/pdn/tracker/groups";
    static final String DISTRIBUTE_BUNDLE_URL = "/api/v3/pdn/tracker/bundle";
    static final String DELETE_BUNDLE_URL = "/api/v3/pdn/tracker/bundle/delete";
    static final String RELEASE_BUNDLE_KEYS_URL = "/api/v3/pdn/tracker/bundles/security/keys/trusted";
    static final String RELEASE_BUNDLE_STATUS_URL = "/api/v3/pdn/tracker/bundles/versions/{name}/{version}";
    static final String DISTRIBUTION_GROUP_STATUS_URL = "/api/v3/pdn/tracker/bundles/groups/{group_id}";
    /**
     * The {x} placeholder becomes either a positive row count or NO_LIMIT_ROWS.
     */
    private static final String PEER_STATISTICS_URL = "/api/v3/pdn/tracker/statistics?n={x}";
    public static final String NO_LIMIT_ROWS = "all";

    private final PDNTrackerClientConfig config;
    /**
     * The whole instance shares this one client, and close() releases it.
     */
    private final CloseableHttpClient httpClient;

    public PDNTrackerClientImpl(@NonNull PDNTrackerClientConfig config) {
        this.config = config;
        // Timeouts, the request interceptor and the proxy are read from the config once, here.
        // Later changes to the config object do not reach this client.
        this.httpClient = new HttpBuilder()
                .connectionTimeout(config.getConnectionTimeout())
                .socketTimeout(config.getSocketTimeout())
                .addRequestInterceptor(config.getInterceptor())
                .proxy(config.getProxyConfig())
                .build();
    }

    @Override
    public boolean ping() {
        // The ping goes straight to the client rather than through sendRequest, so this class adds
        // no Authorization header to it; only the configured interceptor can.
        HttpGet get = new HttpGet(buildRequestUrl(TRACKER_PING));
        try (CloseableHttpResponse response = getHttpClient().execute(get)) {
            // Only an exact 200 counts as alive. Any other status falls through to false, and an
            // IOException is logged and also turns into false rather than being thrown.
            if (response.getStatusLine().getStatusCode() == 200) {
                return true;
            }
        } catch (IOException e) {
            log.warn("Error while sending ping request to PDN Tracker {}", e.getMessage());
            log.debug(e.getMessage(), e);
            return false;
        }
        return false;
    }

    @NonNull
    @Override
    public PDNTrackerResponse<Void> distributeReleaseBundle(@NonNull final ReleaseBundlePDNRequest request) throws IOException {
        // A null response type means sendAndParse never reads the body; only the status and reason
        // phrase are returned.
        return sendPostRequest(DISTRIBUTE_BUNDLE_URL, request, null);
    }

    @NonNull
    @Override
    public PDNTrackerResponse<Void> deleteReleaseBundle(@NonNull final ReleaseBundlePDNRequest request) throws IOException {
        return sendPostRequest(DELETE_BUNDLE_URL, request, null);
    }

    @NonNull
    @Override
    public PDNTrackerResponse<GroupsReleaseBundleStatusModel> getReleaseBundleDistributionStatus(@NonNull final String name,
                                                                                                @NonNull final String version) throws IOException {
        // The name and version are substituted into the path exactly as given.
        String apiPath = RELEASE_BUNDLE_STATUS_URL.replace("{name}", name).replace("{version}", version);
        return sendGetRequest(apiPath, GroupsReleaseBundleStatusModel.class);
    }

    @NonNull
    @Override
    public PDNTrackerResponse<Void> updateReleaseBundleKeys(@NonNull final ReleaseBundleKeysRequest request) throws IOException {
        return sendPutRequest(RELEASE_BUNDLE_KEYS_URL, request, null);
    }

    @NonNull
    @Override
    public PDNTrackerResponse<TrafficUsageReport> getTrafficUsageReport() throws IOException {
        return sendGetRequest(TRAFFIC_USAGE_URL, TrafficUsageReport.class);
    }

    @NonNull
    @Override
    public PDNTrackerResponse<GroupModel> getDistributionGroups() throws IOException {
        return sendGetRequest(DISTRIBUTION_GROUPS_URL, GroupModel.class);
    }

    @NonNull
    @Override
    public PDNTrackerResponse<GroupsStatusModel> getDistributionGroupStatus(@NonNull final String groupId) throws IOException {
        String apiPath = DISTRIBUTION_GROUP_STATUS_URL.replace("{group_id}", groupId);
        return sendGetRequest(apiPath, GroupsStatusModel.class);
    }

    @NonNull
    private <K> PDNTrackerResponse<K> sendGetRequest(@NonNull String relativeUrl, @Nullable Class<K> responseType) throws IOException {
        // When pinging is enabled, every request costs an extra round trip. If the ping fails, a
        // 204 response is returned without sending the real request and without throwing.
        if (config.isPingEnabled() && !ping()) {
            return new PDNTrackerResponse<>(204, false);
        }
        HttpGet get = new HttpGet(buildRequestUrl(relativeUrl));
        return sendAndParse(responseType, get);
    }

    @NonNull
    private <T, K> PDNTrackerResponse<K> sendPostRequest(@NonNull String relativeUrl, @NonNull T body, @Nullable Class<K> responseType) throws IOException {
        if (config.isPingEnabled() && !ping()) {
            return new PDNTrackerResponse<>(204, false);
        }
        // Unlike GET, POST and PUT also carry a JSON body.
        HttpPost post = new HttpPost(buildRequestUrl(relativeUrl));
        prepareRequestEntity(body, post);
        return sendAndParse(responseType, post);
    }

    @NonNull
    private <T, K> PDNTrackerResponse<K> sendPutRequest(@NonNull String relativeUrl, @NonNull T body, @Nullable Class<K> responseType) throws IOException {
        if (config.isPingEnabled() && !ping()) {
            return new PDNTrackerResponse<>(204, false);
        }
        HttpPut put = new HttpPut(buildRequestUrl(relativeUrl));
        prepareRequestEntity(body, put);
        return sendAndParse(responseType, put);
    }

    @NonNull
    @Override
    public PDNTrackerResponse<NodeArtifactInfosModel> getAllNodeArtifactInfos() throws IOException {
        // A row count of 0 maps to the no-limit path, so the server is asked for all rows.
        return getNodeArtifactInfos(0);
    }

    @NonNull
    @Override
    public PDNTrackerResponse<NodeArtifactInfosModel> getNodeArtifactInfos(int numOfRows) throws IOException {
        return getNodeArtifactInfosModelResponse(numOfRows);
    }

    @NonNull
    @Override
    public PDNTrackerResponse<NodeArtifactInfosModel> getNodeArtifactInfosForRBV(@NonNull String releaseBundleName, @NonNull String releaseBundleVersion) throws IOException {
        return getNodeArtifactInfosForRBV(releaseBundleName, releaseBundleVersion, 0);
    }

    @NonNull
    @Override
    public PDNTrackerResponse<NodeArtifactInfosModel> getNodeArtifactInfosForRBV(@NonNull String releaseBundleName, @NonNull String releaseBundleVersion, int numOfRows) throws IOException {
        // The row limit applies on the server before this filter runs. With numOfRows 10, the ten
        // rows returned may hold fewer than ten matches, or none, even when more matches exist
        // beyond them.
        PDNTrackerResponse<NodeArtifactInfosModel> response = getNodeArtifactInfosModelResponse(numOfRows);
        // Any other status, including the 204 from a failed ping, has a null entity and so goes to
        // the error branch. The response is still returned unchanged.
        if (response.getStatusCode() == 200) {
            List<NodeArtifactInfo> nodeArtifactInfos = response.getEntity().getNodeArtifactInfos();
            // The filtered list replaces the list inside the returned entity, so the caller never
            // sees the rows that were dropped.
            response.getEntity().setNodeArtifactInfos(nodeArtifactInfos.stream()
                    .filter(nodeArtifactInfo -> nodeArtifactInfo.getReleaseBundleName().equals(releaseBundleName)
                            && nodeArtifactInfo.getReleaseBundleVersion().equals(releaseBundleVersion))
                    .collect(Collectors.toList()));
            log.info("successfully retrieved {} PeerArtifactInfos for Release Bundle {}/{}.",
                    response.getEntity().getNodeArtifactInfos().size(), releaseBundleName, releaseBundleVersion);
        } else {
            log.error("failed to get PeerArtifactInfos for Release Bundle {}/{}. Error: {}",
                    releaseBundleName, releaseBundleVersion, response.getMessage());
        }
        return response;
    }

    @NonNull
    @Override
    public PDNTrackerResponse<NodeArtifactInfosModel> getNodeArtifactInfosForFileChecksum(@NonNull String checksum) throws IOException {
        return getNodeArtifactInfosForFileChecksum(checksum, 0);
    }

    @NonNull
    @Override
    public PDNTrackerResponse<NodeArtifactInfosModel> getNodeArtifactInfosForFileChecksum(@NonNull String checksum, int numOfRows) throws IOException {
        PDNTrackerResponse<NodeArtifactInfosModel> response = getNodeArtifactInfosModelResponse(numOfRows);
        if (response.getStatusCode() == 200) {
            List<NodeArtifactInfo> nodeArtifactInfos = response.getEntity().getNodeArtifactInfos();
            // The checksum must match exactly as a string; case and format are not normalized
            // before equals.
            response.getEntity().setNodeArtifactInfos(nodeArtifactInfos.stream()
                    .filter(nodeArtifactInfo -> nodeArtifactInfo.getFileChecksum().equals(checksum))
                    .collect(Collectors.toList()));
            log.info("successfully retrieved {} PeerArtifactInfos for Artifact checksum {}.",
                    response.getEntity().getNodeArtifactInfos().size(), checksum);
        } else {
            log.error("failed to get PeerArtifactInfos for Artifact checksum {}. Error: {}", checksum, response.getMessage());
        }
        return response;
    }

    @NonNull
    private PDNTrackerResponse<NodeArtifactInfosModel> getNodeArtifactInfosModelResponse(int numOfRows) throws IOException {
        // A row count of 25 gives "?n=25", while 0 or -3 gives "?n=all".
        String apiPath = PEER_STATISTICS_URL.replace("{x}", numOfRows <= 0 ? NO_LIMIT_ROWS : String.valueOf(numOfRows));
        return sendGetRequest(apiPath, NodeArtifactInfosModel.class);
    }

    private <T> void prepareRequestEntity(@NonNull T body, HttpEntityEnclosingRequestBase request) {
        // The body goes to JSON through the shared JsonUtils instance. StringEntity with
        // APPLICATION_JSON sets the Content-Type, and the next line asks for a JSON reply.
        String serializedMessage = JsonUtils.getInstance().writeValueAsString(body);
        request.setEntity(new StringEntity(serializedMessage, ContentType.APPLICATION_JSON));
        request.setHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());
    }

    @NonNull
    private <K> PDNTrackerResponse<K> sendAndParse(@Nullable Class<K> responseType, @NonNull HttpRequestBase request) throws IOException {
        // try-with-resources closes the response when this block ends, so the entity stream has to
        // be parsed inside it.
        try (CloseableHttpResponse response = sendRequest(request)) {
            int statusCode = response.getStatusLine().getStatusCode();
            String message = response.getStatusLine().getReasonPhrase();
            K responseEntity = null;
            // Non-200 replies keep a null entity. For those, the status code and reason phrase are
            // the only details passed back.
            if (responseType != null && statusCode == 200) {
                responseEntity = parseResponseEntity(response.getEntity(), responseType);
            }
            return new PDNTrackerResponse<>(statusCode, message, true, responseEntity);
        }
    }

    @NonNull
    private String buildRequestUrl(@NonNull String endpointUrl) {
        // This is plain concatenation, and every endpoint path starts with '/'. A replicator URL
        // ending in '/' therefore produces a double slash.
        return this.config.getReplicatorUrl() + endpointUrl;
    }

    @NonNull
    private CloseableHttpResponse sendRequest(@NonNull HttpUriRequest httpRequest) throws IOException {
        // Set the authorization header
        httpRequest.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + this.config.getServiceToken());

        // Send the request
        return getHttpClient().execute(httpRequest);
    }

    @Override
    public void close() throws IOException {
        // The null check keeps close() from throwing if no client is present.
        if (getHttpClient() != null) {
            getHttpClient().close();
        }
    }

    private <T> T parseResponseEntity(HttpEntity entity, Class<T> typeClass) throws IOException {
        // Reads the entity's content stream as JSON and binds it to the requested class. A body
        // that does not match the class surfaces as an IOException.
        return JsonUtils.getInstance().readValue(entity.getContent(), typeClass);
    }

    /**
     * Package-private. Every method in this class reaches the client through this accessor rather
     * than the field.
     */
    CloseableHttpClient getHttpClient() {
        return httpClient;
    }
}
