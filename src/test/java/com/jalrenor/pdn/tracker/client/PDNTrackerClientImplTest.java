/*
 * Runs the client against one StubTracker on a free loopback port, started once for the class,
 * while each test gets a fresh client that is closed after it. The stub keeps distributed bundles
 * in memory across tests, so each test uses its own bundle names (dist, del, stat, grp) to avoid
 * depending on the others. Failures such as 401 and 404 are expected to come back as status codes
 * in the response rather than as exceptions.
 */
package com.jalrenor.pdn.tracker.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrenor.pdn.tracker.client.model.PDNTrackerResponse;
import com.jalrenor.pdn.tracker.client.model.ReleaseBundleKeysRequest;
import com.jalrenor.pdn.tracker.client.model.ReleaseBundlePDNRequest;
import com.jalrenor.pdn.tracker.client.model.group.GroupsReleaseBundleStatusModel;
import com.jalrenor.pdn.tracker.client.model.node.NodeArtifactInfo;
import com.jalrenor.pdn.tracker.client.model.node.NodeArtifactInfosModel;
import com.jalrenor.pdn.tracker.stub.StubTracker;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jfrog.client.http.model.ProxyConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PDNTrackerClientImplTest {

    private static final String TOKEN = "test-token";
    private static StubTracker tracker;
    private final PDNTrackerClient client = new PDNTrackerClientImpl(config(TOKEN));

    @BeforeAll
    static void startTracker() throws IOException {
        // Port 0 lets the system pick a free port, which config reads back through getPort. The
        // path is relative to the working directory. The assertions below expect this file to hold
        // groups eu-west and us-east and three file_stats rows whose sizes add up to 2621440.
        tracker = new StubTracker(0, TOKEN, new ObjectMapper().readTree(new File("stubs/tracker-state.json")));
    }

    @AfterAll
    static void stopTracker() {
        tracker.stop();
    }

    @AfterEach
    void closeClient() throws IOException {
        // This also runs after closeReleasesTheConnections, so there the client's close is called
        // a second time.
        client.close();
    }

    private static PDNTrackerClientConfig config(String token) {
        // Tests that need other settings take this config and then change it through its setters
        // before building a client.
        return PDNTrackerClientConfig.builder().replicatorUrl("http://127.0.0.1:" + tracker.getPort()).serviceToken(token).build();
    }

    private static List<String> ids(PDNTrackerResponse<NodeArtifactInfosModel> response) {
        // Maps each NodeArtifactInfo to its peer URL, keeping the response's order so whole lists
        // can be compared; a response without an entity throws here.
        return response.getEntity().getNodeArtifactInfos().stream().map(NodeArtifactInfo::getPeerUrl).toList();
    }

    @Test
    void ping() {
        // The stub answers /ping before it checks the token.
        assertTrue(client.ping());
    }

    @Test
    void distributeReleaseBundle() throws IOException {
        PDNTrackerResponse<Void> response = client.distributeReleaseBundle(new ReleaseBundlePDNRequest("dist", "1"));
        assertEquals(200, response.getStatusCode());
        assertTrue(response.isRequestSent());
        // The stub answers the status call with 200 only for bundles it recorded from a distribute
        // call, so this shows that distribute took effect.
        assertEquals(200, client.getReleaseBundleDistributionStatus("dist", "1").getStatusCode());
    }

    @Test
    void deleteReleaseBundle() throws IOException {
        ReleaseBundlePDNRequest request = new ReleaseBundlePDNRequest("del", "1");
        // Distributing first lets the delete find "del:1"; once the stub has removed it, the
        // status call gets 404.
        client.distributeReleaseBundle(request);
        assertEquals(200, client.deleteReleaseBundle(request).getStatusCode());
        assertEquals(404, client.getReleaseBundleDistributionStatus("del", "1").getStatusCode());
    }

    @Test
    void getReleaseBundleDistributionStatus() throws IOException {
        client.distributeReleaseBundle(new ReleaseBundlePDNRequest("stat", "2.0"));
        GroupsReleaseBundleStatusModel status = client.getReleaseBundleDistributionStatus("stat", "2.0").getEntity();
        assertEquals("stat:2.0", status.getReleaseBundleId());
        // The stub marks every group of the state file DISTRIBUTED; Map.of equality ignores order.
        assertEquals(Map.of("eu-west", "DISTRIBUTED", "us-east", "DISTRIBUTED"), status.getGroups());
    }

    @Test
    void updateReleaseBundleKeys() throws IOException {
        // The stub returns 200 only when the body's keys field is a JSON array, so this checks
        // that the list is sent as one.
        assertEquals(200, client.updateReleaseBundleKeys(new ReleaseBundleKeysRequest(List.of("key-1"))).getStatusCode());
    }

    @Test
    void getTrafficUsageReport() throws IOException {
        // The stub adds file_size_in_bytes over every file_stats row for GET /usage, so 2621440 is
        // that sum for the state file.
        assertEquals(2621440, client.getTrafficUsageReport().getEntity().getTrafficInBytes());
    }

    @Test
    void getDistributionGroups() throws IOException {
        // List equality follows the array order of the state file.
        assertEquals(List.of("eu-west", "us-east"), client.getDistributionGroups().getEntity().getGroups());
    }

    @Test
    void getDistributionGroupStatus() throws IOException {
        client.distributeReleaseBundle(new ReleaseBundlePDNRequest("grp", "3"));
        // The stub lists every bundle it holds under any known group, keyed "name:version", so
        // "grp:3" shows up under us-east.
        assertEquals("DISTRIBUTED", client.getDistributionGroupStatus("us-east").getEntity().getReleaseBundles().get("grp:3"));
    }

    @Test
    void getNodeArtifactInfosAllOrLimited() throws IOException {
        // The stub reads the row limit from the n= query value, with "all" meaning no limit, and
        // keeps file order, so 2 gives the first two rows and the full read gives all three.
        assertEquals(List.of("http://node-1:8082", "http://node-2:8082"), ids(client.getNodeArtifactInfos(2)));
        assertEquals(3, ids(client.getAllNodeArtifactInfos()).size());
    }

    @Test
    void getNodeArtifactInfosForRBV() throws IOException {
        PDNTrackerResponse<NodeArtifactInfosModel> response = client.getNodeArtifactInfosForRBV("app", "1.0");
        assertEquals(List.of("http://node-1:8082", "http://node-2:8082"), ids(response));
        assertEquals(515, response.getEntity().getNodeArtifactInfos().get(1).getSlowestPiece().getDownloadDuration());
        // A limit of 1 keeps only the first of the two nodes.
        assertEquals(List.of("http://node-1:8082"), ids(client.getNodeArtifactInfosForRBV("app", "1.0", 1)));
    }

    @Test
    void getNodeArtifactInfosForFileChecksum() throws IOException {
        PDNTrackerResponse<NodeArtifactInfosModel> response = client.getNodeArtifactInfosForFileChecksum("9c0e");
        assertEquals(List.of("http://node-3:8082"), ids(response));
        // The failing node comes back as an entry carrying its error message rather than as a
        // failed response.
        assertEquals("peer unreachable", response.getEntity().getNodeArtifactInfos().get(0).getErrorMessage());
    }

    @Test
    void closeReleasesTheConnections() throws IOException {
        client.close();
        // Once closed, the client is expected to throw IllegalStateException instead of returning
        // a status, unlike the failures in failuresComeBackAsStatuses.
        assertThrows(IllegalStateException.class, client::getDistributionGroups);
    }

    @Test
    void configTimeoutsInterceptorAndProxy() throws IOException {
        PDNTrackerClientConfig config = config(TOKEN);
        // A config with no timeouts set is expected to give 30000 ms for both.
        assertEquals(30000, config.getSocketTimeout());
        assertEquals(30000, config.getConnectionTimeout());
        AtomicInteger intercepted = new AtomicInteger();
        // The counter goes up once for each request the client sends; the check at the end expects
        // exactly one for the single call.
        config.setInterceptor((request, context) -> intercepted.incrementAndGet());
        // The host does not resolve: only the proxy can reach the tracker.
        config.setReplicatorUrl("http://tracker.invalid");
        // The stub's server serves as the proxy: HttpClient sends it the full URI, and the server
        // routes by the URI path, which is also all the stub reads, so the request reaches the
        // usual handler and still has its token checked.
        config.setProxyConfig(new ProxyConfig("127.0.0.1", tracker.getPort()));
        try (PDNTrackerClient proxied = new PDNTrackerClientImpl(config)) {
            assertEquals(List.of("eu-west", "us-east"), proxied.getDistributionGroups().getEntity().getGroups());
        }
        assertEquals(1, intercepted.get());
    }

    @Test
    void failuresComeBackAsStatuses() throws IOException {
        // A wrong token still sends the request: the stub answers 401 with no body, so the entity
        // is null and requestSent stays true.
        PDNTrackerResponse<?> unauthorized = new PDNTrackerClientImpl(config("wrong")).getDistributionGroups();
        assertEquals(401, unauthorized.getStatusCode());
        assertNull(unauthorized.getEntity());
        assertTrue(unauthorized.isRequestSent());

        // Unknown bundle ids and group names come back as 404 statuses, not exceptions.
        assertEquals(404, client.deleteReleaseBundle(new ReleaseBundlePDNRequest("never", "1")).getStatusCode());
        assertEquals(404, client.getDistributionGroupStatus("no-such-group").getStatusCode());

        PDNTrackerClientConfig gated = config(TOKEN);
        // With pingEnabled set, the call is expected to go ahead while the tracker answers, giving
        // 200.
        gated.setPingEnabled(true);
        assertEquals(200, new PDNTrackerClientImpl(gated).getDistributionGroups().getStatusCode());
        // Binding port 0 and then closing the socket leaves a port that was free a moment ago and
        // now has no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            gated.setReplicatorUrl("http://127.0.0.1:" + socket.getLocalPort());
        }
        PDNTrackerResponse<?> skipped = new PDNTrackerClientImpl(gated).getDistributionGroups();
        // Against the dead port the call is expected to be skipped: 204 with requestSent false,
        // instead of a connection error.
        assertEquals(204, skipped.getStatusCode());
        assertFalse(skipped.isRequestSent());
    }
}
