/*
 * Maps AlterPartition topics in both directions by name and by topic id, since an entry can carry
 * either. The name pass skips null or empty names, and the id pass skips a null id.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration.Mapping;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.AlterPartitionRequest;
import org.apache.kafka.common.requests.AlterPartitionResponse;

@Slf4j
public class AlterPartitionMappingOperation extends AbstractMappingOperation implements MappingOperation<AlterPartitionRequest, AlterPartitionResponse> {

    @Override
    public void applyOnRequest(List<Mapping> mappings, KafkaExecutionContext ctx, AlterPartitionRequest request)
            throws TopicMappingException {
        // The name is mapped before the id. The id pass finds the client name through the topic
        // identity registry and swaps in the id registered for the mapped broker name. The id
        // stays as it is when either lookup fails.
        request
            .data()
            .topics()
            .forEach(topic -> {
                log.debug("> AlterPartitionRequest Topic Name: {}, Topic Id: {}", topic.topicName(), topic.topicId());
                applyClientToBrokerNameMapping(mappings, ctx, topic::topicName, topic::setTopicName);
                applyClientToBrokerIdMapping(mappings, ctx, topic::topicId, topic::setTopicId);
                log.debug(">>> AlterPartitionRequest updated Topic Name: {}, Topic Id: {}", topic.topicName(), topic.topicId());
            });
    }

    @Override
    public void applyOnResponse(List<Mapping> mappings, KafkaExecutionContext ctx, AlterPartitionResponse response) {
        // Passing null as the name supplier makes the id pass derive the broker name from the id
        // via the registry. An id the registry does not know is treated as already being a client
        // id.
        response
            .data()
            .topics()
            .forEach(topic -> {
                log.debug("<<< AlterPartitionResponse Topic Name: {}, Topic Id: {}", topic.topicName(), topic.topicId());
                applyBrokerToClientNameMapping(ctx, topic::topicName, topic::setTopicName);
                applyBrokerToClientIdMapping(ctx, null, topic::topicId, topic::setTopicId);
                log.debug("< AlterPartitionResponse updated Topic Name: {}, Topic Id: {}", topic.topicName(), topic.topicId());
            });
    }
}
