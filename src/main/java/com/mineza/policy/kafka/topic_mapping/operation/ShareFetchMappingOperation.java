/*
 * Rewrites topic IDs in share fetch traffic. A request names topics in two lists: the topics being
 * fetched and the forgotten topics being removed from the fetch session. applyOnRequest passes
 * every entry of both lists to applyClientToBrokerIdMapping with the configured mappings.
 * applyOnResponse passes each response topic's ID to applyBrokerToClientIdMapping, which receives
 * the execution context instead of the mappings list. Every change is written in place through
 * setters on the message data.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.ShareFetchRequestData;
import org.apache.kafka.common.requests.ShareFetchRequest;
import org.apache.kafka.common.requests.ShareFetchResponse;

@Slf4j
public class ShareFetchMappingOperation extends AbstractMappingOperation implements MappingOperation<ShareFetchRequest, ShareFetchResponse> {

    @Override
    public void applyOnRequest(List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings, KafkaExecutionContext ctx, ShareFetchRequest request)
        throws TopicMappingException {
        final ShareFetchRequestData data = request.data();

        // Forgotten topics are also identified by ID, so they need the same rewrite as the fetched
        // topics; skipping this list would send the broker the client-side ID for every topic
        // being forgotten.
        data
            .forgottenTopicsData()
            .forEach(topic -> {
                log.debug("> ShareFetchRequest Forgotten Topic Id: {}", topic.topicId());
                applyClientToBrokerIdMapping(mappings, ctx, topic::topicId, topic::setTopicId);
                log.debug(">>> ShareFetchRequest updated Forgotten Topic Id: {}", topic.topicId());
            });

        data
            .topics()
            .forEach(topic -> {
                log.debug("> ShareFetchRequest Topic Id: {}", topic.topicId());
                applyClientToBrokerIdMapping(mappings, ctx, topic::topicId, topic::setTopicId);
                log.debug(">>> ShareFetchRequest updated Topic Id: {}", topic.topicId());
            });
    }

    @Override
    public void applyOnResponse(List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings, KafkaExecutionContext ctx, ShareFetchResponse response) {
        response
            .data()
            .responses()
            .forEach(fetchableTopicResponse -> {
                log.debug("<<< ShareFetchResponse Topic Id: {}", fetchableTopicResponse.topicId());
                // Only the per-topic ID is rewritten here; the mappings list is not passed, and
                // the helper works from the context alone.
                applyBrokerToClientIdMapping(ctx, null, fetchableTopicResponse::topicId, fetchableTopicResponse::setTopicId);
                log.debug("< ShareFetchResponse updated Topic Id: {}", fetchableTopicResponse.topicId());
            });
    }
}
