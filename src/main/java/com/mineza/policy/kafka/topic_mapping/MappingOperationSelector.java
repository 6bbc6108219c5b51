/*
 * Maps each Kafka API key to the operation object that rewrites requests and responses of that
 * kind. The table is built once, when the class loads, with Map.ofEntries. That gives an
 * unmodifiable map and fails class initialisation if a key appears twice. Each operation is a
 * single instance shared by every request with its key, across all connections. Keys without an
 * entry resolve to NO_OP_OPERATION, an anonymous MappingOperation that overrides nothing, and
 * callers detect it by identity.
 */
package com.mineza.policy.kafka.topic_mapping;

import com.mineza.policy.kafka.topic_mapping.operation.AddPartitionsToTxnMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.AlterConfigsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.AlterPartitionMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.AlterPartitionReassignmentsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.AlterReplicaLogDirsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.AssignReplicasToDirsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.BeginQuorumEpochMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.ConsumerGroupDescribeMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.ConsumerGroupHeartbeatMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.ControlledShutdownMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.CreateAclsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.CreatePartitionsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.CreateTopicsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.DeleteAclsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.DeleteRecordsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.DeleteShareGroupStateMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.DeleteTopicsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.DescribeAclsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.DescribeConfigsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.DescribeLogDirsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.DescribeProducersMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.DescribeQuorumMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.DescribeTopicPartitionsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.DescribeTransactionsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.ElectLeadersMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.EndQuorumEpochMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.FetchMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.FetchSnapshotMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.IncrementalAlterConfigsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.InitializeShareGroupStateMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.LeaderAndIsrMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.ListOffsetsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.ListPartitionReassignmentsMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.MappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.MetadataMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.OffsetCommitMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.OffsetDeleteMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.OffsetFetchMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.OffsetForLeaderEpochMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.ProduceMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.ReadShareGroupStateMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.ReadShareGroupStateSummaryMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.ShareAcknowledgeMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.ShareFetchMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.ShareGroupHeartbeatMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.StopReplicaMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.TxnOffsetCommitMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.UpdateMetadataMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.VoteMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.WriteShareGroupStateMappingOperation;
import com.mineza.policy.kafka.topic_mapping.operation.WriteTxnMarkersMappingOperation;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;

import java.util.Map;

import org.apache.kafka.common.protocol.ApiKeys;
import org.apache.kafka.common.requests.AbstractRequest;
import org.apache.kafka.common.requests.AbstractResponse;

/**
 * Selects the appropriate {@link MappingOperation} for a given Kafka API key.
 * <p>
 * Contains a static registry of all supported API operations and their corresponding strategies.
 * If an API key does not have a registered strategy, a no-op operation is returned.
 * </p>
 *
 * @see MappingOperation
 * @see ApiKeys
 * @see KafkaExecutionContext
 */
public class MappingOperationSelector {

    /** A default no-op operation for unsupported or non-monitored API keys. */
    protected static final MappingOperation<?, ?> NO_OP_OPERATION = new MappingOperation<AbstractRequest, AbstractResponse>() {
    };

