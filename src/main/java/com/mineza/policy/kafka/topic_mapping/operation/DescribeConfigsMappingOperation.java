/*
 * Maps topic names in configuration description traffic. Requests and responses both list
 * resources of mixed types, and each side filters on the topic type id before mapping. Request
 * resource names go from client to broker form, and result names come back from broker to client
 * form. Resources of other types pass through unchanged, and entries are changed in place rather
 * than copied.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.requests.DescribeConfigsRequest;
import org.apache.kafka.common.requests.DescribeConfigsResponse;

@Slf4j
public class DescribeConfigsMappingOperation extends AbstractMappingOperation
    implements MappingOperation<DescribeConfigsRequest, DescribeConfigsResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DescribeConfigsRequest request
    ) throws TopicMappingException {
        request
            .data()
            .resources()
            .stream()
            .filter(resource -> resource.resourceType() == ConfigResource.Type.TOPIC.id())
            .forEach(resource -> {
                log.debug(
                    "> DescribeConfigsRequest Resource Name: {}, Resource Type: {}",
                    resource.resourceName(),
                    resource.resourceType()
                );
                // Only the resource name is rewritten; the type id used by the filter above is
                // left as it was.
                applyClientToBrokerNameMapping(mappings, ctx, resource::resourceName, resource::setResourceName);
                log.debug(
                    ">>> DescribeConfigsRequest updated Resource Name: {}, Resource Type: {}",
                    resource.resourceName(),
                    resource.resourceType()
                );
            });
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DescribeConfigsResponse response
    ) {
        response
            .data()
            .results()
            .stream()
            .filter(result -> result.resourceType() == ConfigResource.Type.TOPIC.id())
            .forEach(topic -> {
                log.debug(
                    "<<< DescribeConfigsResponse Resource Name: {}, Resource Type: {}",
                    topic.resourceName(),
                    topic.resourceType()
                );
                applyBrokerToClientNameMapping(ctx, topic::resourceName, topic::setResourceName);
                log.debug(
                    "< DescribeConfigsResponse updated Resource Name: {}, Resource Type: {}",
                    topic.resourceName(),
                    topic.resourceType()
                );
            });
    }
}
