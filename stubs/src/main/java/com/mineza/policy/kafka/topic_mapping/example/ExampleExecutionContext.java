// Stands in for the gateway: what it keeps for one request of a connection, and how it takes the
// request through the policy to the broker and the broker's response back to the client.
package com.mineza.policy.kafka.topic_mapping.example;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaConnectionContext;
import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;
import io.gravitee.gateway.reactive.api.context.kafka.KafkaRequest;
import io.gravitee.gateway.reactive.api.context.kafka.KafkaResponse;
import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentity;
import io.gravitee.gateway.reactive.api.policy.kafka.KafkaPolicy;
import io.reactivex.rxjava3.core.Completable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.protocol.ApiKeys;
import org.apache.kafka.common.protocol.Errors;
import org.apache.kafka.common.requests.AbstractRequest;
import org.apache.kafka.common.requests.AbstractResponse;
import org.apache.kafka.common.requests.MetadataResponse;

public class ExampleExecutionContext implements KafkaExecutionContext {
    private final KafkaConnectionContext connectionContext;
    private final Request request;
    private final List<Function<KafkaExecutionContext, Completable>> actionsOnResponse = new ArrayList<>();
    private Response response;

    public ExampleExecutionContext(KafkaConnectionContext connectionContext, AbstractRequest request) {
        this.connectionContext = connectionContext;
        this.request = new Request(request);
    }

    /**
     * Runs the request through the policy. Unless the policy answered it, the broker gets it; the
     * topics of a Metadata answer go into the connection's registry as BROKER identities, then the
     * policy's response actions run. Returns what the client gets.
     */
    public AbstractResponse exchange(KafkaPolicy policy, Function<AbstractRequest, AbstractResponse> broker) {
        policy.onRequest(this).blockingAwait();
        if (response == null) {
            response = new Response(broker.apply(request.delegate));
            if (response.delegate instanceof MetadataResponse metadata) {
                metadata
                    .data()
                    .topics()
                    .stream()
                    .filter(topic -> !Uuid.ZERO_UUID.equals(topic.topicId()))
                    .forEach(topic ->
                        connectionContext.topicIdentityRegistry().put(new TopicIdentity(topic.topicId(), topic.name(), TopicIdentity.Source.BROKER))
                    );
            }
            actionsOnResponse.forEach(action -> action.apply(this).blockingAwait());
        }
        return response.delegate;
    }

    @Override
    public ApiKeys apiKey() {
        return request.delegate.apiKey();
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public Response response() {
        return response;
    }

    @Override
    public KafkaConnectionContext connectionContext() {
        return connectionContext;
    }

    @Override
    public void addActionOnResponse(Function<KafkaExecutionContext, Completable> action) {
        actionsOnResponse.add(action);
    }

    /**
     * The client gets the request's own error response for that error, and the broker is not asked.
     */
    @Override
    public Completable interruptWith(Errors error) {
        return Completable.fromRunnable(() -> response = new Response(request.delegate.getErrorResponse(error.exception())));
    }

    @RequiredArgsConstructor
    public static class Request implements KafkaRequest {
        private final AbstractRequest delegate;

        @Getter
        private boolean changed;

        @Override
        @SuppressWarnings("unchecked")
        public <T extends AbstractRequest> T delegate() {
            return (T) delegate;
        }

        @Override
        public void notifyChange() {
            changed = true;
        }
    }

    @RequiredArgsConstructor
    public static class Response implements KafkaResponse {
        private final AbstractResponse delegate;

        @Getter
        private boolean changed;

        @Override
        @SuppressWarnings("unchecked")
        public <T extends AbstractResponse> T delegate() {
            return (T) delegate;
        }

        @Override
        public void notifyChange() {
            changed = true;
        }
    }
}
