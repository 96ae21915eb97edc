/*
 * Runs a short tour of the client against a live tracker, printing ping's result and each call's
 * status code and entity. args[0] is the tracker URL and args[1] the service token; with fewer
 * arguments the array access throws before any client is built.
 */
package com.jalrenor.pdn.tracker.client;

import com.jalrenor.pdn.tracker.client.model.PDNTrackerResponse;
import com.jalrenor.pdn.tracker.client.model.ReleaseBundlePDNRequest;

import java.io.IOException;

/**
 * The README's example: Example <tracker URL> <service token>.
 */
public class Example {

    public static void main(String[] args) throws IOException {
        PDNTrackerClientConfig config = PDNTrackerClientConfig.builder()
                .replicatorUrl(args[0])
                .serviceToken(args[1])
                .build();
        try (PDNTrackerClient client = new PDNTrackerClientImpl(config)) {
            System.out.println("ping: " + client.ping());
            // The distribute response is typed Void, so its entity always prints as null.
            print("distribute", client.distributeReleaseBundle(new ReleaseBundlePDNRequest("app", "1.0")));
            print("status", client.getReleaseBundleDistributionStatus("app", "1.0"));
            print("node artifact infos", client.getNodeArtifactInfosForRBV("app", "1.0"));
            print("traffic usage", client.getTrafficUsageReport());
        }
    }

    private static void print(String call, PDNTrackerResponse<?> response) {
        System.out.println(call + ": " + response.getStatusCode() + " " + response.getEntity());
    }
}
