/*
 * Checks that the topic-mapping policy, placed between a client and a broker on one connection,
 * rewrites topic names and ids both ways across many Kafka APIs. Each case builds request and
 * answer messages and runs the request through the policy's exchange on an example execution
 * context. At the broker callback it compares what arrived with the expected rewrite of what was
 * sent, and then compares the answer the client gets in the same way. Both sides are compared as
 * text after being read at the chosen API version, and the expected text is made by renaming names
 * and ids inside that text. Set-up initialises the policy on the connection before the broker's
 * identities are registered; cases that need another configuration rebuild the policy and
 * connection and initialise again.
 */
package com.mineza.policy.kafka.topic_mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration;
import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration.Mapping;
import com.mineza.policy.kafka.topic_mapping.example.ExampleConnectionContext;
import com.mineza.policy.kafka.topic_mapping.example.ExampleExecutionContext;
import com.mineza.policy.kafka.topic_mapping.example.ExampleGateway;
import com.mineza.policy.kafka.topic_mapping.operation.ProduceMappingOperation;

import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentity;
import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentity.Source;
import io.gravitee.gateway.reactive.api.policy.kafka.KafkaPolicy;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.message.*;
import org.apache.kafka.common.protocol.ApiMessage;
import org.apache.kafka.common.protocol.Errors;
import org.apache.kafka.common.record.MemoryRecords;
import org.apache.kafka.common.requests.AbstractRequest;
import org.apache.kafka.common.requests.AbstractResponse;
import org.apache.kafka.common.requests.MetadataResponse;
import org.apache.kafka.common.requests.ProduceRequest;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * Runs Kafka requests through the policy as the gateway joins it, on the example's contexts: each
 * request is written with client names and ids, and each broker answer with broker names and ids.
 */
class KafkaTopicMappingPolicyTest {
    /**
     * The name clients use; the default policy's single mapping sends it to BROKER, and set-up
     * reads the id registered for it into clientId.
     */
    static final String CLIENT = "orders";
    /**
     * Contains CLIENT after a dot, so rename must not treat the tail of this name as CLIENT: when
     * renaming orders to prod.orders, a prod.orders already in the text stays as it is because its
     * orders follows a dot.
     */
    static final String BROKER = "prod.orders";
    /**
     * A topic no mapping names; cases use it to show that names and ids outside the mapping reach
     * both sides unchanged.
     */
    static final String UNMAPPED = "audit";
    /**
     * The broker's id for BROKER, registered in set-up; the policy is expected to turn clientId
     * into this toward the broker, and this back into clientId toward the client.
     */
    static final Uuid BROKER_ID = new Uuid(1, 1);
    /**
     * The broker's id for UNMAPPED; no rename touches it, so it must pass through in both
     * directions as it is.
     */
    static final Uuid UNMAPPED_ID = new Uuid(2, 2);

    /**
     * Default policy with one mapping; tests that need another configuration, or no
     * initialisation, replace it, and JUnit's new instance per test keeps the replacement out of
     * other tests.
     */
    KafkaPolicy policy = policy(new Mapping(CLIENT, BROKER));
    /**
     * Each test gets a fresh connection, so its topic identity registry starts with only what
     * set-up and the test put there.
     */
    ExampleConnectionContext connection = new ExampleConnectionContext();
    /**
     * Id the policy's initialisation registered for CLIENT on the set-up connection; rename swaps
     * it with BROKER_ID in the expected text.
     */
    Uuid clientId;

    /**
     * Also runs before every test of the nested classes. It initialises first so the client
     * identities exist, then registers the broker identities; the lookup by CLIENT then finds only
     * the client identity, because the broker identities carry other names.
     */
    @BeforeEach
    void openConnection() {
        // blockingAwait makes initialisation finish before the registry is read, and rethrows here
        // if onInitialize fails.
        policy.onInitialize(connection).blockingAwait();
        connection.topicIdentityRegistry().put(new TopicIdentity(BROKER_ID, BROKER, Source.BROKER));
        connection.topicIdentityRegistry().put(new TopicIdentity(UNMAPPED_ID, UNMAPPED, Source.BROKER));
        // orElseThrow fails set-up if initialisation registered no identity under the client name.
        clientId = connection.topicIdentityRegistry().findByName(CLIENT).orElseThrow().id();
    }

    /**
     * Each case covers one family of Kafka APIs through assertMapped, so a single outward rename
     * and a single inward rename must account for every name and id field the version carries.
     */
    @Nested
    class Jobs {

        @Test
        void loadAndStart() throws Exception {
            // Builds the policy from the example configuration file, resolved against the working
            // directory. The fresh connection means only this policy's initialisation fills the
            // registry. It also lacks the broker identities set-up registered, so the produce
            // exchange below relies on names alone.
            policy = ExampleGateway.loadPolicy(Path.of("stubs/example-config.json"));
            connection = new ExampleConnectionContext();
            policy.onInitialize(connection).blockingAwait();

            assertEquals("kafka-topic-mapping", policy.id());
            for (String client : List.of("orders", "payments")) {
                // Each configured client name must be registered with the CLIENT source under an
                // id derived from its UTF-8 bytes by UUID.nameUUIDFromBytes. The two 64-bit halves
                // of that UUID form the Kafka Uuid.
                UUID uuid = UUID.nameUUIDFromBytes(client.getBytes(StandardCharsets.UTF_8));
                TopicIdentity expected = new TopicIdentity(new Uuid(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits()), client, Source.CLIENT);
                assertEquals(expected, connection.topicIdentityRegistry().findByName(client).orElseThrow());
            }
            // orders maps to the template {'prod.' + 'orders'}
            assertMapped(9, produceRequest(CLIENT), produceResponse(BROKER));
        }

        @Test
        void metadata() {
            // Metadata at version 12 names the requested topic; the answer carries both name and
            // id, so both must come back in client terms.
            assertMapped(12,
                new MetadataRequestData().setTopics(List.of(new MetadataRequestData.MetadataRequestTopic().setName(CLIENT))),
                new MetadataResponseData().setTopics(new MetadataResponseData.MetadataResponseTopicCollection(List.of(
                    new MetadataResponseData.MetadataResponseTopic().setName(BROKER).setTopicId(BROKER_ID)).iterator())));
        }

        @Test
        void produce() {
            // Produce carries the topic by name; the answer names the broker topic and must reach
            // the client under CLIENT.
            assertMapped(9, produceRequest(CLIENT), produceResponse(BROKER));
        }

