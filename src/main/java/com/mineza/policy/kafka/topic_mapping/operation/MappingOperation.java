/*
 * Defines the mapping contract for one Kafka API. applyOnRequest rewrites a request using the
 * configured mappings and ctx, and applyOnResponse rewrites the matching response. Both defaults
 * do nothing, so an implementation overrides only the direction it needs, and only the request
 * side may throw TopicMappingException.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import org.apache.kafka.common.requests.AbstractRequest;
import org.apache.kafka.common.requests.AbstractResponse;

public interface MappingOperation<TRequest extends AbstractRequest, TResponse extends AbstractResponse> {
    default void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        TRequest request)
        throws TopicMappingException {}

    default void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        TResponse response) {}
}
