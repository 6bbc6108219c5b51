package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.DescribeTopicPartitionsRequest;
import org.apache.kafka.common.requests.DescribeTopicPartitionsResponse;

/**
 * Maps topic names and the paging cursor in partition description requests and responses, and
 * response topic ids.
 */
@Slf4j
public class DescribeTopicPartitionsMappingOperation extends AbstractMappingOperation
    implements MappingOperation<DescribeTopicPartitionsRequest, DescribeTopicPartitionsResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DescribeTopicPartitionsRequest request
    ) throws TopicMappingException {
        request
            .data()
            .topics()
            .forEach(topic -> {
                log.debug(">>> DescribeTopicPartitionsRequest Topic Name: {}", topic);
                // Each requested topic is renamed in place on its entry, so the request is sent
                // with broker-side names.
                applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                log.debug("> DescribeTopicPartitionsRequest updated Topic Name: {}", topic.name());
            });
        // The cursor is null unless the client pages on from where an earlier response stopped
        if (request.data().cursor() != null) {
            applyClientToBrokerNameMapping(mappings, ctx, request.data().cursor()::topicName, request.data().cursor()::setTopicName);
        }
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DescribeTopicPartitionsResponse response
    ) {
        response
            .data()
            .topics()
            .forEach(topic -> {
                log.debug("<<< DescribeTopicPartitionsResponse Topic Name: {}", topic.name());
                // Response topics are renamed back so they match the names in the client's
                // request, and a renamed topic gets its client-side id.
                final String brokerSideTopicName = topic.name();
                if (applyBrokerToClientNameMapping(ctx, topic::name, topic::setName)) {
                    applyBrokerToClientIdMapping(ctx, () -> brokerSideTopicName, topic::topicId, topic::setTopicId);
                }
                log.debug("< DescribeTopicPartitionsResponse updated Topic Name: {}", topic.name());
            });
        // The next cursor is null when no partitions are left; the client sends it back as it is
        if (response.data().nextCursor() != null) {
            applyBrokerToClientNameMapping(ctx, response.data().nextCursor()::topicName, response.data().nextCursor()::setTopicName);
        }
    }
}
