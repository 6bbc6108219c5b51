// Stands in for the gateway's API: only what this project's code uses, written from its callers.
package io.gravitee.gateway.reactive.api.context.kafka;

import io.gravitee.el.TemplateEngine;
import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentityRegistry;

/**
 * What the gateway keeps for one client connection.
 */
public interface KafkaConnectionContext {
    TopicIdentityRegistry topicIdentityRegistry();

    TemplateEngine getTemplateEngine();

    <T> T getInternalAttribute(String name);

    void setInternalAttribute(String name, Object value);
}
