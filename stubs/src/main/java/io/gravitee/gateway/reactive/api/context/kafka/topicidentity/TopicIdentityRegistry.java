// Stands in for the gateway's API: only what this project's code uses, written from its callers.
package io.gravitee.gateway.reactive.api.context.kafka.topicidentity;

import java.util.Optional;

import org.apache.kafka.common.Uuid;

/**
 * The topic identities a connection knows, found by name and by id.
 */
public interface TopicIdentityRegistry {
    Optional<TopicIdentity> findByName(String name);

    Optional<TopicIdentity> findById(Uuid id);

    void put(TopicIdentity topicIdentity);
}
