// Stands in for the gateway's API: only what this project's code uses, written from its callers.
package io.gravitee.gateway.reactive.api.context.kafka;

import org.apache.kafka.common.requests.AbstractResponse;

public interface KafkaResponse {
    <T extends AbstractResponse> T delegate();

    /**
     * Tells the gateway that the response was changed.
     */
    void notifyChange();
}
