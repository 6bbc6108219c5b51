/*
 * Maps topic names in log directory description traffic. Requested topic names go from client to
 * broker form. In the response, topics are nested under each log directory result, so the stream
 * flattens them and maps every topic name back to client form. A topic held in several directories
 * appears once per directory and is mapped each time.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.DescribeLogDirsRequestData;
import org.apache.kafka.common.requests.DescribeLogDirsRequest;
import org.apache.kafka.common.requests.DescribeLogDirsResponse;

@Slf4j
public class DescribeLogDirsMappingOperation extends AbstractMappingOperation
    implements MappingOperation<DescribeLogDirsRequest, DescribeLogDirsResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DescribeLogDirsRequest request
    ) throws TopicMappingException {
        DescribeLogDirsRequestData data = request.data();
        // A null topics list asks for all topics, and an empty list needs no work, so both skip
        // mapping and reach the broker as the client built them.
        if (data.topics() != null && !data.topics().isEmpty()) {
            data
                .topics()
                .forEach(topic -> {
                    log.debug("> DescribeLogDirsRequest Topic Name: {}", topic.topic());
                    applyClientToBrokerNameMapping(mappings, ctx, topic::topic, topic::setTopic);
                    log.debug(">>> DescribeLogDirsRequest updated Topic Name: {}", topic.topic());
                });
        }
    }

    @Override
    public void applyOnResponse(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        DescribeLogDirsResponse response
    ) {
        response
            .data()
            .results()
            .stream()
            .flatMap(result -> result.topics().stream())
            .forEach(topic -> {
                log.debug("<<< DescribeLogDirsResponse Topic Name: {}", topic.name());
                applyBrokerToClientNameMapping(ctx, topic::name, topic::setName);
                log.debug("< DescribeLogDirsResponse updated Topic Name: {}", topic.name());
            });
    }
}
