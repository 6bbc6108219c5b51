/*
 * Rewrites topic names and ids in topic deletion traffic. A request can name topics in two ways:
 * as a flat list of names, and as topic entries carrying a name and an id. Both are mapped from
 * client to broker form. In the response, each entry's name is mapped back, and its id is mapped
 * too only when the name mapped. Names come before ids in the response because the id lookup needs
 * the broker-side name, captured before the rename.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.DeleteTopicsRequest;
import org.apache.kafka.common.requests.DeleteTopicsResponse;

@Slf4j
public class DeleteTopicsMappingOperation extends AbstractMappingOperation
    implements MappingOperation<DeleteTopicsRequest, DeleteTopicsResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DeleteTopicsRequest request
    ) throws TopicMappingException {
        // The flat name list may be null, and is then skipped; the topics collection below is read
        // without such a check.
        if (request.data().topicNames() != null) {
            request
                .data()
                .setTopicNames(
                    request
                        .data()
                        .topicNames()
                        .stream()
                        .map(topicName -> {
                            log.debug("> DeleteTopicsRequest Topic Name: {}", topicName);
                            // A String in the list can't be changed through a setter, so the new
                            // name is caught in a holder and a fresh list is built for
                            // setTopicNames. The holder is read only when the helper reports a
                            // mapping; otherwise the original name is kept in its place.
                            AtomicReference<String> ref = new AtomicReference<>();
                            boolean mapped = applyClientToBrokerNameMapping(mappings, ctx, () -> topicName, ref::set);
                            log.debug(">>> DeleteTopicsRequest updated Topic Name: {}", topicName);
                            return mapped ? ref.get() : topicName;
                        })
                        .toList()
                );
        }
        request
            .data()
            .topics()
            .forEach(topic -> {
                log.debug("> DeleteTopicsRequest Topic Name: {}, TopicId: {}", topic.name(), topic.topicId());
                applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                applyClientToBrokerIdMapping(mappings, ctx, topic::topicId, topic::setTopicId);
                log.debug(">>> DeleteTopicsRequest updated Topic Name: {}, TopicId: {}", topic.name(), topic.topicId());
            });
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DeleteTopicsResponse response
    ) {
        response
            .data()
            .responses()
            .forEach(result -> {
                log.debug("<<< DeleteTopicsResponse Topic Name: {}, TopicId: {}", result.name(), result.topicId());
                // Captured before the rename so the id lookup below still gets the broker-side
                // name; once setName runs, result.name() returns the client name.
                String brokerSideTopicName = result.name();
                // Ids are mapped back only for topics whose name mapped; for any other topic the
                // id stays as the broker sent it.
                if (applyBrokerToClientNameMapping(ctx, result::name, result::setName)) {
                    applyBrokerToClientIdMapping(ctx, () -> brokerSideTopicName, result::topicId, result::setTopicId);
                }
                log.debug("< DeleteTopicsResponse updated Topic Name: {}, TopicId: {}", result.name(), result.topicId());
            });
    }
}
