/*
 * Maps topic names and ids in consumer-group heartbeat traffic. On requests, subscribed topic
 * names are translated client-to-broker by building a replacement list, and each topic partition's
 * id is translated client-to-broker in place. On responses, only the assignment's topic ids are
 * translated broker-to-client. Each section is skipped when its field is null.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.ConsumerGroupHeartbeatRequestData;
import org.apache.kafka.common.message.ConsumerGroupHeartbeatResponseData;
import org.apache.kafka.common.requests.ConsumerGroupHeartbeatRequest;
import org.apache.kafka.common.requests.ConsumerGroupHeartbeatResponse;

@Slf4j
public class ConsumerGroupHeartbeatMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<ConsumerGroupHeartbeatRequest, ConsumerGroupHeartbeatResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        ConsumerGroupHeartbeatRequest request
    ) throws TopicMappingException {
        ConsumerGroupHeartbeatRequestData data = request.data();
        // Subscribed topic names and topic partitions are null when unchanged since the last heartbeat
        if (data.subscribedTopicNames() != null) {
            // Names are plain strings inside a list, so they cannot be rewritten in place; the
            // list is rebuilt and set back, keeping the original order and length.
            data.setSubscribedTopicNames(
                data
                    .subscribedTopicNames()
                    .stream()
                    .map(topicName -> {
                        log.debug("> ConsumerGroupHeartbeatRequest Topic Name: {}", topicName);
                        // The setter writes into this holder so the lambda can hand back the
                        // mapped value, while the getter keeps returning the original name.
                        AtomicReference<String> ref = new AtomicReference<>(topicName);
                        boolean mapped = applyClientToBrokerNameMapping(mappings, ctx, () -> topicName, ref::set);
                        log.debug(">>> ConsumerGroupHeartbeatRequest updated Topic Name: {}", topicName);
                        // If the mapping returns false, the holder's value is ignored and the
                        // original name is used, so a subscription like ["orders"] with no
                        // matching mapping stays ["orders"].
                        return mapped ? ref.get() : topicName;
                    })
                    .toList()
            );
        }

        if (data.topicPartitions() != null) {
            data
                .topicPartitions()
                .forEach(topic -> {
                    log.debug("> ConsumerGroupHeartbeatRequest Topic Id: {}", topic.topicId());
                    applyClientToBrokerIdMapping(mappings, ctx, topic::topicId, topic::setTopicId);
                    log.debug(">>> ConsumerGroupHeartbeatRequest updated Topic Id: {}", topic.topicId());
                });
        }
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        ConsumerGroupHeartbeatResponse response
    ) {
        ConsumerGroupHeartbeatResponseData data = response.data();
        // Assignment is null when the broker does not provide one
        if (data.assignment() != null) {
            // Once the assignment is present, its topicPartitions list is iterated without a
            // further null check.
            data
                .assignment()
                .topicPartitions()
                .forEach(topicPartition -> {
                    log.debug("<<< ConsumerGroupHeartbeatResponse Topic Id: {}", topicPartition.topicId());
                    // No broker-side name is passed, because heartbeat assignments identify topics
                    // by id only.
                    applyBrokerToClientIdMapping(ctx, null, topicPartition::topicId, topicPartition::setTopicId);
                    log.debug("< ConsumerGroupHeartbeatResponse updated Topic Id: {}", topicPartition.topicId());
                });
        }
    }
}
