/*
 * Maps topic names in AlterPartitionReassignments requests from client to broker names, and in
 * their per-topic responses back to client names. No topic ids are involved.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration.Mapping;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.AlterPartitionReassignmentsRequest;
import org.apache.kafka.common.requests.AlterPartitionReassignmentsResponse;

@Slf4j
public class AlterPartitionReassignmentsMappingOperation extends AbstractMappingOperation implements MappingOperation<AlterPartitionReassignmentsRequest, AlterPartitionReassignmentsResponse> {

    @Override
    public void applyOnRequest(List<Mapping> mappings, KafkaExecutionContext ctx, AlterPartitionReassignmentsRequest request)
            throws TopicMappingException {
        // Each requested topic is renamed on its own. A name that is the broker side of some
        // mapping throws TopicMappingException with INVALID_TOPIC_EXCEPTION and ends the loop. A
        // name that matches no mapping passes through unchanged.
        request
            .data()
            .topics()
            .forEach(topic -> {
                log.debug("> AlterPartitionReassignmentsRequest Topic Name: {}", topic.name());
                applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                log.debug(">>> AlterPartitionReassignmentsRequest updated Topic Name: {}", topic.name());
            });
    }

    @Override
    public void applyOnResponse(List<Mapping> mappings, KafkaExecutionContext ctx, AlterPartitionReassignmentsResponse response) {
        // Response entries are reverse-mapped through the shared topic mapper and the registry.
        // The configured mappings parameter is not consulted on this side.
        response
            .data()
            .responses()
            .forEach(result -> {
                log.debug("<<< AlterPartitionReassignmentsResponse Topic Name: {}", result.name());
                applyBrokerToClientNameMapping(ctx, result::name, result::setName);
                log.debug("< AlterPartitionReassignmentsResponse updated Topic Name: {}", result.name());
            });
    }
}
