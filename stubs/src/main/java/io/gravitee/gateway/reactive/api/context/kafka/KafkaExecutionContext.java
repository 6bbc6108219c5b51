// Stands in for the gateway's API: only what this project's code uses, written from its callers.
package io.gravitee.gateway.reactive.api.context.kafka;

import io.reactivex.rxjava3.core.Completable;

import java.util.function.Function;

import org.apache.kafka.common.protocol.ApiKeys;
import org.apache.kafka.common.protocol.Errors;

/**
 * What the gateway keeps for one request of a connection and the response to it.
 */
public interface KafkaExecutionContext {
    ApiKeys apiKey();

    KafkaRequest request();

    KafkaResponse response();

    KafkaConnectionContext connectionContext();

    /**
     * Registers an action that runs when the broker's response arrives.
     */
    void addActionOnResponse(Function<KafkaExecutionContext, Completable> action);

    /**
     * Answers the client with the given error; the broker is not asked.
     */
    Completable interruptWith(Errors error);
}
