/*
 * Maps topic names in delete-ACLs traffic. Request filters whose resource type filter is TOPIC
 * have their resource name filter translated client-to-broker. In the response, every matching ACL
 * of TOPIC type, across all filter results, has its resource name translated back to the client
 * name. Both sides update the message entries in place.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.requests.DeleteAclsRequest;
import org.apache.kafka.common.requests.DeleteAclsResponse;
import org.apache.kafka.common.resource.ResourceType;

@Slf4j
public class DeleteAclsMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<DeleteAclsRequest, DeleteAclsResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DeleteAclsRequest request
    ) throws TopicMappingException {
        // The type check compares against the exact TOPIC code, so a filter whose resource type is
        // ANY, or any other value, keeps its name filter unmapped.
        request
            .data()
            .filters()
            .stream()
            .filter(resource -> resource.resourceTypeFilter() == ResourceType.TOPIC.code())
            .forEach(resource -> {
                log.debug("> DeleteAclsRequest Filter Topic Name: {}", resource.resourceNameFilter());
                applyClientToBrokerNameMapping(mappings, ctx, resource::resourceNameFilter, resource::setResourceNameFilter);
                log.debug(">>> DeleteAclsRequest updated Filter Topic Name: {}", resource.resourceNameFilter());
            });
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DeleteAclsResponse response
    ) {
        // Each filter result can hold many matching ACLs, so flatMap visits them all, and only
        // those on topics are mapped.
        response
            .data()
            .filterResults()
            .stream()
            .flatMap(result -> result.matchingAcls().stream())
            .filter(acl -> acl.resourceType() == ResourceType.TOPIC.code())
            .forEach(acl -> {
                log.debug("<<< DescribeAclsResponse Acl Topic Name: {}", acl.resourceName());
                applyBrokerToClientNameMapping(ctx, acl::resourceName, acl::setResourceName);
                log.debug("< DescribeAclsResponse updated Acl Topic Name: {}", acl.resourceName());
            });
    }
}
