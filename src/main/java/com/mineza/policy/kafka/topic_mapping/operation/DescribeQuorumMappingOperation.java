/*
 * Maps topic names in quorum description traffic. Request topic names go from client to broker
 * form, and response topic names come back to client form. Each topic entry is edited in place,
 * and all other fields pass through unchanged.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.DescribeQuorumRequestData;
import org.apache.kafka.common.requests.DescribeQuorumRequest;
import org.apache.kafka.common.requests.DescribeQuorumResponse;

@Slf4j
public class DescribeQuorumMappingOperation extends AbstractMappingOperation
    implements MappingOperation<DescribeQuorumRequest, DescribeQuorumResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DescribeQuorumRequest request
    ) throws TopicMappingException {
        DescribeQuorumRequestData data = request.data();
        // A null and an empty topic list both skip mapping, so a request without topics reaches
        // the broker exactly as the client built it.
        if (data.topics() != null && !data.topics().isEmpty()) {
            data
                .topics()
                .forEach(topic -> {
                    log.debug("> DescribeQuorumRequest Topic Name: {}", topic.topicName());
                    applyClientToBrokerNameMapping(mappings, ctx, topic::topicName, topic::setTopicName);
                    log.debug(">>> DescribeQuorumRequest updated Topic Name: {}", topic.topicName());
                });
        }
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DescribeQuorumResponse response
    ) {
        // The response topic list is read without a null check, unlike the request side.
        response
            .data()
            .topics()
            .forEach(topic -> {
                log.debug("<<< DescribeQuorumResponse Topic Name: {}", topic.topicName());
                // Each topic name is mapped back on its own; the partition data under the topic
                // stays as the broker sent it.
                applyBrokerToClientNameMapping(ctx, topic::topicName, topic::setTopicName);
                log.debug("< DescribeQuorumResponse updated Topic Name: {}", topic.topicName());
            });
    }
}
