/*
 * Rewrites topic names in ListOffsets traffic. Requested topics are mapped to broker names before
 * forwarding, and response topics are mapped back to client names. Each entry is changed in place
 * through its name getter and setter.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.ListOffsetsRequestData;
import org.apache.kafka.common.requests.ListOffsetsRequest;
import org.apache.kafka.common.requests.ListOffsetsResponse;

@Slf4j
public class ListOffsetsMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<ListOffsetsRequest, ListOffsetsResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        ListOffsetsRequest request)
        throws TopicMappingException {
        ListOffsetsRequestData data = request.data();
        // A null or empty topics list is forwarded without calling the mapping helper, so a
        // request with no topics does no mapping work.
        if (data.topics()!=null && !data.topics().isEmpty()) {
            data.topics().forEach(topic -> {
                log.debug(
                    "> ListOffsetsRequest Topic Name: {}",
                    topic.name());
                // The bound references point at this topic, so the mapped name replaces the client
                // name inside the request itself.
                this.applyClientToBrokerNameMapping(
                    mappings,
                    ctx,
                    topic::name,
                    topic::setName);
                log.debug(
                    ">>> ListOffsetsRequest updated Topic Name: {}",
                    topic.name());
            });
        }
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        ListOffsetsResponse response) {
        response.data().topics().forEach(topic -> {
            log.debug("<<< ListOffsetsResponse Topic Name: {}", topic.name());
            // Only ctx and the accessors go to the reverse helper, so the mappings argument is not
            // used for responses.
            this.applyBrokerToClientNameMapping(
                ctx,
                topic::name,
                topic::setName);
            log.debug("< ListOffsetsResponse updated Topic Name: {}",
                topic.name());
        });
    }
}
