package com.mineza.policy.kafka.topic_mapping.operation;

import com.mineza.policy.kafka.topic_mapping.KafkaTopicMapper;
import com.mineza.policy.kafka.topic_mapping.configuration.KafkaTopicMappingPolicyConfiguration.Mapping;
import com.mineza.policy.kafka.topic_mapping.exception.TopicMappingException;

import io.gravitee.gateway.reactive.api.context.kafka.KafkaConnectionContext;
import io.gravitee.gateway.reactive.api.context.kafka.KafkaExecutionContext;
import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentity;
import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentityRegistry;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.protocol.Errors;

@NoArgsConstructor
@Slf4j
public abstract class AbstractMappingOperation {

    /**
     * Compared with a resource's resourceType() so that only topic resources are renamed in config
     * requests and responses.
     */
    protected static final int TOPIC_RESOURCE_TYPE = ConfigResource.Type.TOPIC.id();

    /**
     * Returns true only when the name was replaced; null and empty names are left alone and return
     * false. With mappings [{client "orders", broker "prod.orders"}], "orders" becomes
     * "prod.orders", "prod.orders" throws, and "other" is left unchanged.
     */
    protected boolean applyClientToBrokerNameMapping(
        List<Mapping> mappings,
        KafkaExecutionContext context,
        Supplier<String> clientSideNameSupplier,
        Consumer<String> setter
    ) throws TopicMappingException {
        KafkaTopicMapper topicMapper = getKafkaTopicMapper(context);
        String clientSideName = clientSideNameSupplier.get();
        // Override the client-side name with the broker-side name, using the mappings
        // in the Kafka topic mapper
        if (clientSideName != null && !clientSideName.isEmpty()) {
            String overriddenName = topicMapper.mapClientTopicNameToBrokerTopicName(
                clientSideName,
                name -> {
                    // The first mapping whose client equals the name wins; later duplicates are
                    // ignored.
                    String brokerTopicName = mappings.stream()
                        .filter(mapping -> name.equals(mapping.client()))
                        .findFirst()
                        .map(Mapping::broker)
                        .orElse(null);
                    log.trace("Mapped client-side topic name '{}' to broker-side topic name '{}'", name, brokerTopicName);
                    return brokerTopicName;
                }
            );
            // Validation happens before the setter, so a name that equals some broker name is
            // rejected without being written into the request.
            validateClientTopicName(clientSideName, mappings);
            if (overriddenName == null) {
                log.trace("No mapping found, no need to override client-side topic name '{}'", clientSideName);
                return false;
            }
            log.trace("Override client-side topic name '{}' with broker-side topic name '{}'", clientSideName, overriddenName);
            setter.accept(overriddenName);
            context.request().notifyChange();
            return true;
        }
        return false;
    }

    /**
     * The id is turned into a name through the connection's topic identity registry, and null or
     * unknown ids are left unchanged. The broker id is the registry id of the mapped broker name,
     * so a broker topic with no registered identity gives no override.
     */
    protected void applyClientToBrokerIdMapping(
        List<Mapping> mappings,
        KafkaExecutionContext context,
        Supplier<Uuid> clientSideTopicId,
        Consumer<Uuid> setter
    ) throws TopicMappingException {
        KafkaTopicMapper topicMapper = getKafkaTopicMapper(context);
        TopicIdentityRegistry topicIdentityRegistry = context.connectionContext().topicIdentityRegistry();
        Uuid clientSideId = clientSideTopicId.get();
        if (clientSideId == null) {
            return;
        }
        String clientName = topicIdentityRegistry.findById(clientSideId).map(TopicIdentity::name).orElse(null);
        if (clientName == null) {
            log.debug("Topic id '{}' does not match a client name", clientSideId);
            return;
        }
        // Checks the name behind the id, so an id that belongs to a broker topic is rejected just
        // like its name.
        validateClientTopicName(clientName, mappings);
        // Override the client-side topic id with the broker-side topic id, using the mappings
        // in the Kafka topic mapper
        Uuid brokerSideId = topicMapper.mapClientTopicIdToBrokerTopicId(
            clientSideId,
            () ->
                mappings
                    .stream()
                    .filter(mapping -> clientName.equals(mapping.client()))
                    .findFirst()
                    .flatMap(mapping -> topicIdentityRegistry.findByName(mapping.broker()))
                    .map(TopicIdentity::id)
                    .orElse(null)
        );
        if (brokerSideId == null) {
            log.trace("No mapping found, no need to override client-side topic Id '{}'", clientSideId);
            return;
        }
        log.trace("Override client-side topic id '{}' with broker-side topic id '{}'", clientSideId, brokerSideId);
        setter.accept(brokerSideId);
        context.request().notifyChange();
    }

