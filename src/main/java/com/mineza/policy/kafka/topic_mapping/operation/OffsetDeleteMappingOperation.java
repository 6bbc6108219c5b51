/*
 * Maps topic names in Kafka OffsetDelete exchanges. Client names are turned into broker names on
 * the request, and broker names are turned back into client names on the response. Each topic
 * entry is rewritten in place through the inherited helpers, using its name getter and setter.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration.Mapping;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.OffsetDeleteRequestData;
import org.apache.kafka.common.requests.OffsetDeleteRequest;
import org.apache.kafka.common.requests.OffsetDeleteResponse;

@Slf4j
public class OffsetDeleteMappingOperation extends AbstractMappingOperation
        implements MappingOperation<OffsetDeleteRequest, OffsetDeleteResponse> {

    @Override
    public void applyOnRequest(final List<Mapping> mappings, final KafkaExecutionContext ctx, final OffsetDeleteRequest request)
            throws TopicMappingException {
        final OffsetDeleteRequestData data = request.data();
        // Null or empty request topic lists are passed on as they are.
        if (data.topics() != null && !data.topics().isEmpty()) {
            data.topics().forEach(topic -> {
                log.debug("> OffsetDeleteRequest Topic Name: {}", topic.name());
                applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                log.debug(">>> OffsetDeleteRequest updated Topic Name: {}", topic.name());
            });
        }
    }

    @Override
    public void applyOnResponse(final List<Mapping> mappings, final KafkaExecutionContext ctx, final OffsetDeleteResponse response) {
        // Each response topic goes through broker-to-client name mapping with only the context,
        // matching the other offset response handlers.
        response.data().topics().forEach(topic -> {
            log.debug("<<< OffsetDeleteResponse Topic Name: {}", topic.name());
            applyBrokerToClientNameMapping(ctx, topic::name, topic::setName);
            log.debug("< OffsetDeleteResponse updated Topic Name: {}", topic.name());
        });
    }
}
