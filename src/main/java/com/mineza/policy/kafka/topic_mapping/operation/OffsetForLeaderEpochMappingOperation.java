/*
 * Maps topic names in Kafka OffsetsForLeaderEpoch exchanges, client-to-broker on the request and
 * broker-to-client on the response. In this message the name is reached through topic() and
 * setTopic rather than name() and setName. Those accessors are what the inherited helpers receive,
 * so the rewrite happens in place on each entry.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration.Mapping;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.OffsetForLeaderEpochRequestData;
import org.apache.kafka.common.requests.OffsetsForLeaderEpochRequest;
import org.apache.kafka.common.requests.OffsetsForLeaderEpochResponse;

@Slf4j
public class OffsetForLeaderEpochMappingOperation extends AbstractMappingOperation
        implements MappingOperation<OffsetsForLeaderEpochRequest, OffsetsForLeaderEpochResponse> {

    @Override
    public void applyOnRequest(
            final List<Mapping> mappings,
            final KafkaExecutionContext ctx,
            final OffsetsForLeaderEpochRequest request
    ) throws TopicMappingException {
        final OffsetForLeaderEpochRequestData data = request.data();
        // A null or empty request topic list is left alone. Otherwise every entry is renamed
        // before the request reaches the broker.
        if (data.topics() != null && !data.topics().isEmpty()) {
            data.topics().forEach(topic -> {
                log.debug("> OffsetsForLeaderEpochRequest Topic Name: {}", topic.topic());
                applyClientToBrokerNameMapping(mappings, ctx, topic::topic, topic::setTopic);
                log.debug(">>> OffsetsForLeaderEpochRequest updated Topic Name: {}", topic.topic());
            });
        }
    }

    @Override
    public void applyOnResponse(
            final List<Mapping> mappings,
            final KafkaExecutionContext ctx,
            final OffsetsForLeaderEpochResponse response
    ) {
        // Each response topic is mapped back using only the context, without the configured
        // mappings.
        response.data().topics().forEach(topic -> {
            log.debug("<<< OffsetsForLeaderEpochResponse Topic Name: {}", topic.topic());
            applyBrokerToClientNameMapping(ctx, topic::topic, topic::setTopic);
            log.debug("< OffsetsForLeaderEpochResponse updated Topic Name: {}", topic.topic());
        });
    }
}