        @Test
        void consume() {
            // By id first: the broker id comes back as the client id with no name mapped yet
            assertMapped(13,
                new FetchRequestData()
                    .setTopics(List.of(new FetchRequestData.FetchTopic().setTopicId(clientId)))
                    .setForgottenTopicsData(List.of(new FetchRequestData.ForgottenTopic().setTopicId(clientId))),
                new FetchResponseData().setResponses(List.of(new FetchResponseData.FetchableTopicResponse().setTopicId(BROKER_ID))));
            // The same Fetch by name at version 12. In both versions the forgotten topics must be
            // rewritten as well as the fetched ones, since the whole request text is compared.
            assertMapped(12,
                new FetchRequestData()
                    .setTopics(List.of(new FetchRequestData.FetchTopic().setTopic(CLIENT)))
                    .setForgottenTopicsData(List.of(new FetchRequestData.ForgottenTopic().setTopic(CLIENT))),
                new FetchResponseData().setResponses(List.of(new FetchResponseData.FetchableTopicResponse().setTopic(BROKER))));
            assertMapped(9,
                new ListOffsetsRequestData().setTopics(List.of(new ListOffsetsRequestData.ListOffsetsTopic().setName(CLIENT))),
                new ListOffsetsResponseData().setTopics(List.of(new ListOffsetsResponseData.ListOffsetsTopicResponse().setName(BROKER))));
            // OffsetForLeaderEpoch builds its topic collections from iterators, on both request
            // and answer; the rewrite must still leave one entry under the expected name.
            assertMapped(4,
                new OffsetForLeaderEpochRequestData().setTopics(new OffsetForLeaderEpochRequestData.OffsetForLeaderTopicCollection(List.of(
                    new OffsetForLeaderEpochRequestData.OffsetForLeaderTopic().setTopic(CLIENT)).iterator())),
                new OffsetForLeaderEpochResponseData().setTopics(new OffsetForLeaderEpochResponseData.OffsetForLeaderTopicResultCollection(List.of(
                    new OffsetForLeaderEpochResponseData.OffsetForLeaderTopicResult().setTopic(BROKER)).iterator())));
        }

        @Test
        void groupOffsets() {
            assertMapped(9,
                new OffsetCommitRequestData().setTopics(List.of(new OffsetCommitRequestData.OffsetCommitRequestTopic().setName(CLIENT))),
                new OffsetCommitResponseData().setTopics(List.of(new OffsetCommitResponseData.OffsetCommitResponseTopic().setName(BROKER))));
            assertMapped(7,
                new OffsetFetchRequestData().setTopics(List.of(new OffsetFetchRequestData.OffsetFetchRequestTopic().setName(CLIENT))),
                new OffsetFetchResponseData().setTopics(List.of(new OffsetFetchResponseData.OffsetFetchResponseTopic().setName(BROKER))));
            // OffsetFetch at version 8 nests topics under groups, unlike the flat topic list at
            // version 7, so both layouts are checked.
            assertMapped(8,
                new OffsetFetchRequestData().setGroups(List.of(new OffsetFetchRequestData.OffsetFetchRequestGroup()
                    .setTopics(List.of(new OffsetFetchRequestData.OffsetFetchRequestTopics().setName(CLIENT))))),
                new OffsetFetchResponseData().setGroups(List.of(new OffsetFetchResponseData.OffsetFetchResponseGroup()
                    .setTopics(List.of(new OffsetFetchResponseData.OffsetFetchResponseTopics().setName(BROKER))))));
            // OffsetDelete at version 0 names the topic in both request and answer collections.
            assertMapped(0,
                new OffsetDeleteRequestData().setTopics(new OffsetDeleteRequestData.OffsetDeleteRequestTopicCollection(List.of(
                    new OffsetDeleteRequestData.OffsetDeleteRequestTopic().setName(CLIENT)).iterator())),
                new OffsetDeleteResponseData().setTopics(new OffsetDeleteResponseData.OffsetDeleteResponseTopicCollection(List.of(
                    new OffsetDeleteResponseData.OffsetDeleteResponseTopic().setName(BROKER)).iterator())));
            assertMapped(4,
                new TxnOffsetCommitRequestData().setTopics(List.of(new TxnOffsetCommitRequestData.TxnOffsetCommitRequestTopic().setName(CLIENT))),
                new TxnOffsetCommitResponseData().setTopics(List.of(new TxnOffsetCommitResponseData.TxnOffsetCommitResponseTopic().setName(BROKER))));
        }

        @Test
        void consumerGroups() {
            // Subscribed by name only: the broker's ids that Describe gives for mapped topics come
            // back as client ids, and an unmapped topic keeps its id
            assertMapped(0,
                new ConsumerGroupHeartbeatRequestData().setSubscribedTopicNames(List.of(CLIENT, UNMAPPED)),
                new ConsumerGroupHeartbeatResponseData());
            // One assigned list is shared by the current and the target assignment, so both must
            // be rewritten. BROKER and BROKER_ID come back as CLIENT and clientId, while UNMAPPED
            // and its id stay as they are.
            List<ConsumerGroupDescribeResponseData.TopicPartitions> assigned = List.of(
                new ConsumerGroupDescribeResponseData.TopicPartitions().setTopicName(BROKER).setTopicId(BROKER_ID),
                new ConsumerGroupDescribeResponseData.TopicPartitions().setTopicName(UNMAPPED).setTopicId(UNMAPPED_ID));
            assertMapped(0,
                new ConsumerGroupDescribeRequestData().setGroupIds(List.of("group")),
                new ConsumerGroupDescribeResponseData().setGroups(List.of(new ConsumerGroupDescribeResponseData.DescribedGroup()
                    .setMembers(List.of(new ConsumerGroupDescribeResponseData.Member()
                        .setAssignment(new ConsumerGroupDescribeResponseData.Assignment().setTopicPartitions(assigned))
                        .setTargetAssignment(new ConsumerGroupDescribeResponseData.Assignment().setTopicPartitions(assigned)))))));
            // Heartbeat by id: the request's clientId must go out as BROKER_ID, and the
            // assignment's BROKER_ID must come back as clientId.
            assertMapped(0,
                new ConsumerGroupHeartbeatRequestData()
                    .setTopicPartitions(List.of(new ConsumerGroupHeartbeatRequestData.TopicPartitions().setTopicId(clientId))),
                new ConsumerGroupHeartbeatResponseData().setAssignment(new ConsumerGroupHeartbeatResponseData.Assignment()
                    .setTopicPartitions(List.of(new ConsumerGroupHeartbeatResponseData.TopicPartitions().setTopicId(BROKER_ID)))));
        }

