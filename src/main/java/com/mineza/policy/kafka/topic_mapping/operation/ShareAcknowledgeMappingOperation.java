/*
 * Rewrites the topic IDs in a share acknowledge exchange. On the request path, each acknowledged
 * topic's ID goes through applyClientToBrokerIdMapping along with the configured mappings. On the
 * response path, each topic's ID goes through applyBrokerToClientIdMapping, which gets the
 * execution context but not the mappings list. Both methods change the Kafka message data in place
 * through getter and setter method references, so they return nothing and the same request or
 * response object carries the rewritten IDs onward.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.ShareAcknowledgeRequestData;
import org.apache.kafka.common.requests.ShareAcknowledgeRequest;
import org.apache.kafka.common.requests.ShareAcknowledgeResponse;

@Slf4j
public class ShareAcknowledgeMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<ShareAcknowledgeRequest, ShareAcknowledgeResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        ShareAcknowledgeRequest request
    ) throws TopicMappingException {
        final ShareAcknowledgeRequestData data = request.data();
        data
            .topics()
            .forEach(topic -> {
                log.debug("> ShareAcknowledgeRequest Topic Id: {}", topic.topicId());
                // The getter and setter references let the shared helper read this entry's current
                // topic ID and overwrite it on the same entry, so no new topic object is built.
                applyClientToBrokerIdMapping(mappings, ctx, topic::topicId, topic::setTopicId);
                log.debug(">>> ShareAcknowledgeRequest updated Topic Id: {}", topic.topicId());
            });
    }

    @Override
    public void applyOnResponse(List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings, KafkaExecutionContext ctx, ShareAcknowledgeResponse response) {
        response
            .data()
            .responses()
            .forEach(acknowledgeTopicResponse -> {
                log.debug("<<< ShareAcknowledgeResponse Topic Id: {}", acknowledgeTopicResponse.topicId());
                // The mappings argument goes unused on this path; only the context and this
                // entry's ID accessors reach the helper, so whatever drives the reverse mapping
                // comes through ctx.
                applyBrokerToClientIdMapping(ctx, null, acknowledgeTopicResponse::topicId, acknowledgeTopicResponse::setTopicId);
                log.debug("< ShareAcknowledgeResponse updated Topic Id: {}", acknowledgeTopicResponse.topicId());
            });
    }
}
