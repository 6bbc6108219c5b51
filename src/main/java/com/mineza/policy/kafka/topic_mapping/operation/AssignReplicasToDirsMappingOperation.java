/*
 * Rewrites topic ids in assign-replicas-to-dirs traffic. On the way to the broker, each topic id
 * nested under every directory goes through the client-to-broker id mapping. On the way back, each
 * topic id in the response directories goes through the broker-to-client id mapping. Both
 * directions flatten the directory list into its topics and update each topic in place through its
 * getter and setter, so the message object itself carries the change.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.AssignReplicasToDirsRequest;
import org.apache.kafka.common.requests.AssignReplicasToDirsResponse;

@Slf4j
public class AssignReplicasToDirsMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<AssignReplicasToDirsRequest, AssignReplicasToDirsResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        AssignReplicasToDirsRequest request
    ) throws TopicMappingException {
        // Topics sit one level below directories, so flatMap visits every topic of every
        // directory; an empty directory list, or a directory with no topics, makes no mapping
        // calls.
        request
            .data()
            .directories()
            .stream()
            .flatMap(dir -> dir.topics().stream())
            .forEach(topic -> {
                log.debug("> AssignReplicasToDirsRequest Topic Id: {}", topic.topicId());
                applyClientToBrokerIdMapping(mappings, ctx, topic::topicId, topic::setTopicId);
                log.debug(">>> AssignReplicasToDirsRequest updated Topic Id: {}", topic.topicId());
            });
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        AssignReplicasToDirsResponse response
    ) {
        response
            .data()
            .directories()
            .stream()
            .flatMap(dir -> dir.topics().stream())
            .forEach(topic -> {
                log.debug("<<< AssignReplicasToDirsResponse Topic Name: {}", topic.topicId());
                // Null is passed where other operations supply the broker-side topic name, because
                // this response carries topic ids only.
                applyBrokerToClientIdMapping(ctx, null, topic::topicId, topic::setTopicId);
                log.debug("< AssignReplicasToDirsResponse updated Topic Name: {}", topic.topicId());
            });
    }
}