        @Test
        void shareGroups() {
            // The share heartbeat subscribes by name, while its answer assigns by id; the broker
            // id must still come back as clientId.
            assertMapped(0,
                new ShareGroupHeartbeatRequestData().setSubscribedTopicNames(List.of(CLIENT)),
                new ShareGroupHeartbeatResponseData().setAssignment(new ShareGroupHeartbeatResponseData.Assignment()
                    .setTopicPartitions(List.of(new ShareGroupHeartbeatResponseData.TopicPartitions().setTopicId(BROKER_ID)))));
            // The remaining share APIs carry topics by id only. Each checks clientId becoming
            // BROKER_ID outward and BROKER_ID becoming clientId inward, in request lists and
            // result lists alike.
            assertMapped(0,
                new ShareFetchRequestData()
                    .setTopics(List.of(new ShareFetchRequestData.FetchTopic().setTopicId(clientId)))
                    .setForgottenTopicsData(List.of(new ShareFetchRequestData.ForgottenTopic().setTopicId(clientId))),
                new ShareFetchResponseData().setResponses(List.of(new ShareFetchResponseData.ShareFetchableTopicResponse().setTopicId(BROKER_ID))));
            assertMapped(0,
                new ShareAcknowledgeRequestData().setTopics(List.of(new ShareAcknowledgeRequestData.AcknowledgeTopic().setTopicId(clientId))),
                new ShareAcknowledgeResponseData().setResponses(List.of(new ShareAcknowledgeResponseData.ShareAcknowledgeTopicResponse().setTopicId(BROKER_ID))));
            assertMapped(0,
                new InitializeShareGroupStateRequestData().setTopics(List.of(new InitializeShareGroupStateRequestData.InitializeStateData().setTopicId(clientId))),
                new InitializeShareGroupStateResponseData().setResults(List.of(new InitializeShareGroupStateResponseData.InitializeStateResult().setTopicId(BROKER_ID))));
            assertMapped(0,
                new ReadShareGroupStateRequestData().setTopics(List.of(new ReadShareGroupStateRequestData.ReadStateData().setTopicId(clientId))),
                new ReadShareGroupStateResponseData().setResults(List.of(new ReadShareGroupStateResponseData.ReadStateResult().setTopicId(BROKER_ID))));
            assertMapped(0,
                new WriteShareGroupStateRequestData().setTopics(List.of(new WriteShareGroupStateRequestData.WriteStateData().setTopicId(clientId))),
                new WriteShareGroupStateResponseData().setResults(List.of(new WriteShareGroupStateResponseData.WriteStateResult().setTopicId(BROKER_ID))));
            assertMapped(0,
                new DeleteShareGroupStateRequestData().setTopics(List.of(new DeleteShareGroupStateRequestData.DeleteStateData().setTopicId(clientId))),
                new DeleteShareGroupStateResponseData().setResults(List.of(new DeleteShareGroupStateResponseData.DeleteStateResult().setTopicId(BROKER_ID))));
            assertMapped(0,
                new ReadShareGroupStateSummaryRequestData().setTopics(List.of(new ReadShareGroupStateSummaryRequestData.ReadStateSummaryData().setTopicId(clientId))),
                new ReadShareGroupStateSummaryResponseData().setResults(List.of(new ReadShareGroupStateSummaryResponseData.ReadStateSummaryResult().setTopicId(BROKER_ID))));
        }

        @Test
        void transactions() {
            // AddPartitionsToTxn is checked in both layouts: a flat topic collection at version 3,
            // and topics nested under transactions at version 4.
            assertMapped(3,
                new AddPartitionsToTxnRequestData().setV3AndBelowTopics(new AddPartitionsToTxnRequestData.AddPartitionsToTxnTopicCollection(List.of(
                    new AddPartitionsToTxnRequestData.AddPartitionsToTxnTopic().setName(CLIENT)).iterator())),
                new AddPartitionsToTxnResponseData().setResultsByTopicV3AndBelow(new AddPartitionsToTxnResponseData.AddPartitionsToTxnTopicResultCollection(List.of(
                    new AddPartitionsToTxnResponseData.AddPartitionsToTxnTopicResult().setName(BROKER)).iterator())));
            assertMapped(4,
                new AddPartitionsToTxnRequestData().setTransactions(new AddPartitionsToTxnRequestData.AddPartitionsToTxnTransactionCollection(List.of(
                    new AddPartitionsToTxnRequestData.AddPartitionsToTxnTransaction().setTopics(new AddPartitionsToTxnRequestData.AddPartitionsToTxnTopicCollection(List.of(
                        new AddPartitionsToTxnRequestData.AddPartitionsToTxnTopic().setName(CLIENT)).iterator()))).iterator())),
                new AddPartitionsToTxnResponseData().setResultsByTransaction(new AddPartitionsToTxnResponseData.AddPartitionsToTxnResultCollection(List.of(
                    new AddPartitionsToTxnResponseData.AddPartitionsToTxnResult().setTopicResults(new AddPartitionsToTxnResponseData.AddPartitionsToTxnTopicResultCollection(List.of(
                        new AddPartitionsToTxnResponseData.AddPartitionsToTxnTopicResult().setName(BROKER)).iterator()))).iterator())));
            // WriteTxnMarkers nests topics under markers on both sides.
            assertMapped(1,
                new WriteTxnMarkersRequestData().setMarkers(List.of(new WriteTxnMarkersRequestData.WritableTxnMarker()
                    .setTopics(List.of(new WriteTxnMarkersRequestData.WritableTxnMarkerTopic().setName(CLIENT))))),
                new WriteTxnMarkersResponseData().setMarkers(List.of(new WriteTxnMarkersResponseData.WritableTxnMarkerResult()
                    .setTopics(List.of(new WriteTxnMarkersResponseData.WritableTxnMarkerTopicResult().setName(BROKER))))));
            // DescribeTransactions names no topic in its request. Its BROKER topic returns as
            // CLIENT only because earlier requests in this test mapped CLIENT on the same
            // connection, as mappingIsReusedByLaterRequestsOfTheConnection shows.
            assertMapped(0, new DescribeTransactionsRequestData().setTransactionalIds(List.of("txn")), describeTransactionsResponse());
            // DescribeProducers names topics directly in both request and answer.
            assertMapped(0,
                new DescribeProducersRequestData().setTopics(List.of(new DescribeProducersRequestData.TopicRequest().setName(CLIENT))),
                new DescribeProducersResponseData().setTopics(List.of(new DescribeProducersResponseData.TopicResponse().setName(BROKER))));
        }

