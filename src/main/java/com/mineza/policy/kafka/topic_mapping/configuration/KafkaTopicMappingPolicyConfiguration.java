/*
 * Holds the policy's list of client-to-broker topic name pairs; the no-argument Mapping
 * constructor leaves both names null.
 */
package com.mineza.policy.kafka.topic_mapping.configuration;

import io.gravitee.policy.api.PolicyConfiguration;

import java.util.List;

public record KafkaTopicMappingPolicyConfiguration(List<Mapping> mappings) implements PolicyConfiguration {
    public record Mapping(String client, String broker) {
        public Mapping() {
            this(null, null);
        }
    }
}
