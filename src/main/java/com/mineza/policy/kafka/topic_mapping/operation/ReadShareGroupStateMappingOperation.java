/*
 * Maps topic ids, not names, in Kafka ReadShareGroupState exchanges. Request entries go through
 * client-to-broker id mapping with the configured mappings, and response results go through
 * broker-to-client id mapping. The inherited helpers receive each entry's id getter and setter.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration.Mapping;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.ReadShareGroupStateRequestData;
import org.apache.kafka.common.requests.ReadShareGroupStateRequest;
import org.apache.kafka.common.requests.ReadShareGroupStateResponse;

@Slf4j
public class ReadShareGroupStateMappingOperation extends AbstractMappingOperation
        implements MappingOperation<ReadShareGroupStateRequest, ReadShareGroupStateResponse> {

    @Override
    public void applyOnRequest(
            final List<Mapping> mappings,
            final KafkaExecutionContext ctx,
            final ReadShareGroupStateRequest request
    ) throws TopicMappingException {
        final ReadShareGroupStateRequestData data = request.data();
        // Each request topic is identified only by its topicId, so id mapping takes the place of
        // the name mapping used by the other operations.
        data.topics().forEach(topic -> {
            log.debug("> ReadShareGroupStateRequest Topic Id: {}", topic.topicId());
            applyClientToBrokerIdMapping(mappings, ctx, topic::topicId, topic::setTopicId);
            log.debug(">>> ReadShareGroupStateRequest updated Topic Id: {}", topic.topicId());
        });
    }

    @Override
    public void applyOnResponse(
            final List<Mapping> mappings,
            final KafkaExecutionContext ctx,
            final ReadShareGroupStateResponse response
    ) {
        response.data().results().forEach(result -> {
            log.debug("<<< ReadShareGroupStateResponse Topic Id: {}", result.topicId());
            // Null is passed where the Metadata operation supplies the broker-side topic name,
            // because each result is handled through its topic id alone.
            applyBrokerToClientIdMapping(ctx, null, result::topicId, result::setTopicId);
            log.debug("< ReadShareGroupStateResponse updated Topic Id: {}", result.topicId());
        });
    }
}
