/*
 * Rewrites topic names, and in some cases topic ids, in Kafka Metadata requests and responses so
 * the client works with its own topic names while the broker sees broker names. Requests go
 * through client-to-broker name mapping one topic at a time. The response path depends on whether
 * the original request asked for all topics. In the all-topics path, each mapped broker topic is
 * replaced by one copy per client name, and each copy takes its id from the connection's topic
 * identity registry or registers a new one. In the other path, each name is mapped back and then
 * its id.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration.Mapping;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;
import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentity;
import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentity.Source;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.message.MetadataResponseData.MetadataResponseTopic;
import org.apache.kafka.common.requests.MetadataRequest;
import org.apache.kafka.common.requests.MetadataResponse;
import org.apache.kafka.common.utils.ImplicitLinkedHashCollection;

@Slf4j
public class MetadataMappingOperation extends AbstractMappingOperation
        implements MappingOperation<MetadataRequest, MetadataResponse> {

    @Override
    public void applyOnRequest(final List<Mapping> mappings, final KafkaExecutionContext ctx, final MetadataRequest request)
            throws TopicMappingException {
        // A null or empty topic list leaves the request unchanged. Otherwise each name is replaced
        // in place through the getter and setter handed to the inherited helper.
        if (request.data().topics() != null && !request.data().topics().isEmpty()) {
            request.data().topics().forEach(topic -> {
                log.debug("> MetadataRequest Topic Name: {}, TopicId: {}", topic.name(), topic.topicId());
                applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                log.debug(">>> MetadataRequest updated Topic Name: {}, TopicId: {}", topic.name(), topic.topicId());
            });
        }
    }

    @Override
    public void applyOnResponse(final List<Mapping> mappings, final KafkaExecutionContext ctx, final MetadataResponse response) {
        // The original request is read back from the context, so this cast only succeeds when the
        // delegate is a MetadataRequest.
        if (((MetadataRequest) ctx.request().delegate()).isAllTopics()) {
            // This is a Metadata Response for an AllTopics Metadata Request: each mapped broker topic is replaced by one topic per client name
            log.debug("<<< MetadataResponse of an all topics MetadataRequest");
            // Example: mappings client a to broker x and client b to broker x give {x=[a, b]}, so
            // broker topic x later becomes topics a and b. A broker name with no mapping has no
            // key and passes through untouched.
            final Map<String, List<String>> clientNamesByBrokerName = mappings
                    .stream()
                    .collect(Collectors.groupingBy(Mapping::broker, Collectors.mapping(Mapping::client, Collectors.toList())));
            // Held in an AtomicBoolean because the lambdas below can only capture effectively
            // final variables.
            final AtomicBoolean mustUpdateResponse = new AtomicBoolean(false);
            // The stream is lazy, so the removals, the flag and the copies are all produced only
            // when toList runs, and the flag must be read after that call. Every list built by
            // groupingBy has at least one client name, so removal happens only for mapped topics.
            final List<MetadataResponseTopic> mappedTopics = response
                    .data()
                    .topics()
                    .stream()
                    .flatMap(responseTopic -> Optional
                            .ofNullable(clientNamesByBrokerName.get(responseTopic.name()))
                            .stream()
                            .peek(clientNames -> {
                                // The list contains mapped topics, thus those received from the Broker should be removed
                                response.data().topics().remove(responseTopic);
                                mustUpdateResponse.set(true);
                            })
                            .flatMap(Collection::stream)
                            .map(clientName -> {
                                final MetadataResponseTopic duplicatedTopic = responseTopic.duplicate();
                                // The copy's next and prev link indexes are set to INVALID_INDEX
                                // before addAll below inserts it into the topic collection.
                                duplicatedTopic.setNext(ImplicitLinkedHashCollection.INVALID_INDEX);
                                duplicatedTopic.setPrev(ImplicitLinkedHashCollection.INVALID_INDEX);
                                applyBrokerToClientNameMapping(ctx, responseTopic::name, duplicatedTopic::setName);
                                // Whatever name the helper call writes, this line then sets the
                                // copy's name to clientName, so that is always its final name.
                                duplicatedTopic.setName(clientName);
                                ctx.connectionContext()
                                        .topicIdentityRegistry()
                                        .findByName(clientName)
                                        .map(TopicIdentity::id)
                                        .or(() -> {
                                            log.warn("Topic Identity not found for mapped topic {}, register a new one", clientName);
                                            // The fallback is a name-based UUID built from the
                                            // UTF-8 bytes of the client name, so the same name
                                            // always yields the same id. Its two 64-bit halves are
                                            // copied into Kafka's Uuid and registered with source
                                            // CLIENT, so later lookups by that name find it.
                                            final UUID uuid = UUID.nameUUIDFromBytes(clientName.getBytes(StandardCharsets.UTF_8));
                                            final Uuid clientTopicId = new Uuid(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
                                            final TopicIdentity topicIdentity = new TopicIdentity(clientTopicId, clientName, Source.CLIENT);
                                            ctx.connectionContext().topicIdentityRegistry().put(topicIdentity);
                                            return Optional.of(topicIdentity.id());
                                        })
                                        .ifPresent(duplicatedTopic::setTopicId);
                                return duplicatedTopic;
                            }))
                    .toList();

            // When no topic was mapped, the response is left as the broker sent it and no change
            // is notified.
            if (mustUpdateResponse.get()) {
                response.data().topics().addAll(mappedTopics);
                ctx.response().notifyChange();
            }
        } else {
            // This is a Metadata Response related to a standard Metadata Request
            response.data().topics().forEach(topic -> {
                log.debug("<<< MetadataResponse Topic Name: {}, TopicId: {}", topic.name(), topic.topicId());
                // Captured before the name mapping, because afterwards topic::name returns the
                // client name, while the id mapping is given the broker-side name.
                final String brokerSideTopicName = topic.name();
                // The topic id is only mapped when the name mapping call returns "true"
                if (applyBrokerToClientNameMapping(ctx, topic::name, topic::setName)) {
                    applyBrokerToClientIdMapping(ctx, () -> brokerSideTopicName, topic::topicId, topic::setTopicId);
                }
                log.debug("< MetadataResponse updated Topic Name: {}, TopicId: {}", topic.name(), topic.topicId());
            });
        }
    }
}
