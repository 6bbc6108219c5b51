/*
 * Maps topic names in Kafka Produce exchanges. Each topic entry of the request is renamed
 * client-to-broker, and each per-topic entry of the response is renamed broker-to-client. Both go
 * through the inherited helpers using the entry's name getter and setter.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration.Mapping;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.ProduceRequestData;
import org.apache.kafka.common.requests.ProduceRequest;
import org.apache.kafka.common.requests.ProduceResponse;

@Slf4j
public class ProduceMappingOperation extends AbstractMappingOperation
        implements MappingOperation<ProduceRequest, ProduceResponse> {

    @Override
    public void applyOnRequest(final List<Mapping> mappings, final KafkaExecutionContext ctx, final ProduceRequest request)
            throws TopicMappingException {
        final ProduceRequestData data = request.data();
        // Only the topic name of each entry is touched, and the records it carries are left as
        // they are.
        data.topicData().forEach(topicData -> {
            log.debug("> ProduceRequest Topic Name: {}", topicData.name());
            applyClientToBrokerNameMapping(mappings, ctx, topicData::name, topicData::setName);
            log.debug(">>> ProduceRequest updated Topic Name: {}", topicData.name());
        });
    }

    @Override
    public void applyOnResponse(final List<Mapping> mappings, final KafkaExecutionContext ctx, final ProduceResponse response) {
        // Each response entry's name is passed through broker-to-client mapping with the context
        // only.
        response.data().responses().forEach(responseData -> {
            log.debug("<<< ProduceResponse Topic Name: {}", responseData.name());
            applyBrokerToClientNameMapping(ctx, responseData::name, responseData::setName);
            log.debug("< ProduceResponse updated Topic Name: {}", responseData.name());
        });
    }
}
