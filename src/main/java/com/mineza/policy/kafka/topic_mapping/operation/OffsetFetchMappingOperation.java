/*
 * Maps topic names in Kafka OffsetFetch exchanges, where topics can appear both in a top-level
 * list and inside each entry of the groups list. Both places are rewritten client-to-broker on the
 * request and broker-to-client on the response. The inherited helpers receive the name getter and
 * setter of each topic entry.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration.Mapping;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.OffsetFetchRequestData;
import org.apache.kafka.common.message.OffsetFetchResponseData;
import org.apache.kafka.common.requests.OffsetFetchRequest;
import org.apache.kafka.common.requests.OffsetFetchResponse;

@Slf4j
public class OffsetFetchMappingOperation extends AbstractMappingOperation
        implements MappingOperation<OffsetFetchRequest, OffsetFetchResponse> {

    @Override
    public void applyOnRequest(final List<Mapping> mappings, final KafkaExecutionContext ctx, final OffsetFetchRequest request)
            throws TopicMappingException {
        final OffsetFetchRequestData data = request.data();
        // The top-level list is skipped when null or empty. The groups list is handled separately
        // below, so a request may carry topics in either place or both.
        if (data.topics() != null && !data.topics().isEmpty()) {
            data.topics().forEach(topic -> {
                log.debug("> OffsetFetchRequest Topic Name: {}", topic.name());
                applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                log.debug(">>> OffsetFetchRequest updated Topic Name: {}", topic.name());
            });
        }
        // Topics from every group are flattened into one stream. A group whose topic list is null
        // is skipped rather than rewritten.
        data
                .groups()
                .stream()
                .filter(group -> group.topics() != null)
                .flatMap(group -> group.topics().stream())
                .forEach(topic -> {
                    log.debug("<<< OffsetFetchRequest Group Topic Name: {}", topic.name());
                    applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                    log.debug("< OffsetFetchRequest Group updated Topic Name: {}", topic.name());
                });
    }

    @Override
    public void applyOnResponse(final List<Mapping> mappings, final KafkaExecutionContext ctx, final OffsetFetchResponse response) {
        final OffsetFetchResponseData data = response.data();
        // The top-level response list gets the same null-or-empty guard as the request.
        if (data.topics() != null && !data.topics().isEmpty()) {
            data.topics().forEach(topic -> {
                log.debug("<<< OffsetFetchResponse Topic Name: {}", topic.name());
                applyBrokerToClientNameMapping(ctx, topic::name, topic::setName);
                log.debug("< OffsetFetchResponse updated Topic Name: {}", topic.name());
            });
        }
        // Group results are flattened the same way as on the request, so each group's topic names
        // are mapped back to client names.
        data
                .groups()
                .stream()
                .filter(group -> group.topics() != null)
                .flatMap(group -> group.topics().stream())
                .forEach(topic -> {
                    log.debug("<<< OffsetFetchResponse Group Topic Name: {}", topic.name());
                    applyBrokerToClientNameMapping(ctx, topic::name, topic::setName);
                    log.debug("< OffsetFetchResponse Group updated Topic Name: {}", topic.name());
                });
    }
}
