/*
 * Stand-in for the platform's OpenSearch cluster: a real single-node OpenSearch server started in
 * this JVM on 127.0.0.1, on a free port.
 */
package com.pb.spectrum.stubs;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.opensearch.common.settings.Settings;
import org.opensearch.http.HttpServerTransport;
import org.opensearch.node.InternalSettingsPreparer;
import org.opensearch.node.Node;
import org.opensearch.transport.Netty4Plugin;

public final class OpenSearchNode {
    private static int port;

    private OpenSearchNode() {
    }

    /**
     * Starts the node on the first call and returns its HTTP port.
     */
    public static synchronized int start() throws Exception {
        if (port == 0) {
            Settings settings = Settings.builder()
                    .put("path.home", Files.createTempDirectory("opensearch").toString())
                    .put("discovery.type", "single-node")
                    .put("network.host", "127.0.0.1")
                    .put("http.port", 0)
                    .put("transport.port", 0)
                    .put("cluster.routing.allocation.disk.threshold_enabled", false)
                    .build();
            Node node = new Node(InternalSettingsPreparer.prepareEnvironment(settings, Collections.emptyMap(), null,
                    () -> "profiling-store"), List.of(Netty4Plugin.class), true) {
            };
            node.start();
            port = node.injector().getInstance(HttpServerTransport.class).boundAddress().publishAddress().getPort();
        }
        return port;
    }
}