    /** Registry of supported mapping operations, indexed by {@link ApiKeys}. */
    protected static Map<ApiKeys, MappingOperation<?, ?>> STRATEGIES = Map.ofEntries(
            Map.entry(ApiKeys.PRODUCE, new ProduceMappingOperation()),
            Map.entry(ApiKeys.FETCH, new FetchMappingOperation()),
            Map.entry(ApiKeys.LIST_OFFSETS, new ListOffsetsMappingOperation()),
            Map.entry(ApiKeys.METADATA, new MetadataMappingOperation()),
            Map.entry(ApiKeys.LEADER_AND_ISR, new LeaderAndIsrMappingOperation()),
            Map.entry(ApiKeys.STOP_REPLICA, new StopReplicaMappingOperation()),
            Map.entry(ApiKeys.UPDATE_METADATA, new UpdateMetadataMappingOperation()),
            Map.entry(ApiKeys.CONTROLLED_SHUTDOWN, new ControlledShutdownMappingOperation()),
            Map.entry(ApiKeys.OFFSET_COMMIT, new OffsetCommitMappingOperation()),
            Map.entry(ApiKeys.OFFSET_FETCH, new OffsetFetchMappingOperation()),
            Map.entry(ApiKeys.CREATE_TOPICS, new CreateTopicsMappingOperation()),
            Map.entry(ApiKeys.DELETE_TOPICS, new DeleteTopicsMappingOperation()),
            Map.entry(ApiKeys.DELETE_RECORDS, new DeleteRecordsMappingOperation()),
            Map.entry(ApiKeys.OFFSET_FOR_LEADER_EPOCH, new OffsetForLeaderEpochMappingOperation()),
            Map.entry(ApiKeys.ADD_PARTITIONS_TO_TXN, new AddPartitionsToTxnMappingOperation()),
            Map.entry(ApiKeys.WRITE_TXN_MARKERS, new WriteTxnMarkersMappingOperation()),
            Map.entry(ApiKeys.TXN_OFFSET_COMMIT, new TxnOffsetCommitMappingOperation()),
            Map.entry(ApiKeys.DESCRIBE_ACLS, new DescribeAclsMappingOperation()),
            Map.entry(ApiKeys.CREATE_ACLS, new CreateAclsMappingOperation()),
            Map.entry(ApiKeys.DELETE_ACLS, new DeleteAclsMappingOperation()),
            Map.entry(ApiKeys.DESCRIBE_CONFIGS, new DescribeConfigsMappingOperation()),
            Map.entry(ApiKeys.ALTER_CONFIGS, new AlterConfigsMappingOperation()),
            Map.entry(ApiKeys.ALTER_REPLICA_LOG_DIRS, new AlterReplicaLogDirsMappingOperation()),
            Map.entry(ApiKeys.DESCRIBE_LOG_DIRS, new DescribeLogDirsMappingOperation()),
            Map.entry(ApiKeys.CREATE_PARTITIONS, new CreatePartitionsMappingOperation()),
            Map.entry(ApiKeys.ELECT_LEADERS, new ElectLeadersMappingOperation()),
            Map.entry(ApiKeys.INCREMENTAL_ALTER_CONFIGS, new IncrementalAlterConfigsMappingOperation()),
            Map.entry(ApiKeys.ALTER_PARTITION_REASSIGNMENTS, new AlterPartitionReassignmentsMappingOperation()),
            Map.entry(ApiKeys.LIST_PARTITION_REASSIGNMENTS, new ListPartitionReassignmentsMappingOperation()),
            Map.entry(ApiKeys.OFFSET_DELETE, new OffsetDeleteMappingOperation()),
            Map.entry(ApiKeys.VOTE, new VoteMappingOperation()),
            Map.entry(ApiKeys.BEGIN_QUORUM_EPOCH, new BeginQuorumEpochMappingOperation()),
            Map.entry(ApiKeys.END_QUORUM_EPOCH, new EndQuorumEpochMappingOperation()),
            Map.entry(ApiKeys.DESCRIBE_QUORUM, new DescribeQuorumMappingOperation()),
            Map.entry(ApiKeys.ALTER_PARTITION, new AlterPartitionMappingOperation()),
            Map.entry(ApiKeys.FETCH_SNAPSHOT, new FetchSnapshotMappingOperation()),
            Map.entry(ApiKeys.DESCRIBE_PRODUCERS, new DescribeProducersMappingOperation()),
            Map.entry(ApiKeys.DESCRIBE_TRANSACTIONS, new DescribeTransactionsMappingOperation()),
            Map.entry(ApiKeys.CONSUMER_GROUP_HEARTBEAT, new ConsumerGroupHeartbeatMappingOperation()),
            Map.entry(ApiKeys.CONSUMER_GROUP_DESCRIBE, new ConsumerGroupDescribeMappingOperation()),
            Map.entry(ApiKeys.ASSIGN_REPLICAS_TO_DIRS, new AssignReplicasToDirsMappingOperation()),
            Map.entry(ApiKeys.DESCRIBE_TOPIC_PARTITIONS, new DescribeTopicPartitionsMappingOperation()),
            Map.entry(ApiKeys.SHARE_GROUP_HEARTBEAT, new ShareGroupHeartbeatMappingOperation()),
            Map.entry(ApiKeys.SHARE_FETCH, new ShareFetchMappingOperation()),
            Map.entry(ApiKeys.SHARE_ACKNOWLEDGE, new ShareAcknowledgeMappingOperation()),
            Map.entry(ApiKeys.INITIALIZE_SHARE_GROUP_STATE, new InitializeShareGroupStateMappingOperation()),
            Map.entry(ApiKeys.READ_SHARE_GROUP_STATE, new ReadShareGroupStateMappingOperation()),
            Map.entry(ApiKeys.WRITE_SHARE_GROUP_STATE, new WriteShareGroupStateMappingOperation()),
            Map.entry(ApiKeys.DELETE_SHARE_GROUP_STATE, new DeleteShareGroupStateMappingOperation()),
            Map.entry(ApiKeys.READ_SHARE_GROUP_STATE_SUMMARY, new ReadShareGroupStateSummaryMappingOperation())
    );

    /**
     * Selects the appropriate mapping operation for the current Kafka execution context.
     *
     * @param ctx the execution context containing the Kafka API key
     * @return the corresponding {@link MappingOperation}, or {@link #NO_OP_OPERATION} if unsupported
     */
    public static MappingOperation<?, ?> selectMappingOperation(KafkaExecutionContext ctx) {
        // Lookup is a single map get on the request's API key. For example, a PRODUCE request
        // yields the shared ProduceMappingOperation, while API_VERSIONS, which has no entry,
        // yields NO_OP_OPERATION. Returning that exact constant rather than a new no-op object is
        // what lets KafkaTopicMappingPolicy compare with == and skip both request and response
        // mapping. An API key becomes mapped only once its entry is added to STRATEGIES.
        return STRATEGIES.getOrDefault(ctx.apiKey(), NO_OP_OPERATION);
    }
}
