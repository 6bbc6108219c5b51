package com.mineza.policy.kafka.topic_mapping;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.kafka.common.Uuid;

/**
 * A helper class to deal with topic mapping.
 * It registers every mapping performed on TopicId and topic names mapped on API level.
 */
public class KafkaTopicMapper {
    /**
     * The total mapping between broker to client side {@link Uuid}
     */
    private final ConcurrentMap<Uuid, Uuid> brokerToClientTopicIdMapping = new ConcurrentHashMap<>();
    /**
     * The total mapping between client to broker side {@link Uuid}
     */
    private final ConcurrentMap<Uuid, Uuid> clientToBrokerTopicIdMapping = new ConcurrentHashMap<>();
    /**
     * The total mapping between client to broker side Topic names
     */
    private final ConcurrentMap<String, String> clientToBrokerNameMapping = new ConcurrentHashMap<>();
    /**
     * The total mapping between broker to client side Topic names.
     * It's the same data structure than {@link #clientToBrokerNameMapping} above, but reserve to perform reverse mapping.
     */
    private final ConcurrentMap<String, String> brokerToClientNameMapping = new ConcurrentHashMap<>();

    /**
     * Clients requests may carry topic ids instead of names.
     * Responses conversely awaits such topic ids instead of names.
     * So we must map the broker-side topic uuid into a generated client-side topic uuid.
     *
     * @param brokerTopicId the broker-side uuid
     * @param clientIdSupplier a supplier that eventually generate a new uuid if it has not been already mapped
     * @return the client side mapped uuid.
     */
    public Uuid mapBrokerTopicIdToClientTopicId(Uuid brokerTopicId, Supplier<Uuid> clientIdSupplier) {
        // ConcurrentHashMap.computeIfAbsent is atomic per key, so under concurrent calls the
        // supplier runs at most once for a given broker id. Every caller then gets the same client
        // id. A null from the supplier records nothing, returns null, and the supplier is asked
        // again on the next call. Only the broker-to-client map is filled here.
        return brokerToClientTopicIdMapping.computeIfAbsent(brokerTopicId, k -> clientIdSupplier.get());
    }

    /**
     * Clients requests may carry topic ids instead of names.
     * Responses conversely awaits such topic ids instead of names.
     * So we must map the client-side topic uuid into a corresponding broker-side topic uuid.
     * If the mapping is performed, it must also add a previous mapping the way around,
     * as responses awaits a client-side uuid key.
     *
     * @param clientTopicId the client-side uuid
     * @param brokerTopicIdSupplier a supplier of the related broker-side uuid computed from mapping with the provided clientTopicId
     * @return the broker-side uuid
     */
    public Uuid mapClientTopicIdToBrokerTopicId(Uuid clientTopicId, Supplier<Uuid> brokerTopicIdSupplier) {
        // A null from the supplier leaves no entry, so the next call for this client id invokes
        // the supplier again.
        var brokerTopicId = clientToBrokerTopicIdMapping.computeIfAbsent(clientTopicId, k -> brokerTopicIdSupplier.get());

        // ConcurrentHashMap rejects null keys, so the reverse entry is only written when a broker
        // id was actually resolved. Writing it again on every call is harmless because the value
        // is the same.
        if (brokerTopicId != null) {
            // we store the reverse mapping as well, so we can process responses
            brokerToClientTopicIdMapping.put(brokerTopicId, clientTopicId);
        }

        // Returns null when the supplier could not resolve a broker id.
        return brokerTopicId;
    }


    /**
     * Clients may identify requested topics by their name.
     * So we must map the client-side topic name into a corresponding broker-side topic name.
     * If the mapping is performed, it must also add a previous mapping the way around,
     * as responses awaits a client-side name key.
     *
     * @param clientSideName the client-side name
     * @param mapping a function that eventually perform a new mapping if it has not been already performed.
     *                To avoid multiple computing on a single operation, this function is invoked only if an existing mapping is not found.
     *                The result should then be a mapped name if the input is monitored,
     *                or null if it is not.
     * @return the broker-side topic name, or null if not monitored.
     */
    public String mapClientTopicNameToBrokerTopicName(String clientSideName, Function<String, String> mapping) {
        // The get and the puts below are separate steps. Two threads missing on the same name can
        // both invoke the mapping, and the last put wins. ConcurrentHashMap.get throws on a null
        // key, so the name must not be null.
        var value = clientToBrokerNameMapping.get(clientSideName);

        // if no mapping was already computed
        if (value == null) {
            // Null results are never cached, so an unmonitored name invokes the mapping on every
            // call.
            var brokerSideName = mapping.apply(clientSideName);
            // we only accept to track name if mapping system determines it's monitored:
            if (brokerSideName != null) {
                // we store the reverse mapping as well, so we can process responses
                clientToBrokerNameMapping.put(clientSideName, brokerSideName);
                // Both directions are written together, so a later broker-to-client lookup hits
                // without invoking its own mapping. Example: "orders" mapped to "prod.orders"
                // stores "orders"→"prod.orders" and "prod.orders"→"orders".
                brokerToClientNameMapping.put(brokerSideName, clientSideName);
                // Returns here because value is still null on this path.
                return brokerSideName;
            }
        }
        // existing mapping, or null if not monitored
        return value;
    }

    /**
     * Clients may identify requested topics by their name.
     * So we must map the broker-side topic name into a corresponding client-side topic name.
     * If the mapping is performed, it must also add a previous mapping the way around,
     * as requests awaits a broker-side name key.
     *
     * @param brokerSideName the broker-side name
     * @param mapping a function that eventually perform a new mapping if it has not been already performed.
     *                To avoid multiple computing on a single operation, this function is invoked only if an existing mapping is not found.
     *                The result should then be a mapped name if the input is monitored,
     *                or null if it is not.
     * @return the client-side topic name, or null if not monitored.
     */
    public String mapBrokerTopicNameToClientTopicName(String brokerSideName, Function<String, String> mapping) {
        // Mirror of the client-to-broker lookup. The same non-atomic get-then-put and the same
        // null-key rule apply.
        var value = brokerToClientNameMapping.get(brokerSideName);

        // if no mapping was already computed
        if (value == null) {
            // Invoked only on a miss. A null result is not stored, so it is asked again next time.
            var clientSideName = mapping.apply(brokerSideName);
            // we only accept to track name if mapping system determines it's monitored:
            if (clientSideName != null) {
                // we store the reverse mapping as well, so we can process requests
                clientToBrokerNameMapping.put(clientSideName, brokerSideName);
                // Keeps both maps in step, so requests naming the client-side topic resolve
                // without recomputing.
                brokerToClientNameMapping.put(brokerSideName, clientSideName);
                // Returns here because value is still null on this path.
                return clientSideName;
            }
        }
        // existing mapping, or null if not monitored
        return value;
    }

    @Override
    public String toString() {
        // Dumps all four maps. The trailing ",\n" before the closing brace is part of the output
        // format.
        return "KafkaTopicMapper{\n" +
                "    brokerToClientTopicIdMapping=" + brokerToClientTopicIdMapping + ",\n" +
                "    clientToBrokerTopicIdMapping=" + clientToBrokerTopicIdMapping + ",\n" +
                "    clientToBrokerNameMapping=" + clientToBrokerNameMapping + ",\n" +
                "    brokerToClientNameMapping=" + brokerToClientNameMapping + ",\n" +
                "}";
    }
}
