/*
 * Kafka gateway policy that rewrites topic names and ids between the names clients use and the
 * names the broker holds. onInitialize runs first for each connection: it resolves the templated
 * client and broker names of every configured mapping into evaluatedConfiguration, and registers a
 * name-derived id for each client topic the registry does not yet know. onRequest then picks an
 * operation by API key and applies it to the outgoing request. It also registers that same
 * operation to rewrite the matching response. Any failure becomes a Kafka error response.
 */
package com.mineza.policy.kafka.topic_mapping;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaConnectionContext;
import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;
import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentity;
import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentityRegistry;
import io.gravitee.gateway.reactive.api.policy.kafka.KafkaPolicy;
import io.reactivex.rxjava3.core.Completable;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.protocol.Errors;

@Slf4j
public class KafkaTopicMappingPolicy implements KafkaPolicy {
    private final KafkaTopicMappingPolicyConfiguration configuration;

    /**
     * Set only by onInitialize and read by onRequest and its response actions, so onInitialize
     * must have completed before any request is handled.
     */
    private KafkaTopicMappingPolicyConfiguration evaluatedConfiguration;

    public KafkaTopicMappingPolicy(KafkaTopicMappingPolicyConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public String id() {
        return "kafka-topic-mapping";
    }

    @Override
    public Completable onInitialize(KafkaConnectionContext ctx) {
        return Completable.fromRunnable(() -> {
            TopicIdentityRegistry topicIdentityRegistry = ctx.topicIdentityRegistry();
            evaluatedConfiguration = new KafkaTopicMappingPolicyConfiguration(configuration.mappings()
                    .stream()
                    .map(mapping -> new KafkaTopicMappingPolicyConfiguration.Mapping(
                            ctx.getTemplateEngine().evalNow(mapping.client(), String.class),
                            ctx.getTemplateEngine().evalNow(mapping.broker(), String.class)
                    ))
                    .toList());

            // Register a name-based client topic id for each mapped client topic not yet known by the registry
            evaluatedConfiguration.mappings()
                    .stream()
                    .map(KafkaTopicMappingPolicyConfiguration.Mapping::client)
                    .filter(clientTopic -> topicIdentityRegistry.findByName(clientTopic).isEmpty())
                    .forEach(clientTopic -> {
                        // nameUUIDFromBytes is deterministic, so the same topic name always yields
                        // the same id, and every connection registers an identical client id for a
                        // given mapped topic.
                        UUID uuid = UUID.nameUUIDFromBytes(clientTopic.getBytes(StandardCharsets.UTF_8));
                        Uuid clientTopicId = new Uuid(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
                        topicIdentityRegistry.put(new TopicIdentity(clientTopicId, clientTopic, TopicIdentity.Source.CLIENT));
                    });
        });
    }

    @Override
    public Completable onRequest(KafkaExecutionContext ctx) {
        return Completable.fromRunnable(() -> {
            final var mappingOperation = MappingOperationSelector.selectMappingOperation(ctx);

            if (mappingOperation == MappingOperationSelector.NO_OP_OPERATION) {
                // exit fast on no-op
                return;
            }

            // The response action is registered only after request mapping has returned without
            // throwing, and it reuses the same operation instance with the response context e.
            mappingOperation.applyOnRequest(evaluatedConfiguration.mappings(), ctx, ctx.request().delegate());
            ctx.addActionOnResponse(e -> Completable.fromRunnable(() -> mappingOperation.applyOnResponse(evaluatedConfiguration.mappings(), e, e.response().delegate())));
        }).onErrorResumeNext(throwable -> {
            // A TopicMappingException supplies its own Kafka error. Any other throwable goes
            // through Errors.forException, which falls back to UNKNOWN_SERVER_ERROR for exception
            // types it does not recognise.
            if (throwable instanceof TopicMappingException topicMappingException) {
                log.debug(throwable.getMessage(), throwable);
                return ctx.interruptWith(topicMappingException.getError());
            } else {
                return ctx.interruptWith(Errors.forException(throwable));
            }
        });
    }
}