        @Test
        void topicAdministration() {
            // The broker's id of a mapped topic comes back as the client id; an unmapped topic keeps its id
            assertMapped(7,
                new CreateTopicsRequestData().setTopics(new CreateTopicsRequestData.CreatableTopicCollection(List.of(
                    new CreateTopicsRequestData.CreatableTopic().setName(CLIENT),
                    new CreateTopicsRequestData.CreatableTopic().setName(UNMAPPED)).iterator())),
                new CreateTopicsResponseData().setTopics(new CreateTopicsResponseData.CreatableTopicResultCollection(List.of(
                    new CreateTopicsResponseData.CreatableTopicResult().setName(BROKER).setTopicId(BROKER_ID),
                    new CreateTopicsResponseData.CreatableTopicResult().setName(UNMAPPED).setTopicId(UNMAPPED_ID)).iterator())));
            // DeleteTopics at version 5 lists plain names. Version 6 lists topic states, one by
            // name and one by id alone with a null name, and both must reach the broker mapped.
            // The null name stays null, because rename only alters text that holds the name.
            assertMapped(5,
                new DeleteTopicsRequestData().setTopicNames(List.of(CLIENT)),
                new DeleteTopicsResponseData().setResponses(new DeleteTopicsResponseData.DeletableTopicResultCollection(List.of(
                    new DeleteTopicsResponseData.DeletableTopicResult().setName(BROKER)).iterator())));
            assertMapped(6,
                new DeleteTopicsRequestData().setTopics(List.of(
                    new DeleteTopicsRequestData.DeleteTopicState().setName(CLIENT),
                    new DeleteTopicsRequestData.DeleteTopicState().setName(null).setTopicId(clientId))),
                new DeleteTopicsResponseData().setResponses(new DeleteTopicsResponseData.DeletableTopicResultCollection(List.of(
                    new DeleteTopicsResponseData.DeletableTopicResult().setName(BROKER).setTopicId(BROKER_ID)).iterator())));
            // CreatePartitions sends a keyed collection but answers with a plain list; both must
            // carry the mapped name.
            assertMapped(3,
                new CreatePartitionsRequestData().setTopics(new CreatePartitionsRequestData.CreatePartitionsTopicCollection(List.of(
                    new CreatePartitionsRequestData.CreatePartitionsTopic().setName(CLIENT)).iterator())),
                new CreatePartitionsResponseData().setResults(List.of(new CreatePartitionsResponseData.CreatePartitionsTopicResult().setName(BROKER))));
            assertMapped(2,
                new DeleteRecordsRequestData().setTopics(List.of(new DeleteRecordsRequestData.DeleteRecordsTopic().setName(CLIENT))),
                new DeleteRecordsResponseData().setTopics(new DeleteRecordsResponseData.DeleteRecordsTopicResultCollection(List.of(
                    new DeleteRecordsResponseData.DeleteRecordsTopicResult().setName(BROKER)).iterator())));
            // A first page that ends at a cursor, then the page the client asks for from there
            assertMapped(0,
                new DescribeTopicPartitionsRequestData().setTopics(List.of(new DescribeTopicPartitionsRequestData.TopicRequest().setName(CLIENT))),
                describeTopicPartitionsResponse().setNextCursor(new DescribeTopicPartitionsResponseData.Cursor().setTopicName(BROKER).setPartitionIndex(2)));
            // The follow-up request's cursor names CLIENT and must reach the broker as BROKER. In
            // the step before, the answer's next cursor naming BROKER had to come back as CLIENT.
            assertMapped(0,
                new DescribeTopicPartitionsRequestData().setTopics(List.of(new DescribeTopicPartitionsRequestData.TopicRequest().setName(CLIENT)))
                    .setCursor(new DescribeTopicPartitionsRequestData.Cursor().setTopicName(CLIENT).setPartitionIndex(2)),
                describeTopicPartitionsResponse());
            // ElectLeaders names the topic under the field topic rather than name.
            assertMapped(2,
                new ElectLeadersRequestData().setTopicPartitions(new ElectLeadersRequestData.TopicPartitionsCollection(List.of(
                    new ElectLeadersRequestData.TopicPartitions().setTopic(CLIENT)).iterator())),
                new ElectLeadersResponseData().setReplicaElectionResults(List.of(new ElectLeadersResponseData.ReplicaElectionResult().setTopic(BROKER))));
            // AlterPartitionReassignments and ListPartitionReassignments at version 0 name topics
            // in both directions.
            assertMapped(0,
                new AlterPartitionReassignmentsRequestData().setTopics(List.of(new AlterPartitionReassignmentsRequestData.ReassignableTopic().setName(CLIENT))),
                new AlterPartitionReassignmentsResponseData().setResponses(List.of(
                    new AlterPartitionReassignmentsResponseData.ReassignableTopicResponse().setName(BROKER))));
            assertMapped(0,
                new ListPartitionReassignmentsRequestData().setTopics(List.of(new ListPartitionReassignmentsRequestData.ListPartitionReassignmentsTopics().setName(CLIENT))),
                new ListPartitionReassignmentsResponseData().setTopics(List.of(
                    new ListPartitionReassignmentsResponseData.OngoingTopicReassignment().setName(BROKER))));
        }

        @Test
        void topicConfigs() {
            // Config resources of type TOPIC are renamed in both directions; the same helpers with
            // GROUP show the opposite in configsAndAclsRenameTopicResourcesOnly.
            assertMapped(4,
                new DescribeConfigsRequestData().setResources(List.of(describeConfigsResource(TOPIC, CLIENT))),
                new DescribeConfigsResponseData().setResults(List.of(describeConfigsResult(TOPIC, BROKER))));
            assertMapped(2,
                new AlterConfigsRequestData().setResources(alterConfigsResources(TOPIC, CLIENT)),
                new AlterConfigsResponseData().setResponses(List.of(alterConfigsResponse(TOPIC, BROKER))));
            assertMapped(1,
                new IncrementalAlterConfigsRequestData().setResources(incrementalAlterConfigsResources(TOPIC, CLIENT)),
                new IncrementalAlterConfigsResponseData().setResponses(List.of(incrementalAlterConfigsResponse(TOPIC, BROKER))));
        }

