/*
 * Maps topic names in write transaction markers traffic. Both requests and responses hold a list
 * of markers, each with its own topic list. Each method flattens those into one stream of topic
 * entries and rewrites every entry's name in place. The request side uses
 * applyClientToBrokerNameMapping with the configured mappings. The response side uses
 * applyBrokerToClientNameMapping with the context alone.
 */
package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.message.WriteTxnMarkersRequestData;
import org.apache.kafka.common.requests.WriteTxnMarkersRequest;
import org.apache.kafka.common.requests.WriteTxnMarkersResponse;

@Slf4j
public class WriteTxnMarkersMappingOperation
    extends AbstractMappingOperation
    implements MappingOperation<WriteTxnMarkersRequest, WriteTxnMarkersResponse> {

    @Override
    public void applyOnRequest(
        List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings,
        KafkaExecutionContext ctx,
        WriteTxnMarkersRequest request
    ) throws TopicMappingException {
        final WriteTxnMarkersRequestData data = request.data();

        // flatMap joins the per-marker topic lists, so a topic named under two markers is visited
        // once for each marker; each visit edits its own entry.
        data
            .markers()
            .stream()
            .flatMap(m -> m.topics().stream())
            .forEach(topic -> {
                log.debug("> WriteTxnMarkersRequest Marker Topic Name: {}", topic.name());
                applyClientToBrokerNameMapping(mappings, ctx, topic::name, topic::setName);
                log.debug(">>> WriteTxnMarkersRequest updated Marker Topic Name: {}", topic.name());
            });
    }

    @Override
    public void applyOnResponse(List<KafkaTopicMappingPolicyConfiguration.Mapping> mappings, KafkaExecutionContext ctx, WriteTxnMarkersResponse response) {
        // The response nests topics under markers the same way as the request, so the same
        // flattening reaches every name that needs mapping back.
        response
            .data()
            .markers()
            .stream()
            .flatMap(m -> m.topics().stream())
            .forEach(topic -> {
                log.debug("<<< WriteTxnMarkersResponse Marker Topic Name: {}", topic.name());
                applyBrokerToClientNameMapping(ctx, topic::name, topic::setName);
                log.debug("< WriteTxnMarkersResponse updated Marker Topic Name: {}", topic.name());
            });
    }
}
