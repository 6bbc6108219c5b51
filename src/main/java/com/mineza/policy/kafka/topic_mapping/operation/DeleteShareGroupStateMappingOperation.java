/*
 * Translates topic ids between the client's and the broker's view for share-group state deletion.
 * On the way in, each request topic's id is rewritten from the client's id to the broker's using
 * the configured mappings. On the way out, each result's id is rewritten back. The helpers from
 * AbstractMappingOperation receive a getter and a setter for each field, so entries are edited in
 * place rather than rebuilt.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.DeleteShareGroupStateRequest;
import org.apache.kafka.common.requests.DeleteShareGroupStateResponse;

@Slf4j
public class DeleteShareGroupStateMappingOperation extends AbstractMappingOperation
    implements MappingOperation<DeleteShareGroupStateRequest, DeleteShareGroupStateResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DeleteShareGroupStateRequest request
    ) throws TopicMappingException {
        request
            .data()
            .topics()
            .forEach(topic -> {
                log.debug("> DeleteShareGroupStateRequest Topic Id: {}", topic.topicId());
                // Each topic is mapped on its own through its id getter and setter; the name is
                // never read on this side.
                applyClientToBrokerIdMapping(mappings, ctx, topic::topicId, topic::setTopicId);
                log.debug(">>> DeleteShareGroupStateRequest updated Topic Id: {}", topic.topicId());
            });
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DeleteShareGroupStateResponse response
    ) {
        response
            .data()
            .results()
            .forEach(result -> {
                log.debug("<<< DeleteShareGroupStateResponse Topic Id: {}", result.topicId());
                // The result is handled by its topic id alone, so no broker-side name supplier is
                // given, and the mappings list is not passed in this direction; only ctx drives
                // the reverse lookup.
                applyBrokerToClientIdMapping(ctx, null, result::topicId, result::setTopicId);
                log.debug("< DeleteShareGroupStateResponse updated Topic Id: {}", result.topicId());
            });
    }
}