        @Test
        void topicAcls() {
            // CreateAcls answers carry no resource name, so only the creation's TOPIC resource is
            // renamed toward the broker.
            assertMapped(3,
                new CreateAclsRequestData().setCreations(List.of(aclCreation(TOPIC, CLIENT))),
                new CreateAclsResponseData().setResults(List.of(new CreateAclsResponseData.AclCreationResult())));
            // DescribeAcls filters by name on the way out, and DeleteAcls names matching ACLs in
            // its answer; both must be mapped.
            assertMapped(3, describeAcls(TOPIC, CLIENT), describeAclsResponse(TOPIC, BROKER));
            assertMapped(3, deleteAcls(TOPIC, CLIENT), deleteAclsResponse(TOPIC, BROKER));
        }

        @Test
        void logDirs() {
            // DescribeLogDirs asks by topic, while its answer nests topic names under each result.
            assertMapped(4,
                new DescribeLogDirsRequestData().setTopics(new DescribeLogDirsRequestData.DescribableLogDirTopicCollection(List.of(
                    new DescribeLogDirsRequestData.DescribableLogDirTopic().setTopic(CLIENT)).iterator())),
                new DescribeLogDirsResponseData().setResults(List.of(new DescribeLogDirsResponseData.DescribeLogDirsResult()
                    .setTopics(List.of(new DescribeLogDirsResponseData.DescribeLogDirsTopic().setName(BROKER))))));
            // AlterReplicaLogDirs nests topics under directories on the way out, but answers with
            // a flat result list keyed by topicName.
            assertMapped(2,
                new AlterReplicaLogDirsRequestData().setDirs(new AlterReplicaLogDirsRequestData.AlterReplicaLogDirCollection(List.of(
                    new AlterReplicaLogDirsRequestData.AlterReplicaLogDir().setTopics(new AlterReplicaLogDirsRequestData.AlterReplicaLogDirTopicCollection(List.of(
                        new AlterReplicaLogDirsRequestData.AlterReplicaLogDirTopic().setName(CLIENT)).iterator()))).iterator())),
                new AlterReplicaLogDirsResponseData().setResults(List.of(new AlterReplicaLogDirsResponseData.AlterReplicaLogDirTopicResult().setTopicName(BROKER))));
            // AssignReplicasToDirs carries only ids, nested under directories on both sides.
            assertMapped(0,
                new AssignReplicasToDirsRequestData().setDirectories(List.of(new AssignReplicasToDirsRequestData.DirectoryData()
                    .setTopics(List.of(new AssignReplicasToDirsRequestData.TopicData().setTopicId(clientId))))),
                new AssignReplicasToDirsResponseData().setDirectories(List.of(new AssignReplicasToDirsResponseData.DirectoryData()
                    .setTopics(List.of(new AssignReplicasToDirsResponseData.TopicData().setTopicId(BROKER_ID))))));
        }

        @Test
        void brokerAndControllerApis() {
            // LeaderAndIsr at version 1 names topics in ungrouped partition states. At version 5,
            // topic states carry both name and clientId, and the answer names topics by id only.
            assertMapped(1,
                new LeaderAndIsrRequestData().setUngroupedPartitionStates(List.of(new LeaderAndIsrRequestData.LeaderAndIsrPartitionState().setTopicName(CLIENT))),
                new LeaderAndIsrResponseData().setPartitionErrors(List.of(new LeaderAndIsrResponseData.LeaderAndIsrPartitionError().setTopicName(BROKER))));
            assertMapped(5,
                new LeaderAndIsrRequestData().setTopicStates(List.of(new LeaderAndIsrRequestData.LeaderAndIsrTopicState().setTopicName(CLIENT).setTopicId(clientId))),
                new LeaderAndIsrResponseData().setTopics(new LeaderAndIsrResponseData.LeaderAndIsrTopicErrorCollection(List.of(
                    new LeaderAndIsrResponseData.LeaderAndIsrTopicError().setTopicId(BROKER_ID)).iterator())));
            // StopReplica is checked in three request layouts, against one answer whose partition
            // error names BROKER.
            assertMapped(0,
                new StopReplicaRequestData().setUngroupedPartitions(List.of(new StopReplicaRequestData.StopReplicaPartitionV0().setTopicName(CLIENT))),
                stopReplicaResponse());
            assertMapped(1,
                new StopReplicaRequestData().setTopics(List.of(new StopReplicaRequestData.StopReplicaTopicV1().setName(CLIENT))),
                stopReplicaResponse());
            assertMapped(3,
                new StopReplicaRequestData().setTopicStates(List.of(new StopReplicaRequestData.StopReplicaTopicState().setTopicName(CLIENT))),
                stopReplicaResponse());
            // UpdateMetadata answers carry no topic, so only the outward rewrite is checked, first
            // by name and then by name with id.
            assertMapped(4,
                new UpdateMetadataRequestData().setUngroupedPartitionStates(List.of(new UpdateMetadataRequestData.UpdateMetadataPartitionState().setTopicName(CLIENT))),
                new UpdateMetadataResponseData());
            assertMapped(7,
                new UpdateMetadataRequestData().setTopicStates(List.of(new UpdateMetadataRequestData.UpdateMetadataTopicState().setTopicName(CLIENT).setTopicId(clientId))),
                new UpdateMetadataResponseData());
            // ControlledShutdown names no topic in its request; the remaining partitions the
            // broker reports must still reach the client under CLIENT.
            assertMapped(3,
                new ControlledShutdownRequestData(),
                new ControlledShutdownResponseData().setRemainingPartitions(new ControlledShutdownResponseData.RemainingPartitionCollection(List.of(
                    new ControlledShutdownResponseData.RemainingPartition().setTopicName(BROKER)).iterator())));
            // AlterPartition names topics at version 1 and identifies them by id at version 2.
            assertMapped(1,
                new AlterPartitionRequestData().setTopics(List.of(new AlterPartitionRequestData.TopicData().setTopicName(CLIENT))),
                new AlterPartitionResponseData().setTopics(List.of(new AlterPartitionResponseData.TopicData().setTopicName(BROKER))));
            assertMapped(2,
                new AlterPartitionRequestData().setTopics(List.of(new AlterPartitionRequestData.TopicData().setTopicId(clientId))),
                new AlterPartitionResponseData().setTopics(List.of(new AlterPartitionResponseData.TopicData().setTopicId(BROKER_ID))));
            // The quorum APIs name topics under topicName in both directions.
            assertMapped(1,
                new VoteRequestData().setTopics(List.of(new VoteRequestData.TopicData().setTopicName(CLIENT))),
                new VoteResponseData().setTopics(List.of(new VoteResponseData.TopicData().setTopicName(BROKER))));
            assertMapped(1,
                new BeginQuorumEpochRequestData().setTopics(List.of(new BeginQuorumEpochRequestData.TopicData().setTopicName(CLIENT))),
                new BeginQuorumEpochResponseData().setTopics(List.of(new BeginQuorumEpochResponseData.TopicData().setTopicName(BROKER))));
            assertMapped(1,
                new EndQuorumEpochRequestData().setTopics(List.of(new EndQuorumEpochRequestData.TopicData().setTopicName(CLIENT))),
                new EndQuorumEpochResponseData().setTopics(List.of(new EndQuorumEpochResponseData.TopicData().setTopicName(BROKER))));
            assertMapped(2,
                new DescribeQuorumRequestData().setTopics(List.of(new DescribeQuorumRequestData.TopicData().setTopicName(CLIENT))),
                new DescribeQuorumResponseData().setTopics(List.of(new DescribeQuorumResponseData.TopicData().setTopicName(BROKER))));
            // FetchSnapshot names topics under name on both sides.
            assertMapped(1,
                new FetchSnapshotRequestData().setTopics(List.of(new FetchSnapshotRequestData.TopicSnapshot().setName(CLIENT))),
                new FetchSnapshotResponseData().setTopics(List.of(new FetchSnapshotResponseData.TopicSnapshot().setName(BROKER))));
        }

