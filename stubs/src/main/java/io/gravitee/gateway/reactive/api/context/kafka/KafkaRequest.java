// Stands in for the gateway's API: only what this project's code uses, written from its callers.
package io.gravitee.gateway.reactive.api.context.kafka;

import org.apache.kafka.common.requests.AbstractRequest;

public interface KafkaRequest {
    <T extends AbstractRequest> T delegate();

    /**
     * Tells the gateway that the request was changed.
     */
    void notifyChange();
}
