/*
 * Rewrites topic names and topic ids in Fetch traffic. The request pass maps both the fetched
 * topics and the forgotten topics with the client-to-broker name and id helpers. The response pass
 * maps each per-topic response back with the broker-to-client helpers. Every change is written
 * into the message in place through setter references.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.FetchRequest;
import org.apache.kafka.common.requests.FetchResponse;

@Slf4j
public class FetchMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<FetchRequest, FetchResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        FetchRequest request)
        throws TopicMappingException {
        // Depending on the protocol version, a fetch topic is identified by name or by topic id,
        // so each entry runs through both the name mapping and the id mapping.
        request.data().topics().forEach(topic -> {
            log.debug(
                "> FetchRequest Topic Name: {}, TopicId: {}",
                topic.topic(),
                topic.topicId());
            this.applyClientToBrokerNameMapping(
                mappings,
                ctx,
                topic::topic,
                topic::setTopic);
            this.applyClientToBrokerIdMapping(
                mappings,
                ctx,
                topic::topicId,
                topic::setTopicId);
            log.debug(
                ">>> FetchRequest updated Topic Name: {}, TopicId: {}",
                topic.topic(),
                topic.topicId());
        });
        // Forgotten topics are those the client drops from an incremental fetch session. They are
        // rewritten the same way, so both lists refer to topics by their broker-side name and id.
        request.data().forgottenTopicsData().forEach(topic -> {
            log.debug(
                "> FetchRequest Forgotten Topic Name: {}, TopicId: {}",
                topic.topic(),
                topic.topicId());
            this.applyClientToBrokerNameMapping(
                mappings,
                ctx,
                topic::topic,
                topic::setTopic);
            this.applyClientToBrokerIdMapping(
                mappings,
                ctx,
                topic::topicId,
                topic::setTopicId);
            log.debug(
                ">>> FetchRequest Forgotten updated Topic Name: {}, TopicId: {}",
                topic.topic(),
                topic.topicId());
        });
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        FetchResponse response) {
        // Each response entry has its name mapped first and then its id. The response helpers get
        // ctx but not the mapping list, and the id helper is called with null in its second
        // position.
        response.data().responses().forEach(responseData -> {
            log.debug(
                "<<< FetchResponse Topic Name: {}, TopicId: {}",
                responseData.topic(),
                responseData.topicId());
            this.applyBrokerToClientNameMapping(
                ctx,
                responseData::topic,
                responseData::setTopic);
            this.applyBrokerToClientIdMapping(
                ctx,
                null,
                responseData::topicId,
                responseData::setTopicId);
            log.debug(
                "< FetchResponse updated Topic Name: {}, TopicId: {}",
                responseData.topic(),
                responseData.topicId());
        });
    }
}
