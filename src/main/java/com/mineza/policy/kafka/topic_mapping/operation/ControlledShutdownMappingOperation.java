/*
 * Maps broker-side topic names back to client names in controlled-shutdown responses, updating
 * each remaining-partition entry in place. Requests carry no topic names here and pass through
 * untouched.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.ControlledShutdownRequest;
import org.apache.kafka.common.requests.ControlledShutdownResponse;

@Slf4j
public class ControlledShutdownMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<ControlledShutdownRequest, ControlledShutdownResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        ControlledShutdownRequest request
    ) throws TopicMappingException {
        //Nothing to do
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        ControlledShutdownResponse response
    ) {
        // Each remaining partition is a separate entry, so a topic with several remaining
        // partitions has its name mapped once per entry.
        response
            .data()
            .remainingPartitions()
            .forEach(partitionError -> {
                log.debug("<<< ControlledShutdownResponse RemainingPartition Topic Name: {}", partitionError.topicName());
                // The broker-to-client direction takes no mapping list, only the execution
                // context, so the mappings parameter goes unused here.
                applyBrokerToClientNameMapping(ctx, partitionError::topicName, partitionError::setTopicName);
                log.debug("< ControlledShutdownResponse updated RemainingPartition Topic Name: {}", partitionError.topicName());
            });
    }
}
