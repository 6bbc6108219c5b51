/*
 * Maps topic names in begin-quorum-epoch messages. Request topic names are translated
 * client-to-broker using the configured mappings, and response topic names broker-to-client using
 * only the execution context. Each topic entry is updated in place through its name getter and
 * setter, so nothing is rebuilt or returned.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.BeginQuorumEpochRequestData;
import org.apache.kafka.common.requests.BeginQuorumEpochRequest;
import org.apache.kafka.common.requests.BeginQuorumEpochResponse;

@Slf4j
public class BeginQuorumEpochMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<BeginQuorumEpochRequest, BeginQuorumEpochResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        BeginQuorumEpochRequest request
    ) throws TopicMappingException {
        BeginQuorumEpochRequestData data = request.data();
        // With the null guard, a request without a topic list makes no mapping calls; the empty
        // check only skips an empty forEach.
        if (data.topics() != null && !data.topics().isEmpty()) {
            data
                .topics()
                .forEach(topic -> {
                    log.debug("> BeginQuorumEpochRequest Topic Name: {}", topic.topicName());
                    applyClientToBrokerNameMapping(mappings, ctx, topic::topicName, topic::setTopicName);
                    log.debug(">>> BeginQuorumEpochRequest updated Topic Name: {}", topic.topicName());
                });
        }
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        BeginQuorumEpochResponse response
    ) {
        // Unlike the request side, the response topic list is iterated without a null check, so
        // this path needs it to be non-null.
        response
            .data()
            .topics()
            .forEach(topic -> {
                log.debug("<<< BeginQuorumEpochResponse Topic Name: {}", topic.topicName());
                applyBrokerToClientNameMapping(ctx, topic::topicName, topic::setTopicName);
                log.debug("< BeginQuorumEpochResponse updated Topic Name: {}", topic.topicName());
            });
    }
}
