package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.DescribeTopicPartitionsRequest;
import org.apache.kafka.common.requests.DescribeTopicPartitionsResponse;

/**
 * Maps topic names in partition description requests and responses.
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
                // request.
                applyBrokerToClientNameMapping(ctx, topic::name, topic::setName);
                log.debug("< DescribeTopicPartitionsResponse updated Topic Name: {}", topic.name());
            });
    }
}
