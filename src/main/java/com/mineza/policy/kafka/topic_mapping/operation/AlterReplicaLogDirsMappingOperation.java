/*
 * Maps topic names in AlterReplicaLogDirs messages. Request topics grouped under log directories
 * go from client to broker names, and result topics come back to client names.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration.Mapping;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.AlterReplicaLogDirsRequest;
import org.apache.kafka.common.requests.AlterReplicaLogDirsResponse;

@Slf4j
public class AlterReplicaLogDirsMappingOperation extends AbstractMappingOperation implements MappingOperation<AlterReplicaLogDirsRequest, AlterReplicaLogDirsResponse> {

    @Override
    public void applyOnRequest(List<Mapping> mappings, KafkaExecutionContext ctx, AlterReplicaLogDirsRequest request)
            throws TopicMappingException {
        // Topics are nested per directory, so they are flattened first. The same topic can appear
        // under several directories and is mapped at each occurrence. Example: with 'orders'
        // mapped to 'prod.orders', 'orders' listed under two directories becomes 'prod.orders' in
        // both.
        request
            .data()
            .dirs()
            .stream()
            .flatMap(dir -> dir.topics().stream())
            .forEach(topic -> {
                log.debug("> AlterReplicaLogDirsRequest Topic Name: {}", topic.name());
                applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                log.debug(">>> AlterReplicaLogDirsRequest updated Topic Name: {}", topic.name());
            });
    }

    @Override
    public void applyOnResponse(List<Mapping> mappings, KafkaExecutionContext ctx, AlterReplicaLogDirsResponse response) {
        // Results are keyed by topic name and reverse-mapped via the connection's topic mapper. A
        // null or empty name is left untouched.
        response
            .data()
            .results()
            .forEach(result -> {
                log.debug("<<< AlterReplicaLogDirsResponse Topic Name: {}", result.topicName());
                applyBrokerToClientNameMapping(ctx, result::topicName, result::setTopicName);
                log.debug("< AlterReplicaLogDirsResponse updated Topic Name: {}", result.topicName());
            });
    }
}
