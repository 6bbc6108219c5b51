/*
 * Rewrites topic ids in InitializeShareGroupState traffic. Each request topic id goes through the
 * client-to-broker id mapping, and each response result's topic id goes through the
 * broker-to-client id mapping. Only the topic id of each entry is mapped, and it is edited in
 * place.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.InitializeShareGroupStateRequest;
import org.apache.kafka.common.requests.InitializeShareGroupStateResponse;

@Slf4j
public class InitializeShareGroupStateMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<InitializeShareGroupStateRequest, InitializeShareGroupStateResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        InitializeShareGroupStateRequest request)
        throws TopicMappingException {
        request.data().topics().forEach(topic -> {
            log.debug(
                "> DescribeTopicPartitionsRequest Topic Id: {}",
                topic.topicId());
            // The id is read from and written to this same topic entry, so the request is
            // forwarded with whatever id the helper set.
            this.applyClientToBrokerIdMapping(
                mappings,
                ctx,
                topic::topicId,
                topic::setTopicId);
            log.debug(
                ">>> DescribeTopicPartitionsRequest updated Topic Id: {}",
                topic.topicId());
        });
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        InitializeShareGroupStateResponse response) {
        response.data().results().forEach(result -> {
            log.debug(
                "<<< InitializeShareGroupStateResponse Topic Id: {}",
                result.topicId());
            // The id helper receives ctx, null in its second position, and the accessors for this
            // result, but not the mapping list.
            this.applyBrokerToClientIdMapping(
                ctx,
                null,
                result::topicId,
                result::setTopicId);
            log.debug(
                "< InitializeShareGroupStateResponse updated Topic Id: {}",
                result.topicId());
        });
    }
}
