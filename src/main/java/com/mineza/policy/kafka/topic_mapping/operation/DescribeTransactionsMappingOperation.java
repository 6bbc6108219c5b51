/*
 * Maps topic names in transaction description responses. The request carries no topic fields to
 * map, so it passes through unchanged. In the response, topics sit under each transaction state,
 * and the stream flattens them so every topic name is mapped back to the client's form.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.DescribeTransactionsRequest;
import org.apache.kafka.common.requests.DescribeTransactionsResponse;

@Slf4j
public class DescribeTransactionsMappingOperation extends AbstractMappingOperation
    implements MappingOperation<DescribeTransactionsRequest, DescribeTransactionsResponse> {

    /**
     * Left empty because the request names transactions, not topics.
     */
    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DescribeTransactionsRequest request
    ) throws TopicMappingException {}

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DescribeTransactionsResponse response
    ) {
        response
            .data()
            .transactionStates()
            .stream()
            .flatMap(transactionState -> transactionState.topics().stream())
            .forEach(topic -> {
                log.debug("<<< DescribeTransactionsResponse Topic Name: {}", topic.topic());
                applyBrokerToClientNameMapping(ctx, topic::topic, topic::setTopic);
                log.debug("< DescribeTransactionsResponse updated Topic Name: {}", topic.topic());
            });
    }
}
