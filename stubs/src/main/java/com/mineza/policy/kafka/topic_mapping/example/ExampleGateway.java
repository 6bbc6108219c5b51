// Stands in for the gateway: loads the policy as the gateway does and opens one connection; then,
// as a client would, sends for each topic named on the command line a Metadata request, a Produce
// and a Fetch by the topic id that Metadata gave, through the policy to ExampleBroker, and prints
// what the broker receives and what the client gets back.
package com.mineza.policy.kafka.topic_mapping.example;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaConnectionContext;
import io.gravitee.gateway.reactive.api.policy.kafka.KafkaPolicy;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.kafka.common.compress.Compression;
import org.apache.kafka.common.message.FetchRequestData;
import org.apache.kafka.common.message.FetchResponseData;
import org.apache.kafka.common.message.MetadataRequestData;
import org.apache.kafka.common.message.MetadataResponseData;
import org.apache.kafka.common.message.ProduceRequestData;
import org.apache.kafka.common.message.ProduceResponseData;
import org.apache.kafka.common.protocol.ApiKeys;
import org.apache.kafka.common.protocol.ApiMessage;
import org.apache.kafka.common.protocol.Errors;
import org.apache.kafka.common.protocol.MessageUtil;
import org.apache.kafka.common.record.MemoryRecords;
import org.apache.kafka.common.record.SimpleRecord;
import org.apache.kafka.common.requests.AbstractRequest;
import org.apache.kafka.common.requests.AbstractResponse;
import org.apache.kafka.common.requests.MetadataResponse;

public class ExampleGateway {

    public static void main(String[] args) throws Exception {
        KafkaPolicy policy = loadPolicy(Path.of(args[0]));
        KafkaConnectionContext connection = new ExampleConnectionContext();
        policy.onInitialize(connection).blockingAwait();
        ExampleBroker broker = new ExampleBroker();
        for (String topic : Arrays.asList(args).subList(1, args.length)) {
            System.out.println("Metadata for " + topic);
            MetadataResponse metadata = (MetadataResponse) send(policy, connection, broker, request(
                new MetadataRequestData().setTopics(List.of(new MetadataRequestData.MetadataRequestTopic().setName(topic))),
                (short) 12
            ));
            System.out.println("Produce to " + topic);
            send(policy, connection, broker, request(
                new ProduceRequestData().setAcks((short) -1).setTimeoutMs(1000).setTopicData(
                    new ProduceRequestData.TopicProduceDataCollection(List.of(new ProduceRequestData.TopicProduceData()
                        .setName(topic)
                        .setPartitionData(List.of(new ProduceRequestData.PartitionProduceData()
                            .setIndex(0)
                            .setRecords(MemoryRecords.withRecords(Compression.NONE, new SimpleRecord(topic.getBytes(StandardCharsets.UTF_8))))))
                    ).iterator())
                ),
                (short) 9
            ));
            MetadataResponseData.MetadataResponseTopic answer = metadata.data().topics().iterator().next();
            if (answer.errorCode() == Errors.NONE.code()) {
                System.out.println("Fetch by topic id " + answer.topicId());
                send(policy, connection, broker, request(
                    new FetchRequestData().setTopics(List.of(new FetchRequestData.FetchTopic()
                        .setTopicId(answer.topicId())
                        .setPartitions(List.of(new FetchRequestData.FetchPartition().setPartition(0))))),
                    (short) 13
                ));
            }
        }
    }

    /**
     * Reads plugin.properties from the classpath, reads the configuration JSON into the type of the
     * policy's constructor parameter, and creates the policy of the class the descriptor names.
     */
    public static KafkaPolicy loadPolicy(Path configuration) throws Exception {
        Properties descriptor = new Properties();
        try (InputStream in = ExampleGateway.class.getResourceAsStream("/plugin.properties")) {
            descriptor.load(in);
        }
        Constructor<?> constructor = Class.forName(descriptor.getProperty("class")).getConstructors()[0];
        Object policyConfiguration = new ObjectMapper().readValue(configuration.toFile(), constructor.getParameterTypes()[0]);
        return (KafkaPolicy) constructor.newInstance(policyConfiguration);
    }

    /**
     * Reads a request off the wire, where the client wrote it at the given version.
     */
    public static AbstractRequest request(ApiMessage data, short version) {
        return AbstractRequest.parseRequest(ApiKeys.forId(data.apiKey()), version, MessageUtil.toByteBuffer(data, version)).request;
    }

    /**
     * Reads a response off the wire, where the broker wrote it at the given version.
     */
    public static AbstractResponse response(ApiMessage data, short version) {
        return AbstractResponse.parseResponse(ApiKeys.forId(data.apiKey()), MessageUtil.toByteBuffer(data, version), version);
    }

    private static AbstractResponse send(KafkaPolicy policy, KafkaConnectionContext connection, ExampleBroker broker, AbstractRequest request) {
        ExampleExecutionContext ctx = new ExampleExecutionContext(connection, request);
        AbstractResponse response = ctx.exchange(policy, received -> {
            System.out.println("  broker receives" + (ctx.request().isChanged() ? " (rewritten): " : ":             ") + topics(received.data()));
            return broker.apply(received);
        });
        System.out.println("  client gets" + (ctx.response().isChanged() ? " (rewritten):     " : ":                 ") + topics(response.data()));
        return response;
    }

    /**
     * The names or ids of the topics in a Metadata, Produce or Fetch message, with their errors.
     */
    private static List<String> topics(ApiMessage data) {
        if (data instanceof MetadataRequestData metadata) {
            return metadata.topics().stream().map(MetadataRequestData.MetadataRequestTopic::name).toList();
        }
        if (data instanceof MetadataResponseData metadata) {
            return metadata.topics().stream().map(topic -> topic.name() + " " + topic.topicId() + " " + Errors.forCode(topic.errorCode())).toList();
        }
        if (data instanceof ProduceRequestData produce) {
            return produce.topicData().stream().map(ProduceRequestData.TopicProduceData::name).toList();
        }
        if (data instanceof ProduceResponseData produce) {
            return produce.responses().stream().map(topic -> topic.name() + " " + topic.partitionResponses().stream()
                .map(partition -> Errors.forCode(partition.errorCode())).toList()).toList();
        }
        if (data instanceof FetchRequestData fetch) {
            return fetch.topics().stream().map(topic -> topic.topicId().toString()).toList();
        }
        return ((FetchResponseData) data).responses().stream().map(topic -> topic.topicId() + " " + topic.partitions().stream()
            .map(partition -> Errors.forCode(partition.errorCode())).toList()).toList();
    }
}
