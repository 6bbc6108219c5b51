// Stands in for a Kafka broker: answers Metadata, Produce and Fetch from what it receives, out of
// its own table of topics.
package com.mineza.policy.kafka.topic_mapping.example;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.message.FetchResponseData;
import org.apache.kafka.common.message.MetadataResponseData;
import org.apache.kafka.common.message.ProduceResponseData;
import org.apache.kafka.common.protocol.Errors;
import org.apache.kafka.common.requests.AbstractRequest;
import org.apache.kafka.common.requests.AbstractResponse;
import org.apache.kafka.common.requests.FetchRequest;
import org.apache.kafka.common.requests.MetadataRequest;
import org.apache.kafka.common.requests.ProduceRequest;

/**
 * Builds each answer from the request alone, with one entry per topic and partition asked for;
 * only topics that an earlier Metadata request created in topicIds get no error.
 */
public class ExampleBroker implements Function<AbstractRequest, AbstractResponse> {
    /**
     * The broker's topics by name. A topic is created, with a new id that it then keeps, when a
     * Metadata request first names it.
     */
    private final Map<String, Uuid> topicIds = new ConcurrentHashMap<>();

    @Override
    public AbstractResponse apply(AbstractRequest request) {
        if (request instanceof MetadataRequest metadata) {
            MetadataResponseData answer = new MetadataResponseData();
            metadata.data().topics().forEach(topic -> answer.topics().add(
                new MetadataResponseData.MetadataResponseTopic()
                    .setName(topic.name())
                    .setTopicId(topicIds.computeIfAbsent(topic.name(), name -> Uuid.randomUuid()))
            ));
            return ExampleGateway.response(answer, request.version());
        }
        if (request instanceof ProduceRequest produce) {
            ProduceResponseData answer = new ProduceResponseData();
            produce.data().topicData().forEach(topic -> answer.responses().add(
                new ProduceResponseData.TopicProduceResponse()
                    .setName(topic.name())
                    .setPartitionResponses(topic.partitionData().stream()
                        .map(partition -> new ProduceResponseData.PartitionProduceResponse()
                            .setIndex(partition.index())
                            .setErrorCode((topicIds.containsKey(topic.name()) ? Errors.NONE : Errors.UNKNOWN_TOPIC_OR_PARTITION).code()))
                        .toList())
            ));
            return ExampleGateway.response(answer, request.version());
        }
        if (request instanceof FetchRequest fetch) {
            FetchResponseData answer = new FetchResponseData();
            // Unlike a Kafka broker, it stores none of the produced records, so a fetch answers
            // with a partition error code only and no data.
            fetch.data().topics().forEach(topic -> answer.responses().add(
                new FetchResponseData.FetchableTopicResponse()
                    .setTopicId(topic.topicId())
                    .setPartitions(topic.partitions().stream()
                        .map(partition -> new FetchResponseData.PartitionData()
                            .setPartitionIndex(partition.partition())
                            .setErrorCode((topicIds.containsValue(topic.topicId()) ? Errors.NONE : Errors.UNKNOWN_TOPIC_ID).code()))
                        .toList())
            ));
            return ExampleGateway.response(answer, request.version());
        }
        throw new UnsupportedOperationException("The example broker does not answer " + request.apiKey());
    }
}
