/*
 * Maps topic names in ACL description traffic. The request holds a single resource filter, and its
 * name is mapped from client to broker form only when the filter targets topics. In the response,
 * only topic-typed resources have their names mapped back, so ACLs on other resource types keep
 * their names.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.DescribeAclsRequestData;
import org.apache.kafka.common.requests.DescribeAclsRequest;
import org.apache.kafka.common.requests.DescribeAclsResponse;
import org.apache.kafka.common.resource.ResourceType;

@Slf4j
public class DescribeAclsMappingOperation extends AbstractMappingOperation
    implements MappingOperation<DescribeAclsRequest, DescribeAclsResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DescribeAclsRequest request
    ) throws TopicMappingException {
        DescribeAclsRequestData data = request.data();
        // Compares the filter's raw type code with the topic code; a filter of any other type,
        // including a match-any type, leaves the name filter untouched.
        if (data.resourceTypeFilter() == ResourceType.TOPIC.code()) {
            log.debug("> DescribeAclsRequest Topic Name: {}", data.resourceNameFilter());
            applyClientToBrokerNameMapping(mappings, ctx, data::resourceNameFilter, data::setResourceNameFilter);
            log.debug(">>> DescribeAclsRequest updated Topic Name: {}", data.resourceNameFilter());
        }
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DescribeAclsResponse response
    ) {
        response
            .data()
            .resources()
            .stream()
            .filter(resource -> resource.resourceType() == ResourceType.TOPIC.code())
            .forEach(resource -> {
                log.debug("<<< DescribeAclsResponse Topic Resource Name: {}", resource.resourceName());
                applyBrokerToClientNameMapping(ctx, resource::resourceName, resource::setResourceName);
                log.debug("< DescribeAclsResponse updated Topic Resource Name: {}", resource.resourceName());
            });
    }
}
