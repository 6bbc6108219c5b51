/*
 * Maps topic names in Kafka OffsetCommit exchanges. Request topic names go from client names to
 * broker names, and response topic names go from broker names back to client names. Both
 * directions use the inherited helpers, which read and write each name through method references.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration.Mapping;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.OffsetCommitRequestData;
import org.apache.kafka.common.requests.OffsetCommitRequest;
import org.apache.kafka.common.requests.OffsetCommitResponse;

@Slf4j
public class OffsetCommitMappingOperation extends AbstractMappingOperation
        implements MappingOperation<OffsetCommitRequest, OffsetCommitResponse> {

    @Override
    public void applyOnRequest(final List<Mapping> mappings, final KafkaExecutionContext ctx, final OffsetCommitRequest request)
            throws TopicMappingException {
        final OffsetCommitRequestData data = request.data();
        // A null or empty topic list leaves the request unchanged, and every other entry is
        // renamed in place.
        if (data.topics() != null && !data.topics().isEmpty()) {
            data.topics().forEach(topic -> {
                log.debug("> OffsetCommitRequest Topic Name: {}", topic.name());
                applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                log.debug(">>> OffsetCommitRequest updated Topic Name: {}", topic.name());
            });
        }
    }

    @Override
    public void applyOnResponse(final List<Mapping> mappings, final KafkaExecutionContext ctx, final OffsetCommitResponse response) {
        // Unlike the request side, the broker-to-client helper is given only the context, not the
        // configured mappings, so the reverse lookup has to rely on what the context holds.
        response.data().topics().forEach(topic -> {
            log.debug("<<< OffsetCommitResponse Topic Name: {}", topic.name());
            applyBrokerToClientNameMapping(ctx, topic::name, topic::setName);
            log.debug("< OffsetCommitResponse updated Topic Name: {}", topic.name());
        });
    }
}
