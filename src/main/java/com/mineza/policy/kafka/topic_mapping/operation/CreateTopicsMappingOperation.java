/*
 * Maps topic names, and in responses also topic ids, for create-topics messages. Requested topic
 * names are translated client-to-broker in place when the request has any topics. In the response,
 * each topic's broker name is saved and the name is translated broker-to-client. Only when that
 * succeeds is the topic id translated, with the saved broker name handed to the id mapping.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.CreateTopicsRequestData;
import org.apache.kafka.common.requests.CreateTopicsRequest;
import org.apache.kafka.common.requests.CreateTopicsResponse;

@Slf4j
public class CreateTopicsMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<CreateTopicsRequest, CreateTopicsResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        CreateTopicsRequest request
    ) throws TopicMappingException {
        CreateTopicsRequestData data = request.data();
        if (data.topics() != null && !data.topics().isEmpty()) {
            data
                .topics()
                .forEach(topic -> {
                    log.debug("> CreateTopicsRequest Topic Name: {}", topic.name());
                    applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                    log.debug(">>> CreateTopicsRequest updated Topic Name: {}", topic.name());
                });
        }
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        CreateTopicsResponse response
    ) {
        response
            .data()
            .topics()
            .forEach(topic -> {
                log.debug("<<< CreateTopicsResponse Topic Name: {}, TopicId: {}", topic.name(), topic.topicId());
                // Saved before the name mapping overwrites it, because the id mapping below must
                // receive the name as the broker sent it.
                String brokerSideTopicName = topic.name();
                // The id is touched only when the name was mapped, so a topic outside the mappings
                // keeps both its name and its id as the broker returned them.
                if (applyBrokerToClientNameMapping(ctx, topic::name, topic::setName)) {
                    applyBrokerToClientIdMapping(ctx, () -> brokerSideTopicName, topic::topicId, topic::setTopicId);
                }

                log.debug("< CreateTopicsResponse updated Topic Name: {}, TopicId: {}", topic.name(), topic.topicId());
            });
    }
}
