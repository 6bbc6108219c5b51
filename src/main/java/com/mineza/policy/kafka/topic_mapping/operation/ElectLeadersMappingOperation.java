/*
 * Maps topic names in leader election traffic. Each topic in the request's partition list is
 * mapped from client to broker form, and each replica election result in the response is mapped
 * back. Entries are edited in place, and partition ids and error codes pass through unchanged.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.ElectLeadersRequest;
import org.apache.kafka.common.requests.ElectLeadersResponse;

@Slf4j
public class ElectLeadersMappingOperation extends AbstractMappingOperation
    implements MappingOperation<ElectLeadersRequest, ElectLeadersResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        ElectLeadersRequest request
    ) throws TopicMappingException {
        // A null topic partition list means an election for all partitions
        if (request.data().topicPartitions() != null) {
            request
                .data()
                .topicPartitions()
                .forEach(topicPartitions -> {
                    log.debug("> ElectLeadersRequest Topic Name: {}", topicPartitions.topic());
                    // Only the topic name is rewritten; the partition ids listed under it are left
                    // as the client sent them.
                    applyClientToBrokerNameMapping(mappings, ctx, topicPartitions::topic, topicPartitions::setTopic);
                    log.debug(">>> ElectLeadersRequest updated Topic Name: {}", topicPartitions.topic());
                });
        }
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        ElectLeadersResponse response
    ) {
        // No null check is made on the result list here, while the request side guards its list
        // against null.
        response
            .data()
            .replicaElectionResults()
            .forEach(result -> {
                log.debug("<<< ElectLeadersResponse Topic Name: {}", result.topic());
                // Each result's topic is mapped back even when the request had a null list, so
                // results for an election over all partitions also reach the client under mapped
                // names.
                applyBrokerToClientNameMapping(ctx, result::topic, result::setTopic);
                log.debug("< ElectLeadersResponse updated Topic Name: {}", result.topic());
            });
    }
}
