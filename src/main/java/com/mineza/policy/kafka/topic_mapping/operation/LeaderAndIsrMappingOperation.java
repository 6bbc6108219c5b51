/*
 * Rewrites topic names and ids in LeaderAndIsr traffic. In the request, grouped topic states have
 * their name mapped, and their id is mapped only when the name helper reports success. Ungrouped
 * partition states carry a topic name per partition, and only that name is mapped. In the
 * response, partition errors are mapped back by name and per-topic entries by id, all edited
 * directly in the message objects.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.LeaderAndIsrRequestData;
import org.apache.kafka.common.requests.LeaderAndIsrRequest;
import org.apache.kafka.common.requests.LeaderAndIsrResponse;

@Slf4j
public class LeaderAndIsrMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<LeaderAndIsrRequest, LeaderAndIsrResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        LeaderAndIsrRequest request)
        throws TopicMappingException {
        LeaderAndIsrRequestData data = request.data();
        // Each grouped topic state holds both a name and an id for one topic.
        data.topicStates().forEach(topic -> {
            log.debug(
                "> LeaderAndIsrRequest TopicState Topic Name: {}, Topic Id: {}",
                topic.topicName(),
                topic.topicId());
            // The boolean from the name helper gates the id step. When it returns false, the topic
            // id is forwarded exactly as the client sent it.
            if (
                this.applyClientToBrokerNameMapping(
                        mappings,
                        ctx,
                        topic::topicName,
                        topic::setTopicName
                    )
            ) {
                // Topic Name is mapped, apply the mapping to the id as well
                this.applyClientToBrokerIdMapping(
                        mappings,
                        ctx,
                        topic::topicId,
                        topic::setTopicId
                    );
            }
            log.debug(
                ">>> LeaderAndIsrRequest updated TopicState Topic Name: {}, Topic Id: {}",
                topic.topicName(),
                topic.topicId());
        });
        // Ungrouped partition states name their topic on every partition entry, so each entry is
        // mapped on its own, and only the name is mapped here.
        data.ungroupedPartitionStates().forEach(partitionState -> {
            log.debug(
                "> LeaderAndIsrRequest PartitionState Topic Name: {}",
                partitionState.topicName());
            this.applyClientToBrokerNameMapping(
                mappings,
                ctx,
                partitionState::topicName,
                partitionState::setTopicName);
            log.debug(
                ">>> LeaderAndIsrRequest updated PartitionState Topic Name: {}",
                partitionState.topicName());
        });
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        LeaderAndIsrResponse response) {
        // Partition errors name their topic, while the topics list below identifies topics by id,
        // so the two lists go through different reverse helpers.
        response.data().partitionErrors().forEach(partitionError -> {
            log.debug(
                "<<< LeaderAndIsrResponse PartitionError Topic Name: {}",
                partitionError.topicName());
            this.applyBrokerToClientNameMapping(
                ctx,
                partitionError::topicName,
                partitionError::setTopicName);
            log.debug(
                "< LeaderAndIsrResponse updated PartitionError Topic Name: {}",
                partitionError.topicName());
        });
        response.data().topics().forEach(topic -> {
            log.debug("<<< LeaderAndIsrResponse Topic Id: {}", topic.topicId());
            // Unlike the request, the id mapping here does not depend on a name result, and every
            // topic entry in the response goes through it.
            this.applyBrokerToClientIdMapping(
                    ctx,
                    null,
                    topic::topicId,
                    topic::setTopicId
                );
            log.debug(
                "< LeaderAndIsrResponse updated Topic Id: {}",
                topic.topicId());
        });
    }
}
