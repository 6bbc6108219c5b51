/*
 * Rewrites topic names in IncrementalAlterConfigs traffic. Each config resource in the request is
 * compared with TOPIC_RESOURCE_TYPE, and if it is a topic its name is mapped to the broker name.
 * The per-resource results in the response get the same type check and are mapped back to client
 * names. Names are changed on the message objects in place, so the lists keep their order and
 * size.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.IncrementalAlterConfigsRequest;
import org.apache.kafka.common.requests.IncrementalAlterConfigsResponse;

@Slf4j
public class IncrementalAlterConfigsMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<IncrementalAlterConfigsRequest, IncrementalAlterConfigsResponse> {

    /**
     * Only topic resources are renamed, so a resource of another type whose name happens to
     * match a mapping rule is never rewritten.
     */
    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        IncrementalAlterConfigsRequest request)
        throws TopicMappingException {
        // The filter only narrows which elements the lambda sees. Non-topic resources stay in the
        // request's resource list and are sent on unchanged, because the stream never rebuilds
        // that list.
        request
            .data()
            .resources()
            .stream()
            .filter(resource -> resource.resourceType() == TOPIC_RESOURCE_TYPE)
            .forEach(resource -> {
                log.debug(
                    "> IncrementalAlterConfigsRequest Resource Name: {}, Resource Type: {}",
                    resource.resourceName(),
                    resource.resourceType());
                // The bound references read and write resourceName on this resource, so the rename
                // lands in the same object that the request carries to the broker.
                this.applyClientToBrokerNameMapping(
                    mappings,
                    ctx,
                    resource::resourceName,
                    resource::setResourceName);
                log.debug(
                    ">>> IncrementalAlterConfigsRequest updated Resource Name: {}, Resource Type: {}",
                    resource.resourceName(),
                    resource.resourceType());
            });
    }

    /**
     * The reverse helper is handed ctx and the accessors only, so the mappings argument of this
     * method goes unused.
     */
    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        IncrementalAlterConfigsResponse response) {
        // The response applies the same topic filter, so only topic resources are run through the
        // reverse mapping; config results of other resource types are returned as the broker sent
        // them.
        response
            .data()
            .responses()
            .stream()
            .filter(resource -> resource.resourceType() == TOPIC_RESOURCE_TYPE)
            .forEach(resource -> {
                log.debug(
                    "<<< IncrementalAlterConfigsResponse Resource Name: {}, Resource Type: {}",
                    resource.resourceName(),
                    resource.resourceType());
                this.applyBrokerToClientNameMapping(
                    ctx,
                    resource::resourceName,
                    resource::setResourceName);
                log.debug(
                    "< IncrementalAlterConfigsResponse updated Resource Name: {}, Resource Type: {}",
                    resource.resourceName(),
                    resource.resourceType());
            });
    }
}
