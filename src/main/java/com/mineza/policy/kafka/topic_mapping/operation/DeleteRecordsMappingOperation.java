/*
 * Translates topic names in delete-records messages. Each requested topic name goes from the
 * client's name to the broker's using the configured mappings. Each topic name in the response
 * goes back using the execution context. Names are replaced in place on the topic entries.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.DeleteRecordsRequestData;
import org.apache.kafka.common.requests.DeleteRecordsRequest;
import org.apache.kafka.common.requests.DeleteRecordsResponse;

@Slf4j
public class DeleteRecordsMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<DeleteRecordsRequest, DeleteRecordsResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DeleteRecordsRequest request
    ) throws TopicMappingException {
        DeleteRecordsRequestData data = request.data();
        // Unlike the create-topics and begin-quorum-epoch requests, the topic list has no null or
        // empty guard here; an empty list simply makes no mapping calls.
        data
            .topics()
            .forEach(topic -> {
                log.debug("> DeleteRecordsRequest Topic Topic Name: {}", topic.name());
                applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                log.debug(">>> DeleteRecordsRequest updated Topic Topic Name: {}", topic.name());
            });
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DeleteRecordsResponse response
    ) {
        response
            .data()
            .topics()
            .forEach(topic -> {
                log.debug("<<< DeleteRecordsResponse Topic Name: {}", topic.name());
                // Only the topic name is mapped; the partition results beneath each topic are left
                // unchanged.
                applyBrokerToClientNameMapping(ctx, topic::name, topic::setName);
                log.debug("< DeleteRecordsResponse updated Topic Name: {}", topic.name());
            });
    }
}
