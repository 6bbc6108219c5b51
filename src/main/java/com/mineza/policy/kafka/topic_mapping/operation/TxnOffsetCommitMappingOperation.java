/*
 * Maps topic names in transactional offset commits. applyOnRequest passes each committed topic's
 * name to applyClientToBrokerNameMapping with the configured mappings. applyOnResponse passes each
 * response topic's name to applyBrokerToClientNameMapping, which works from the context alone.
 * Both methods change the name field of the existing entries in place through accessor method
 * references.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.TxnOffsetCommitRequestData;
import org.apache.kafka.common.requests.TxnOffsetCommitRequest;
import org.apache.kafka.common.requests.TxnOffsetCommitResponse;

@Slf4j
public class TxnOffsetCommitMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<TxnOffsetCommitRequest, TxnOffsetCommitResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        TxnOffsetCommitRequest request
    ) throws TopicMappingException {
        final TxnOffsetCommitRequestData data = request.data();

        data
            .topics()
            .forEach(topic -> {
                log.debug("> TxnOffsetCommitRequest Topic Name: {}", topic.name());
                // Only the topic-level name is touched; the partition offsets nested under it are
                // left as sent.
                applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                log.debug(">>> TxnOffsetCommitRequest updated Topic Name: {}", topic.name());
            });
    }

    @Override
    public void applyOnResponse(List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings, KafkaExecutionContext ctx, TxnOffsetCommitResponse response) {
        response
            .data()
            .topics()
            .forEach(topic -> {
                log.debug("<<< TxnOffsetCommitResponse Topic Name: {}", topic.name());
                // The response groups results per topic by name, so mapping the name back here is
                // all each entry needs.
                applyBrokerToClientNameMapping(ctx, topic::name, topic::setName);
                log.debug("< TxnOffsetCommitResponse updated Topic Name: {}", topic.name());
            });
    }
}
