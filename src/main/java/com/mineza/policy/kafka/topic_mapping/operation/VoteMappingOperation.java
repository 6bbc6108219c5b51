/*
 * Maps topic names in vote traffic. applyOnRequest rewrites each request topic's topicName through
 * applyClientToBrokerNameMapping with the configured mappings. It does this only when the topic
 * list is present and non-empty. applyOnResponse rewrites each response topic's name through
 * applyBrokerToClientNameMapping, using the context alone. All edits are made in place through the
 * entries' setters.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.VoteRequestData;
import org.apache.kafka.common.requests.VoteRequest;
import org.apache.kafka.common.requests.VoteResponse;

@Slf4j
public class VoteMappingOperation extends AbstractMappingOperation implements MappingOperation<VoteRequest, VoteResponse> {

    @Override
    public void applyOnRequest(List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings, KafkaExecutionContext ctx, VoteRequest request)
        throws TopicMappingException {
        final VoteRequestData data = request.data();

        // An empty list would pass through forEach without effect anyway, so in practice the check
        // matters when topics() returns null, which would otherwise throw a NullPointerException.
        if (data.topics() != null && !data.topics().isEmpty()) {
            data
                .topics()
                .forEach(topic -> {
                    log.debug("> VoteRequest Topic Name: {}", topic.topicName());
                    applyClientToBrokerNameMapping(mappings, ctx, topic::topicName, topic::setTopicName);
                    log.debug(">>> VoteRequest updated Topic Name: {}", topic.topicName());
                });
        }
    }

    @Override
    public void applyOnResponse(List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings, KafkaExecutionContext ctx, VoteResponse response) {
        // Unlike the request side, the response's topic list is iterated without a null check.
        response
            .data()
            .topics()
            .forEach(topic -> {
                log.debug("<<< VoteResponse Topic Name: {}", topic.topicName());
                applyBrokerToClientNameMapping(ctx, topic::topicName, topic::setTopicName);
                log.debug("< VoteResponse updated Topic Name: {}", topic.topicName());
            });
    }
}
