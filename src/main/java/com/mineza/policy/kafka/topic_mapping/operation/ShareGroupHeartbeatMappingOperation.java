/*
 * Maps topic names and IDs in share group heartbeats. Outgoing requests carry the subscription as
 * bare name strings, so applyOnRequest builds a replacement list in which each name is either
 * mapped or kept as sent. Incoming responses carry the member's assignment as topic IDs, and
 * applyOnResponse rewrites each assigned partition entry's ID in place through
 * applyBrokerToClientIdMapping. Both methods return early when the relevant part of the message is
 * null, since they would otherwise dereference it.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.ShareGroupHeartbeatRequestData;
import org.apache.kafka.common.requests.ShareGroupHeartbeatRequest;
import org.apache.kafka.common.requests.ShareGroupHeartbeatResponse;

@Slf4j
public class ShareGroupHeartbeatMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<ShareGroupHeartbeatRequest, ShareGroupHeartbeatResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        ShareGroupHeartbeatRequest request
    ) throws TopicMappingException {
        final ShareGroupHeartbeatRequestData data = request.data();
        // Subscribed topic names are null when unchanged since the last heartbeat
        if (data.subscribedTopicNames() == null) {
            return;
        }
        // The names are plain strings with no per-entry setter, so a new list is collected and
        // swapped in with setSubscribedTopicNames; Stream.toList yields an unmodifiable list, so
        // later code cannot add to it.
        data.setSubscribedTopicNames(
            data
                .subscribedTopicNames()
                .stream()
                .map(topicName -> {
                    log.debug("> ShareGroupHeartbeatRequest Topic Name: {}", topicName);
                    // Collect the mapped name, keeping the original one when no mapping applies
                    AtomicReference<String> ref = new AtomicReference<>();
                    boolean mapped = applyClientToBrokerNameMapping(mappings, ctx, () -> topicName, ref::set);
                    log.debug(">>> ShareGroupHeartbeatRequest updated Topic Name: {}", topicName);
                    // For example, if the helper calls ref.set("b") for name "a" and returns true,
                    // the list gets "b"; if it returns false, "a" is kept, whatever ref holds,
                    // including null.
                    return mapped ? ref.get() : topicName;
                })
                .toList()
        );
    }

    @Override
    public void applyOnResponse(List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings, KafkaExecutionContext ctx, ShareGroupHeartbeatResponse response) {
        // The assignment is null when none is provided
        if (response.data().assignment() == null) {
            return;
        }
        // Each assigned topic partition entry carries a topic ID, which is rewritten on that entry
        // without rebuilding the assignment.
        response
            .data()
            .assignment()
            .topicPartitions()
            .forEach(topicPartition -> {
                log.debug("<<< ShareGroupHeartbeatResponse Topic Id: {}", topicPartition.topicId());
                applyBrokerToClientIdMapping(ctx, null, topicPartition::topicId, topicPartition::setTopicId);
                log.debug("< ShareGroupHeartbeatResponse updated Topic Id: {}", topicPartition.topicId());
            });
    }
}
