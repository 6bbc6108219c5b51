/*
 * Translates topic names in create-partitions traffic. Each requested topic name goes from the
 * client's name to the broker's using the configured mappings. Each result name in the response
 * goes back using only the execution context. Entries are modified in place through their name
 * accessors.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.CreatePartitionsRequest;
import org.apache.kafka.common.requests.CreatePartitionsResponse;

@Slf4j
public class CreatePartitionsMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<CreatePartitionsRequest, CreatePartitionsResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        CreatePartitionsRequest request
    ) throws TopicMappingException {
        // The topic list is iterated without a null check, so an empty list is a no-op but the
        // data must always carry a list.
        request
            .data()
            .topics()
            .forEach(topic -> {
                log.debug("> CreatePartitionsRequest Topic Name: {}", topic.name());
                applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                log.debug(">>> CreatePartitionsRequest updated Topic Name: {}", topic.name());
            });
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        CreatePartitionsResponse response
    ) {
        response
            .data()
            .results()
            .forEach(result -> {
                log.debug("<<< CreatePartitionsResponse Topic Name: {}", result.name());
                // Result names go through the broker-to-client direction, which, unlike the
                // request side, is not given the mappings list.
                applyBrokerToClientNameMapping(ctx, result::name, result::setName);
                log.debug("< CreatePartitionsResponse updated Topic Name: {}", result.name());
            });
    }
}