        /**
         * A client that names the broker's topic, or uses the broker's id, must get
         * INVALID_TOPIC_EXCEPTION. The broker callback in errorsWithoutBroker calls fail, so
         * forwarding the request breaks the test.
         */
        @Test
        void brokerTopicIsRefusedByNameAndById() {
            assertEquals(Set.of(Errors.INVALID_TOPIC_EXCEPTION), errorsWithoutBroker(9, produceRequest(BROKER)));
            assertEquals(Set.of(Errors.INVALID_TOPIC_EXCEPTION), errorsWithoutBroker(13, fetch(BROKER_ID)));
        }

        @Test
        void apiWithNoOperationPassesUntouched() {
            // No operation handles ShareGroupDescribe, so identity renames are expected, even
            // though the answer names BROKER and BROKER_ID and the group id equals CLIENT.
            assertExchange(0,
                new ShareGroupDescribeRequestData().setGroupIds(List.of(CLIENT)),
                new ShareGroupDescribeResponseData().setGroups(List.of(new ShareGroupDescribeResponseData.DescribedGroup().setMembers(List.of(
                    new ShareGroupDescribeResponseData.Member().setAssignment(new ShareGroupDescribeResponseData.Assignment().setTopicPartitions(List.of(
                        new ShareGroupDescribeResponseData.TopicPartitions().setTopicName(BROKER).setTopicId(BROKER_ID)))))))),
                UnaryOperator.identity(), UnaryOperator.identity());
        }

        @Test
        void otherFailureIsAnsweredWithItsKafkaError() {
            // Before onInitialize the policy has no evaluated mappings: a NullPointerException
            policy = policy(new Mapping(CLIENT, BROKER));
            // The client gets the code Errors.forException gives a NullPointerException, and the
            // broker callback must not run.
            assertEquals(Set.of(Errors.forException(new NullPointerException())), errorsWithoutBroker(9, produceRequest(CLIENT)));
        }
    }

    /**
     * Each case isolates one behaviour of the mapping, often by expecting identity renames where
     * assertMapped would rename.
     */
    @Nested
    class Rules {

        @Test
        void unmappedTopicPassesUnchangedByNameAndById() {
            // Produce by name and Fetch by id for UNMAPPED; identity renames are expected in both
            // directions.
            assertExchange(9, produceRequest(UNMAPPED), produceResponse(UNMAPPED), UnaryOperator.identity(), UnaryOperator.identity());
            assertExchange(13, fetch(UNMAPPED_ID),
                new FetchResponseData().setResponses(List.of(new FetchResponseData.FetchableTopicResponse().setTopicId(UNMAPPED_ID))),
                UnaryOperator.identity(), UnaryOperator.identity());
        }

        @Test
        void mappingIsReusedByLaterRequestsOfTheConnection() {
            // A DescribeTransactions response names topics the request did not: only a mapping an
            // earlier request of the connection made brings them back to client names
            assertExchange(0, new DescribeTransactionsRequestData(), describeTransactionsResponse(),
                UnaryOperator.identity(), UnaryOperator.identity());
            // The produce maps CLIENT on this connection; the same DescribeTransactions answer
            // must then reach the client under CLIENT.
            assertMapped(9, produceRequest(CLIENT), produceResponse(BROKER));
            assertMapped(0, new DescribeTransactionsRequestData(), describeTransactionsResponse());
        }

        @Test
        void allTopicsMetadataGivesOneTopicPerClientNameOfABrokerTopic() {
            // Two client names map to the same broker topic. The connection is fresh, so the
            // registry holds only the identities this initialisation adds.
            policy = policy(new Mapping(CLIENT, BROKER), new Mapping("archive", BROKER));
            connection = new ExampleConnectionContext();
            policy.onInitialize(connection).blockingAwait();

            // setTopics(null) asks for all topics, so no requested name tells the policy which
            // client name the caller means.
            MetadataResponse response = (MetadataResponse) send(12, new MetadataRequestData().setTopics(null), received ->
                new MetadataResponseData().setTopics(new MetadataResponseData.MetadataResponseTopicCollection(List.of(
                    new MetadataResponseData.MetadataResponseTopic().setName(BROKER).setTopicId(BROKER_ID),
                    new MetadataResponseData.MetadataResponseTopic().setName(UNMAPPED).setTopicId(UNMAPPED_ID)).iterator())));

            // Expects one entry for each client name mapped to BROKER, each with its own client
            // id, plus UNMAPPED with its broker id. clientId comes from set-up's connection, so
            // the test needs a client name to get the same id on every connection.
            // Collectors.toMap throws on a repeated name, so a duplicate also fails.
            Map<String, Uuid> expected = Map.of(CLIENT, clientId, "archive", clientIdOf("archive"), UNMAPPED, UNMAPPED_ID);
            assertEquals(expected, response.data().topics().stream()
                .collect(Collectors.toMap(MetadataResponseData.MetadataResponseTopic::name, MetadataResponseData.MetadataResponseTopic::topicId)));
        }

