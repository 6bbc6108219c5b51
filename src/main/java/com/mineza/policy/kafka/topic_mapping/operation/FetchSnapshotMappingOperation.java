/*
 * Rewrites topic names in FetchSnapshot traffic. Request topics are mapped from client names to
 * broker names, and response topics are mapped back from broker names to client names. Each entry
 * is changed in place through its name getter and setter.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.FetchSnapshotRequest;
import org.apache.kafka.common.requests.FetchSnapshotResponse;

@Slf4j
public class FetchSnapshotMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<FetchSnapshotRequest, FetchSnapshotResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        FetchSnapshotRequest request)
        throws TopicMappingException {
        // Each requested topic is renamed in place, and an empty topics list leaves the request
        // unchanged.
        request.data().topics().forEach(topic -> {
            log.debug(
                "> FetchSnapshotRequest Topic Name: {}",
                topic.name());
            this.applyClientToBrokerNameMapping(
                mappings,
                ctx,
                topic::name,
                topic::setName);
            log.debug(
                ">>> FetchSnapshotRequest updated Topic Name: {}",
                topic.name());
        });
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        FetchSnapshotResponse response) {
        // Only ctx and the accessors reach the reverse helper, so the mappings parameter is not
        // used on this side.
        response.data().topics().forEach(topic -> {
            log.debug(
                "<<< FetchSnapshotResponse Topic Name: {}",
                topic.name());
            this.applyBrokerToClientNameMapping(
                ctx,
                topic::name,
                topic::setName);
            log.debug("< FetchSnapshotResponse updated Topic Name: {}",
                topic.name());
        });
    }
}
