/*
 * Rewrites topic names in EndQuorumEpoch traffic. On the way to the broker, each request topic
 * name goes through the client-to-broker name mapping. On the way back, each response topic name
 * goes through the broker-to-client name mapping. Both passes change the Kafka message objects in
 * place through getter and setter method references, so neither method returns anything.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.EndQuorumEpochRequestData;
import org.apache.kafka.common.requests.EndQuorumEpochRequest;
import org.apache.kafka.common.requests.EndQuorumEpochResponse;

@Slf4j
public class EndQuorumEpochMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<EndQuorumEpochRequest, EndQuorumEpochResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        EndQuorumEpochRequest request)
        throws TopicMappingException {
        EndQuorumEpochRequestData data = request.data();
        // A null or empty topics list is skipped, so a request without topics is forwarded without
        // calling the mapping helper.
        if (data.topics()!=null && !data.topics().isEmpty()) {
            data.topics().forEach(topic -> {
                log.debug(
                    "> EndQuorumEpochRequest Topic Name: {}",
                    topic.topicName());
                // The method references are bound to this topic, so the helper reads its current
                // name and writes any mapped name back into the same request entry.
                this.applyClientToBrokerNameMapping(
                    mappings,
                    ctx,
                    topic::topicName,
                    topic::setTopicName);
                log.debug(
                    ">>> EndQuorumEpochRequest updated Topic Name: {}",
                    topic.topicName());
            });
        }
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        EndQuorumEpochResponse response) {
        response.data().topics().forEach(topic -> {
            log.debug(
                "<<< EndQuorumEpochResponse Topic Name: {}",
                topic.topicName());
            // The reverse helper gets only ctx and the accessors, not the mapping list.
            this.applyBrokerToClientNameMapping(
                ctx,
                topic::topicName,
                topic::setTopicName);
            log.debug("< EndQuorumEpochResponse updated Topic Name: {}",
                topic.topicName());
        });
    }
}