        @Test
        void mappingWithoutClientNameMatchesNoName() {
            // Works below the policy: the context wraps a version 9 produce request, and
            // ProduceMappingOperation is given an explicit mapping list whose first entry is an
            // empty Mapping.
            ExampleExecutionContext ctx = new ExampleExecutionContext(connection, ExampleGateway.request(produceRequest(CLIENT), (short) 9));
            ProduceRequest request = ctx.request().delegate();
            new ProduceMappingOperation().applyOnRequest(List.of(new Mapping(), new Mapping(CLIENT, BROKER)), ctx, request);
            // The request is changed in place. The empty mapping matched no name, and it did not
            // stop the following mapping from renaming CLIENT to BROKER.
            assertEquals(BROKER, request.data().topicData().iterator().next().name());
        }

        @Test
        void initializeKeepsAnIdentityTheRegistryHolds() {
            // A fresh connection whose registry already holds a client identity for CLIENT with
            // its own id, Uuid(3, 3).
            connection = new ExampleConnectionContext();
            TopicIdentity known = new TopicIdentity(new Uuid(3, 3), CLIENT, Source.CLIENT);
            connection.topicIdentityRegistry().put(known);
            policy.onInitialize(connection).blockingAwait();
            // Initialisation must leave the held identity as it was, rather than register a new
            // one for the name.
            assertEquals(known, connection.topicIdentityRegistry().findByName(CLIENT).orElseThrow());
        }

        @Test
        void configsAndAclsRenameTopicResourcesOnly() {
            // A group named after the broker topic would be refused, and renamed back, were it a topic
            UnaryOperator<String> same = UnaryOperator.identity();
            // Each API gets a GROUP resource named BROKER; since only TOPIC resources are mapped,
            // the broker name must be neither refused nor renamed back.
            assertExchange(4,
                new DescribeConfigsRequestData().setResources(List.of(describeConfigsResource(GROUP, BROKER))),
                new DescribeConfigsResponseData().setResults(List.of(describeConfigsResult(GROUP, BROKER))), same, same);
            assertExchange(2,
                new AlterConfigsRequestData().setResources(alterConfigsResources(GROUP, BROKER)),
                new AlterConfigsResponseData().setResponses(List.of(alterConfigsResponse(GROUP, BROKER))), same, same);
            assertExchange(1,
                new IncrementalAlterConfigsRequestData().setResources(incrementalAlterConfigsResources(GROUP, BROKER)),
                new IncrementalAlterConfigsResponseData().setResponses(List.of(incrementalAlterConfigsResponse(GROUP, BROKER))), same, same);
            assertExchange(3,
                new CreateAclsRequestData().setCreations(List.of(aclCreation(GROUP, BROKER))),
                new CreateAclsResponseData(), same, same);
            assertExchange(3, describeAcls(GROUP, BROKER), describeAclsResponse(GROUP, BROKER), same, same);
            assertExchange(3, deleteAcls(GROUP, BROKER), deleteAclsResponse(GROUP, BROKER), same, same);
        }
    }

    /**
     * Resource-type bytes the config and ACL helpers set. The policy is expected to map names only
     * under TOPIC, as topicConfigs, topicAcls and configsAndAclsRenameTopicResourcesOnly show
     * together.
     */
    static final byte TOPIC = 2;
    static final byte GROUP = 3;

    /**
     * Builds a policy whose configuration holds the given mappings in order; the caller must still
     * initialise it on a connection.
     */
    static KafkaPolicy policy(Mapping... mappings) {
        return new KafkaTopicMappingPolicy(new KafkaTopicMappingPolicyConfiguration(List.of(mappings)));
    }

    /**
     * Id registered for a client name on the current connection; throws if none is held.
     */
    Uuid clientIdOf(String client) {
        return connection.topicIdentityRegistry().findByName(client).orElseThrow().id();
    }

    /**
     * Client names and ids go to the broker as the broker's, and the broker's come back to the
     * client as the client's.
     */
    void assertMapped(int version, ApiMessage request, ApiMessage response) {
        // For example, sent text holding orders and clientId is expected at the broker as
        // prod.orders and BROKER_ID. An answer holding prod.orders and BROKER_ID is expected at
        // the client as orders and clientId. UNMAPPED and its id are not touched.
        assertExchange(version, request, response,
            text -> rename(text, CLIENT, BROKER, clientId, BROKER_ID),
            text -> rename(text, BROKER, CLIENT, BROKER_ID, clientId));
    }

    /**
     * The broker must receive toBroker of the request, and the client must get toClient of the
     * broker's answer, each as read off the wire at the version.
     */
    void assertExchange(int version, ApiMessage request, ApiMessage response, UnaryOperator<String> toBroker, UnaryOperator<String> toClient) {
        // Reading the request back at the version first means the expected text shows only the
        // fields that version carries, the same reading applied to what the broker receives.
        String sent = ExampleGateway.request(request, (short) version).data().toString();
        // The assertion runs inside the broker callback, on the request the policy forwards,
        // before the prepared answer is handed back.
        AbstractResponse received = send(version, request, atBroker -> {
            assertEquals(toBroker.apply(sent), ExampleGateway.request(atBroker.data(), (short) version).data().toString());
            return response;
        });
        // The expected client text is toClient of the broker's answer read at the version; the
        // actual text is the answer the client got, read in the same way.
        assertEquals(toClient.apply(ExampleGateway.response(response, (short) version).data().toString()),
            ExampleGateway.response(received.data(), (short) version).data().toString());
    }

    /**
     * Wraps the request at the version in an execution context on the shared connection and runs
     * the policy's exchange. The callback's message is wrapped as the broker's response at the
     * same version, and the response the client gets is returned.
     */
    AbstractResponse send(int version, ApiMessage request, Function<AbstractRequest, ApiMessage> broker) {
        return new ExampleExecutionContext(connection, ExampleGateway.request(request, (short) version))
            .exchange(policy, received -> ExampleGateway.response(broker.apply(received), (short) version));
    }

    Set<Errors> errorsWithoutBroker(int version, ApiMessage request) {
        // fail has a generic return type, so it fits the callback's ApiMessage result. The key set
        // keeps which error codes the client's answer holds, not how many times each occurs.
        return send(version, request, received -> fail("The broker must not be asked")).errorCounts().keySet();
    }

