/*
 * Unchecked exception that pairs a message with a Kafka protocol error code, raised when a client
 * topic name is refused.
 */
package com.mineza.policy.kafka.topic_mapping.exception;

import lombok.Getter;

import org.apache.kafka.common.protocol.Errors;

@Getter
public class TopicMappingException extends RuntimeException {

    public Errors error;

    public TopicMappingException(String message, Errors error) {
        super(message);
        this.error = error;
    }
}
