/*
 * Maps topic names in AlterConfigs requests and responses between client and broker names,
 * touching only resources whose type is topic.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration.Mapping;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.AlterConfigsRequest;
import org.apache.kafka.common.requests.AlterConfigsResponse;

@Slf4j
public class AlterConfigsMappingOperation extends AbstractMappingOperation implements MappingOperation<AlterConfigsRequest, AlterConfigsResponse> {

    @Override
    public void applyOnRequest(List<Mapping> mappings, KafkaExecutionContext ctx, AlterConfigsRequest request)
            throws TopicMappingException {
        // Only topic resources are renamed, because resources of other types carry names that are
        // not topics, and mapping them could rewrite an unrelated name that matches a client
        // topic. Example: with client 'orders' mapped to broker 'prod.orders', a topic resource
        // named 'orders' is sent as 'prod.orders'.
        request
            .data()
            .resources()
            .stream()
            .filter(resource -> resource.resourceType() == TOPIC_RESOURCE_TYPE)
            .forEach(resource -> {
                log.debug("> AlterConfigsRequest Resource Name: {}, Resource Type: {}", resource.resourceName(), resource.resourceType());
                applyClientToBrokerNameMapping(mappings, ctx, resource::resourceName, resource::setResourceName);
                log.debug(">>> AlterConfigsRequest updated Resource Name: {}, Resource Type: {}", resource.resourceName(), resource.resourceType());
            });
    }

    @Override
    public void applyOnResponse(List<Mapping> mappings, KafkaExecutionContext ctx, AlterConfigsResponse response) {
        // The response uses the same topic-only filter, so only topic results have the broker name
        // turned back into the client name. When no reverse mapping resolves, the name stays as
        // the broker sent it.
        response
            .data()
            .responses()
            .stream()
            .filter(resource -> resource.resourceType() == TOPIC_RESOURCE_TYPE)
            .forEach(resource -> {
                log.debug("<<< AlterConfigsResponse Resource Name: {}, Resource Type: {}", resource.resourceName(), resource.resourceType());
                applyBrokerToClientNameMapping(ctx, resource::resourceName, resource::setResourceName);
                log.debug("< AlterConfigsResponse updated Resource Name: {}, Resource Type: {}", resource.resourceName(), resource.resourceType());
            });
    }
}