    static String rename(String text, String from, String to, Uuid fromId, Uuid toId) {
        // Replaces whole names only: the lookarounds refuse a match next to a word character or a
        // dot, so renaming orders leaves prod.orders and ordersX as they are. Pattern.quote makes
        // the dot in prod.orders match only a dot. Ids are then replaced by their string form.
        return text.replaceAll("(?<![\\w.])" + Pattern.quote(from) + "(?![\\w.])", to).replace(fromId.toString(), toId.toString());
    }

    static ProduceRequestData produceRequest(String topic) {
        // One topic with a single partition of empty records; only the topic name varies between
        // callers.
        return new ProduceRequestData().setAcks((short) -1).setTopicData(new ProduceRequestData.TopicProduceDataCollection(List.of(
            new ProduceRequestData.TopicProduceData().setName(topic).setPartitionData(List.of(new ProduceRequestData.PartitionProduceData().setRecords(MemoryRecords.EMPTY)))).iterator()));
    }

    static ProduceResponseData produceResponse(String topic) {
        // An answer naming one topic, with no partition results.
        return new ProduceResponseData().setResponses(new ProduceResponseData.TopicProduceResponseCollection(List.of(
            new ProduceResponseData.TopicProduceResponse().setName(topic)).iterator()));
    }

    static FetchRequestData fetch(Uuid topicId) {
        // Fetch by id with a single default partition, used where the id alone must decide between
        // passing, mapping and refusal.
        return new FetchRequestData().setTopics(List.of(new FetchRequestData.FetchTopic()
            .setTopicId(topicId).setPartitions(List.of(new FetchRequestData.FetchPartition()))));
    }

    static DescribeTopicPartitionsResponseData describeTopicPartitionsResponse() {
        // A single topic with BROKER's name and id, shared by both paging steps of
        // topicAdministration.
        return new DescribeTopicPartitionsResponseData().setTopics(new DescribeTopicPartitionsResponseData.DescribeTopicPartitionsResponseTopicCollection(List.of(
            new DescribeTopicPartitionsResponseData.DescribeTopicPartitionsResponseTopic().setName(BROKER).setTopicId(BROKER_ID)).iterator()));
    }

    static DescribeTransactionsResponseData describeTransactionsResponse() {
        // One transaction state naming BROKER; no field of the request can tell the policy this
        // topic.
        return new DescribeTransactionsResponseData().setTransactionStates(List.of(new DescribeTransactionsResponseData.TransactionState()
            .setTopics(new DescribeTransactionsResponseData.TopicDataCollection(List.of(
                new DescribeTransactionsResponseData.TopicData().setTopic(BROKER)).iterator()))));
    }

    static StopReplicaResponseData stopReplicaResponse() {
        // Shared by the three StopReplica request layouts; its partition error names BROKER.
        return new StopReplicaResponseData().setPartitionErrors(List.of(new StopReplicaResponseData.StopReplicaPartitionError().setTopicName(BROKER)));
    }

    /**
     * The config helpers take resource type and name, so one set serves both the TOPIC and the
     * GROUP cases.
     */
    static DescribeConfigsRequestData.DescribeConfigsResource describeConfigsResource(byte type, String name) {
        return new DescribeConfigsRequestData.DescribeConfigsResource().setResourceType(type).setResourceName(name);
    }

    static DescribeConfigsResponseData.DescribeConfigsResult describeConfigsResult(byte type, String name) {
        return new DescribeConfigsResponseData.DescribeConfigsResult().setResourceType(type).setResourceName(name);
    }

    static AlterConfigsRequestData.AlterConfigsResourceCollection alterConfigsResources(byte type, String name) {
        return new AlterConfigsRequestData.AlterConfigsResourceCollection(List.of(
            new AlterConfigsRequestData.AlterConfigsResource().setResourceType(type).setResourceName(name)).iterator());
    }

    static AlterConfigsResponseData.AlterConfigsResourceResponse alterConfigsResponse(byte type, String name) {
        return new AlterConfigsResponseData.AlterConfigsResourceResponse().setResourceType(type).setResourceName(name);
    }

    static IncrementalAlterConfigsRequestData.AlterConfigsResourceCollection incrementalAlterConfigsResources(byte type, String name) {
        return new IncrementalAlterConfigsRequestData.AlterConfigsResourceCollection(List.of(
            new IncrementalAlterConfigsRequestData.AlterConfigsResource().setResourceType(type).setResourceName(name)).iterator());
    }

    static IncrementalAlterConfigsResponseData.AlterConfigsResourceResponse incrementalAlterConfigsResponse(byte type, String name) {
        return new IncrementalAlterConfigsResponseData.AlterConfigsResourceResponse().setResourceType(type).setResourceName(name);
    }

    /**
     * The pattern type, operation and permission bytes are the same in every ACL helper; only
     * resource type and name vary, so renaming is the only difference between sent and expected
     * text.
     */
    static CreateAclsRequestData.AclCreation aclCreation(byte type, String name) {
        return new CreateAclsRequestData.AclCreation().setResourceType(type).setResourceName(name)
            .setResourcePatternType((byte) 3).setOperation((byte) 2).setPermissionType((byte) 3);
    }

    static DescribeAclsRequestData describeAcls(byte type, String name) {
        return new DescribeAclsRequestData().setResourceTypeFilter(type).setResourceNameFilter(name)
            .setPatternTypeFilter((byte) 3).setOperation((byte) 2).setPermissionType((byte) 3);
    }

    static DescribeAclsResponseData describeAclsResponse(byte type, String name) {
        return new DescribeAclsResponseData().setResources(List.of(new DescribeAclsResponseData.DescribeAclsResource()
            .setResourceType(type).setResourceName(name).setPatternType((byte) 3)));
    }

    static DeleteAclsRequestData deleteAcls(byte type, String name) {
        return new DeleteAclsRequestData().setFilters(List.of(new DeleteAclsRequestData.DeleteAclsFilter()
            .setResourceTypeFilter(type).setResourceNameFilter(name).setPatternTypeFilter((byte) 3).setOperation((byte) 2).setPermissionType((byte) 3)));
    }

    static DeleteAclsResponseData deleteAclsResponse(byte type, String name) {
        // The matching ACL carries the resource name; under TOPIC it must come back under the
        // client name.
        return new DeleteAclsResponseData().setFilterResults(List.of(new DeleteAclsResponseData.DeleteAclsFilterResult()
            .setMatchingAcls(List.of(new DeleteAclsResponseData.DeleteAclsMatchingAcl().setResourceType(type).setResourceName(name)
                .setPatternType((byte) 3).setOperation((byte) 2).setPermissionType((byte) 3)))));
    }
}
