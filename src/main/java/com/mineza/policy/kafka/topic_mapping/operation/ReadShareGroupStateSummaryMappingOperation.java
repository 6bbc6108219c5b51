/*
 * Maps topic ids in Kafka ReadShareGroupStateSummary exchanges. Request topics go through
 * client-to-broker id mapping with the configured mappings, and response results go through
 * broker-to-client id mapping with the context only. It follows the same pattern as the
 * ReadShareGroupState operation, with the summary message types.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration.Mapping;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.ReadShareGroupStateSummaryRequestData;
import org.apache.kafka.common.requests.ReadShareGroupStateSummaryRequest;
import org.apache.kafka.common.requests.ReadShareGroupStateSummaryResponse;

@Slf4j
public class ReadShareGroupStateSummaryMappingOperation extends AbstractMappingOperation
        implements MappingOperation<ReadShareGroupStateSummaryRequest, ReadShareGroupStateSummaryResponse> {

    @Override
    public void applyOnRequest(
            final List<Mapping> mappings,
            final KafkaExecutionContext ctx,
            final ReadShareGroupStateSummaryRequest request
    ) throws TopicMappingException {
        final ReadShareGroupStateSummaryRequestData data = request.data();
        // Each request entry carries only a topicId, which is replaced in place through the
        // inherited helper. Names play no part here.
        data.topics().forEach(topic -> {
            log.debug("> ReadShareGroupStateSummaryRequest Topic Id: {}", topic.topicId());
            applyClientToBrokerIdMapping(mappings, ctx, topic::topicId, topic::setTopicId);
            log.debug(">>> ReadShareGroupStateSummaryRequest updated Topic Id: {}", topic.topicId());
        });
    }

    @Override
    public void applyOnResponse(
            final List<Mapping> mappings,
            final KafkaExecutionContext ctx,
            final ReadShareGroupStateSummaryResponse response
    ) {
        response.data().results().forEach(result -> {
            log.debug("<<< ReadShareGroupStateSummaryResponse Topic Id: {}", result.topicId());
            // The name supplier argument is null, so the reverse mapping has only the current
            // topic id of the result to work from.
            applyBrokerToClientIdMapping(ctx, null, result::topicId, result::setTopicId);
            log.debug("< ReadShareGroupStateSummaryResponse updated Topic Id: {}", result.topicId());
        });
    }
}
