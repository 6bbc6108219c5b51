// Stands in for the gateway's API: only what this project's code uses, written from its callers.
package io.gravitee.gateway.reactive.api.context.kafka.topicidentity;

import org.apache.kafka.common.Uuid;

/**
 * A topic's id and name, as the client or as the broker knows it.
 */
public record TopicIdentity(Uuid id, String name, Source source) {
    public enum Source {
        CLIENT,
        BROKER
    }
}
