// Stands in for the gateway's API: only what this project's code uses, written from its callers.
package io.gravitee.gateway.reactive.api.policy.kafka;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaConnectionContext;
import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;
import io.reactivex.rxjava3.core.Completable;

public interface KafkaPolicy {
    String id();

    /**
     * Called once for each client connection, before any of its requests.
     */
    Completable onInitialize(KafkaConnectionContext ctx);

    /**
     * Called for each request of the connection, before it goes to the broker.
     */
    Completable onRequest(KafkaExecutionContext ctx);
}
