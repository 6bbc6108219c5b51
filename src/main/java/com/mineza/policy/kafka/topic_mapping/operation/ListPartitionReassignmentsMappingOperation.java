/*
 * Rewrites topic names in ListPartitionReassignments traffic. Topics named in the request are
 * mapped from client names to broker names, and topics in the response are mapped back to client
 * names. Every entry is edited in place through its name getter and setter.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.ListPartitionReassignmentsRequestData;
import org.apache.kafka.common.requests.ListPartitionReassignmentsRequest;
import org.apache.kafka.common.requests.ListPartitionReassignmentsResponse;

@Slf4j
public class ListPartitionReassignmentsMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<ListPartitionReassignmentsRequest, ListPartitionReassignmentsResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        ListPartitionReassignmentsRequest request)
        throws TopicMappingException {
        ListPartitionReassignmentsRequestData data = request.data();
        // In this API a null topics list asks for every ongoing reassignment. The guard leaves a
        // null or empty list untouched instead of iterating it.
        if (data.topics()!=null && !data.topics().isEmpty()) {
            data.topics().forEach(topic -> {
                log.debug(
                    "> ListPartitionReassignmentsRequest Topic Name: {}",
                    topic.name());
                // The bound references read and overwrite the name on this topic entry, so the
                // forwarded request carries the mapped name.
                this.applyClientToBrokerNameMapping(
                    mappings,
                    ctx,
                    topic::name,
                    topic::setName);
                log.debug(
                    ">>> ListPartitionReassignmentsRequest updated Topic Name: {}",
                    topic.name());
            });
        }
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        ListPartitionReassignmentsResponse response) {
            // The reverse helper is handed ctx and the accessors but not the mapping list, and
            // each listed topic is renamed in place.
            response.data().topics().forEach(topic -> {
            log.debug("<<< ListPartitionReassignmentsResponse Topic Name: {}", topic.name());
            this.applyBrokerToClientNameMapping(
                ctx,
                topic::name,
                topic::setName);
            log.debug("< ListPartitionReassignmentsResponse updated Topic Name: {}",
                topic.name());
        });
    }
}
