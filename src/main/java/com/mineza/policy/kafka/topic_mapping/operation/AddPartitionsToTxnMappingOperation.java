/*
 * Rewrites topic names in AddPartitionsToTxn messages. Client names become broker names on the
 * request, and broker names become client names again on the response. Both the older flat topic
 * list and the per-transaction topic lists are walked, so each message layout is covered.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration.Mapping;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.AddPartitionsToTxnRequest;
import org.apache.kafka.common.requests.AddPartitionsToTxnResponse;

@Slf4j
public class AddPartitionsToTxnMappingOperation extends AbstractMappingOperation implements MappingOperation<AddPartitionsToTxnRequest, AddPartitionsToTxnResponse> {

    @Override
    public void applyOnRequest(List<Mapping> mappings, KafkaExecutionContext ctx, AddPartitionsToTxnRequest request)
            throws TopicMappingException {
        // Older layout, with topics directly under the request. A name that is the broker side of
        // a mapping throws TopicMappingException, which stops the loop; topics already rewritten
        // stay rewritten. Example: with client 'orders' mapped to broker 'prod.orders', 'orders'
        // is sent as 'prod.orders', while 'prod.orders' itself is refused.
        request.data().v3AndBelowTopics().forEach(topic -> {
            log.debug("> AddPartitionsToTxnRequest v3AndBelow Topic Name: {}", topic.name());
            applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
            log.debug(">>> AddPartitionsToTxnRequest v3AndBelow updated Topic Name: {}", topic.name());
        });
        // Newer layout, with topics nested per transaction and flattened into one stream so each
        // gets the same mapping.
        request
            .data()
            .transactions()
            .stream()
            .flatMap(transaction -> transaction.topics().stream())
            .forEach(topic -> {
                log.debug("> AddPartitionsToTxnRequest Transaction Topic Name: {}", topic.name());
                applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                log.debug(">>> AddPartitionsToTxnRequest updated Transaction Topic Name: {}", topic.name());
            });
    }

    @Override
    public void applyOnResponse(List<Mapping> mappings, KafkaExecutionContext ctx, AddPartitionsToTxnResponse response) {
        // The reverse direction takes no mapping list. The name is resolved through the topic
        // mapper shared in the connection context and the topic identity registry, and is left
        // unchanged when nothing resolves.
        response
            .data()
            .resultsByTopicV3AndBelow()
            .forEach(result -> {
                log.debug("<<< AddPartitionsToTxnResponse v3AndBelow Topic Name: {}", result.name());
                applyBrokerToClientNameMapping(ctx, result::name, result::setName);
                log.debug("< AddPartitionsToTxnResponse updated v3AndBelow Topic Name: {}", result.name());
            });
        // Per-transaction results, flattened the same way as on the request side.
        response
            .data()
            .resultsByTransaction()
            .stream()
            .flatMap(transaction -> transaction.topicResults().stream())
            .forEach(result -> {
                log.debug("<<< AddPartitionsToTxnResponse Transaction Topic Name: {}", result.name());
                applyBrokerToClientNameMapping(ctx, result::name, result::setName);
                log.debug("< AddPartitionsToTxnResponse updated Transaction Topic Name: {}", result.name());
            });
    }
}