    /**
     * Reads no mappings. A broker name is reversed only by going from name to registry id, through
     * the mapper's broker-to-client id mapping, and back to a registry name. Any missing step
     * leaves the name as it is and returns false.
     */
    protected boolean applyBrokerToClientNameMapping(
        KafkaExecutionContext context,
        Supplier<String> getter,
        Consumer<String> setter
    ) {
        KafkaTopicMapper topicMapper = getKafkaTopicMapper(context);
        TopicIdentityRegistry topicIdentityRegistry = context.connectionContext().topicIdentityRegistry();
        String brokerSideName = getter.get();
        if (brokerSideName != null && !brokerSideName.isEmpty()) {
            // Override the broker-side name with the client-side name, using the mappings
            // in the Kafka topic mapper
            String overriddenName = topicMapper.mapBrokerTopicNameToClientTopicName(
                brokerSideName,
                name -> {
                    // Find the topic identity by broker-side name
                    TopicIdentity topicIdentity = topicIdentityRegistry.findByName(name).orElse(null);
                    // If the topic identity for broker-side name is found, we try to find the client-side topic id
                    Uuid clientSideTopicId = null;
                    if (topicIdentity != null) {
                        // The empty fallback resolves no new id here, so only the mapper can
                        // provide one.
                        clientSideTopicId = topicMapper.mapBrokerTopicIdToClientTopicId(topicIdentity.id(), () -> null);
                    }
                    // If the client-side topic id is null, we cannot find the client-side topic name
                    if (clientSideTopicId == null) {
                        log.trace(
                            "Mapping from broker-side topic name to client-side topic name is not supported in this operation"
                        );
                        return null;
                    }
                    // If the client-side topic id is found, we return the client-side topic name if exists
                    return topicIdentityRegistry.findById(clientSideTopicId).map(TopicIdentity::name).orElse(null);
                }
            );
            if (overriddenName == null) {
                log.trace("No mapping found, no need to override broker-side topic name'{}'", brokerSideName);
                return false;
            }
            log.trace("Override broker-side topic name '{}' with client-side topic name '{}'", brokerSideName, overriddenName);
            setter.accept(overriddenName);
            context.response().notifyChange();
            return true;
        }
        return false;
    }

    /**
     * Without a name supplier, the broker name is looked up from the broker id, and that lookup
     * repeats each time the supplier is read. A broker topic whose name cannot be found keeps its
     * id.
     */
    protected void applyBrokerToClientIdMapping(
        KafkaExecutionContext context,
        Supplier<String> brokerSideTopicNameSupplier,
        Supplier<Uuid> brokerSideTopicIdSupplier,
        Consumer<Uuid> setter
    ) {
        KafkaTopicMapper topicMapper = getKafkaTopicMapper(context);
        TopicIdentityRegistry topicIdentityRegistry = context.connectionContext().topicIdentityRegistry();
        // If the broker-side topic name supplier is not provided, resolve the name from the broker-side topic id
        Supplier<String> nameSupplier = brokerSideTopicNameSupplier != null
            ? brokerSideTopicNameSupplier
            : () -> topicIdentityRegistry.findById(brokerSideTopicIdSupplier.get()).map(TopicIdentity::name).orElse(null);
        // If the broker-side topic name is null, we cannot find the client-side topic id
        if (nameSupplier.get() == null) {
            log.trace(
                "No mapping found, no need to override broker-side topic id'{}. Assuming the topic id is already a client topic id'",
                brokerSideTopicIdSupplier.get()
            );
            return;
        }

        // Override the broker-side topic id with the client-side topic id, using the mappings
        // in the Kafka topic mapper
        Uuid clientSideTopicId = topicMapper.mapBrokerTopicIdToClientTopicId(
            brokerSideTopicIdSupplier.get(),
            () -> {
                String brokerSideName = nameSupplier.get();
                String clientTopicName = null;
                if (brokerSideName != null) {
                    // Passes no fallback, so the client name comes only from the mapper.
                    clientTopicName = topicMapper.mapBrokerTopicNameToClientTopicName(nameSupplier.get(), name -> null);
                }
                // If the client-side topic name is null, we cannot find the client-side topic id
                if (clientTopicName == null) {
                    log.trace(
                        "Mapping from broker-side topic Id to client-side topic Id is not supported in this operation"
                    );
                    return null;
                }
                // If the client-side topic name is found, we return the topic identity for the client-side topic name if exists
                return topicIdentityRegistry.findByName(clientTopicName).map(TopicIdentity::id).orElse(null);
            }
        );
        if (clientSideTopicId == null) {
            log.trace("No mapping found, no need to override broker-side topic id '{}'", brokerSideTopicIdSupplier.get());
            return;
        }
        log.trace("Override broker-side topic id '{}' with client-side topic id '{}'", brokerSideTopicIdSupplier.get(), clientSideTopicId);
        setter.accept(clientSideTopicId);
        context.response().notifyChange();
    }

    /**
     * One mapper per connection, created on first use and stored as the "kafka-topic-mapper"
     * internal attribute, so every operation on that connection shares it.
     */
    protected KafkaTopicMapper getKafkaTopicMapper(KafkaExecutionContext context) {
        // Get the Kafka topic mapper from the context (or create it if doesn't exist yet)
        KafkaConnectionContext connectionContext = context.connectionContext();
        KafkaTopicMapper topicMapper = connectionContext.getInternalAttribute("kafka-topic-mapper");
        if (topicMapper == null) {
            topicMapper = new KafkaTopicMapper();
            connectionContext.setInternalAttribute("kafka-topic-mapper", topicMapper);
        }
        return topicMapper;
    }

    /**
     * Expects a non-null name. Throws when the name equals any mapping's broker name, and the
     * message points to the first such mapping's client name.
     */
    protected void validateClientTopicName(String clientTopicName, List<Mapping> mappings) throws TopicMappingException {
        // The client cannot use an existing broker topic name
        mappings
            .stream()
            .filter(mapping -> clientTopicName.equals(mapping.broker()))
            .findFirst()
            .ifPresent(mapping -> {
                throw new TopicMappingException(
                    "Unauthorized topic. The topic [" + clientTopicName + "] is a broker topic. The client must use the mapped client topic instead [" + mapping.client() + "]",
                    Errors.INVALID_TOPIC_EXCEPTION
                );
            });
    }
}
