/*
 * Rewrites topic IDs in write share group state traffic. applyOnRequest passes each request
 * topic's ID to applyClientToBrokerIdMapping with the configured mappings. applyOnResponse passes
 * each result's topic ID to applyBrokerToClientIdMapping, which is given the context but not the
 * mappings list. IDs are replaced in place on the existing message entries, so the request and
 * response objects keep their structure and only the topic IDs change.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.WriteShareGroupStateRequestData;
import org.apache.kafka.common.requests.WriteShareGroupStateRequest;
import org.apache.kafka.common.requests.WriteShareGroupStateResponse;

@Slf4j
public class WriteShareGroupStateMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<WriteShareGroupStateRequest, WriteShareGroupStateResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        WriteShareGroupStateRequest request
    ) throws TopicMappingException {
        final WriteShareGroupStateRequestData data = request.data();
        // Each topic entry carries one ID for all its partitions, so one mapping call per topic
        // covers all of that topic's partition state.
        data
            .topics()
            .forEach(topic -> {
                log.debug("> WriteShareGroupStateRequest Topic Id: {}", topic.topicId());
                applyClientToBrokerIdMapping(mappings, ctx, topic::topicId, topic::setTopicId);
                log.debug(">>> WriteShareGroupStateRequest updated Topic Id: {}", topic.topicId());
            });
    }

    @Override
    public void applyOnResponse(List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings, KafkaExecutionContext ctx, WriteShareGroupStateResponse response) {
        response
            .data()
            .results()
            .forEach(result -> {
                log.debug("<<< WriteShareGroupStateResponse Topic Id: {}", result.topicId());
                // Results are grouped per topic ID, so each one gets its own reverse mapping.
                applyBrokerToClientIdMapping(ctx, null, result::topicId, result::setTopicId);
                log.debug("< WriteShareGroupStateResponse updated Topic Id: {}", result.topicId());
            });
    }
}
