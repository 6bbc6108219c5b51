/*
 * Maps topic names in stop replica traffic. The request can list topics in three places: plain
 * topics, topic states and ungrouped partitions. applyOnRequest sends the name field of every
 * entry in all three through applyClientToBrokerNameMapping with the configured mappings.
 * applyOnResponse sends each partition error's topic name through applyBrokerToClientNameMapping,
 * which receives only the context and the entry's name accessors. Changes are made in place on the
 * message data, so nothing is returned.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.StopReplicaRequestData;
import org.apache.kafka.common.requests.StopReplicaRequest;
import org.apache.kafka.common.requests.StopReplicaResponse;

@Slf4j
public class StopReplicaMappingOperation extends AbstractMappingOperation implements MappingOperation<StopReplicaRequest, StopReplicaResponse> {

    @Override
    public void applyOnRequest(List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings, KafkaExecutionContext ctx, StopReplicaRequest request)
        throws TopicMappingException {
        final StopReplicaRequestData data = request.data();

        // Which of the three lists carries the topics depends on the request version, with the
        // others left empty, so all three are walked to cover every version; an empty list simply
        // does nothing.
        data
            .topics()
            .forEach(topic -> {
                log.debug("> StopReplicaRequest Topic Topic Name: {}", topic.name());
                applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                log.debug(">>> StopReplicaRequest updated Topic Topic Name: {}", topic.name());
            });

        // Topic states name their field topicName rather than name, hence the different accessor
        // pair for the same rewrite.
        data
            .topicStates()
            .forEach(topic -> {
                log.debug("> StopReplicaRequest TopicState Topic Name: {}", topic.topicName());
                applyClientToBrokerNameMapping(mappings, ctx, topic::topicName, topic::setTopicName);
                log.debug(">>> StopReplicaRequest updated TopicState Topic Name: {}", topic.topicName());
            });

        data
            .ungroupedPartitions()
            .forEach(partition -> {
                log.debug("> StopReplicaRequest Partition Topic Name: {}", partition.topicName());
                applyClientToBrokerNameMapping(mappings, ctx, partition::topicName, partition::setTopicName);
                log.debug(">>> StopReplicaRequest updated Partition Topic Name: {}", partition.topicName());
            });
    }

    @Override
    public void applyOnResponse(List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings, KafkaExecutionContext ctx, StopReplicaResponse response) {
        response
            .data()
            .partitionErrors()
            .forEach(partition -> {
                log.debug("<<< StopReplicaResponse PartitionError Topic Name: {}", partition.topicName());
                // Each partition error names its own topic, so entries for the same topic are each
                // mapped separately.
                applyBrokerToClientNameMapping(ctx, partition::topicName, partition::setTopicName);
                log.debug("< StopReplicaResponse updated PartitionError Topic Name: {}", partition.topicName());
            });
    }
}
