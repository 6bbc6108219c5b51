/*
 * Maps topic names in producer description traffic. Each requested topic name is mapped from
 * client to broker form, and each topic in the response is mapped back to the client's name.
 * Entries are edited in place through getter and setter references, and the partitions under each
 * topic are not touched.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.DescribeProducersRequest;
import org.apache.kafka.common.requests.DescribeProducersResponse;

@Slf4j
public class DescribeProducersMappingOperation extends AbstractMappingOperation
    implements MappingOperation<DescribeProducersRequest, DescribeProducersResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DescribeProducersRequest request
    ) throws TopicMappingException {
        request
            .data()
            .topics()
            .forEach(topic -> {
                log.debug("> DescribeProducersRequest Topic Name: {}", topic.name());
                // The topics list here is read without a null check, unlike some other request
                // types, so a request reaching this point must carry one.
                applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                log.debug(">>> DescribeProducersRequest updated Topic Name: {}", topic.name());
            });
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DescribeProducersResponse response
    ) {
        response
            .data()
            .topics()
            .forEach(topic -> {
                log.debug("<<< DescribeProducersResponse Topic Name: {}", topic.name());
                // Mapping back restores the client's form of the name, so each response topic can
                // be matched to the topic the client asked about.
                applyBrokerToClientNameMapping(ctx, topic::name, topic::setName);
                log.debug("< DescribeProducersResponse updated Topic Name: {}", topic.name());
            });
    }
}
