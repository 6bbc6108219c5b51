/*
 * Translates topic resource names in ACL creation requests from client names to broker names.
 * Responses carry no topic names or ids and are left as they are.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.CreateAclsRequest;
import org.apache.kafka.common.requests.CreateAclsResponse;
import org.apache.kafka.common.resource.ResourceType;

@Slf4j
public class CreateAclsMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<CreateAclsRequest, CreateAclsResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        CreateAclsRequest request
    ) throws TopicMappingException {
        // Only creations whose resource type equals the TOPIC code are mapped; ACLs on groups,
        // clusters or other resources keep their names, since treating them as topics would rename
        // unrelated resources.
        request
            .data()
            .creations()
            .stream()
            .filter(resource -> resource.resourceType() == ResourceType.TOPIC.code())
            .forEach(resource -> {
                log.debug("> CreateAclsRequest Topic Name: {}", resource.resourceName());
                // The resource name is overwritten in place on the creation entry, so the
                // rewritten request is what continues to the broker.
                applyClientToBrokerNameMapping(mappings, ctx, resource::resourceName, resource::setResourceName);
                log.debug(">>> CreateAclsRequest updated Topic Name: {}", resource.resourceName());
            });
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        CreateAclsResponse response
    ) {
        //Doesn't contain TopicName or TopicId
    }
}
