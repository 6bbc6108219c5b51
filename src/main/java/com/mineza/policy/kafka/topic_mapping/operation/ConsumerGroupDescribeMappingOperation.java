/*
 * Translates topic names and ids in consumer-group-describe responses back to client terms;
 * requests are left untouched. The response is flattened from groups to members, then to the topic
 * partitions of both each member's current assignment and its target assignment. Each entry has
 * its name and then its id rewritten in place. The id mapping is handed the name as the broker
 * returned it, so it depends on that name having been captured before the name rewrite.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.ConsumerGroupDescribeResponseData;
import org.apache.kafka.common.requests.ConsumerGroupDescribeRequest;
import org.apache.kafka.common.requests.ConsumerGroupDescribeResponse;

@Slf4j
public class ConsumerGroupDescribeMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<ConsumerGroupDescribeRequest, ConsumerGroupDescribeResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        ConsumerGroupDescribeRequest request
    ) throws TopicMappingException {
        //Client does not set the topic names, so we don't need to map them.
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        ConsumerGroupDescribeResponse response
    ) {
        // Groups whose member list is null are filtered out before flatMap, which would otherwise
        // dereference null; a null assignment or target assignment is handled by topicPartitions
        // instead.
        response
            .data()
            .groups()
            .stream()
            .filter(group -> group.members() != null)
            .flatMap(group -> group.members().stream())
            .flatMap(member -> Stream.concat(topicPartitions(member.assignment()), topicPartitions(member.targetAssignment())))
            .forEach(topicPartitions -> {
                log.debug(
                    "> ConsumerGroupDescribeResponse Topic Name: {}, Topic Id: {}",
                    topicPartitions.topicName(),
                    topicPartitions.topicId()
                );
                // Captured before the name is rewritten, because the id mapping needs the
                // broker-side name.
                String brokerSideTopicName = topicPartitions.topicName();
                applyBrokerToClientNameMapping(ctx, topicPartitions::topicName, topicPartitions::setTopicName);
                // Unlike the create-topics response, the id is mapped whether or not the name
                // mapping succeeded.
                applyBrokerToClientIdMapping(ctx, () -> brokerSideTopicName, topicPartitions::topicId, topicPartitions::setTopicId);
                log.debug(
                    ">>> ConsumerGroupDescribeResponse updated  Topic Name: {}, Topic Id: {}",
                    topicPartitions.topicName(),
                    topicPartitions.topicId()
                );
            });
    }

    /**
     * Yields the topic partitions of an assignment, or an empty stream when the assignment or its
     * partition list is null. A member with only one of the two assignments still contributes its
     * entries.
     */
    private static Stream<ConsumerGroupDescribeResponseData.TopicPartitions> topicPartitions(
        ConsumerGroupDescribeResponseData.Assignment assignment
    ) {
        if (assignment != null && assignment.topicPartitions() != null) {
            return assignment.topicPartitions().stream();
        }
        return Stream.empty();
    }
}
