/*
 * Maps topic names and IDs in update metadata requests, on the request path only. Partition states
 * listed without grouping carry just a topic name, while each topic state carries both a name and
 * an ID. Both kinds are rewritten in place with the configured mappings. applyOnResponse has an
 * empty body, so responses pass through unchanged.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.UpdateMetadataRequest;
import org.apache.kafka.common.requests.UpdateMetadataResponse;

@Slf4j
public class UpdateMetadataMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<UpdateMetadataRequest, UpdateMetadataResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        UpdateMetadataRequest request
    ) throws TopicMappingException {
        // These partition states each name their topic directly, so every entry's topicName is
        // mapped on its own.
        request
            .data()
            .ungroupedPartitionStates()
            .forEach(partition -> {
                log.debug("> UpdateMetadataRequest PartitionState Topic Name: {}", partition.topicName());
                applyClientToBrokerNameMapping(mappings, ctx, partition::topicName, partition::setTopicName);
                log.debug(">>> UpdateMetadataRequest updated PartitionState Topic Name: {}", partition.topicName());
            });

        request
            .data()
            .topicStates()
            .forEach(topic -> {
                log.debug("> UpdateMetadataRequest Topic Name: {}, TopicId: {}", topic.topicName(), topic.topicId());
                // The name and the ID of a topic state are separate fields, so each is handed to
                // its own helper, and both are rewritten on the same entry.
                applyClientToBrokerNameMapping(mappings, ctx, topic::topicName, topic::setTopicName);
                applyClientToBrokerIdMapping(mappings, ctx, topic::topicId, topic::setTopicId);
                log.debug(">>> UpdateMetadataRequest updated Topic Name: {}, TopicId: {}", topic.topicName(), topic.topicId());
            });
    }

    /**
     * The body is empty, so nothing in the response is rewritten.
     */
    @Override
    public void applyOnResponse(List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings, KafkaExecutionContext ctx, UpdateMetadataResponse response) {}
}
