// Stands in for the gateway: what it keeps for one client connection.
package com.mineza.policy.kafka.topic_mapping.example;

import io.gravitee.el.TemplateEngine;
import io.gravitee.gateway.reactive.api.context.kafka.KafkaConnectionContext;
import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentity;
import io.gravitee.gateway.reactive.api.context.kafka.topicidentity.TopicIdentityRegistry;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.kafka.common.Uuid;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.ParserContext;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;

/**
 * Keeps this connection's topic identities in two maps, one by name and one by id, which only put
 * fills; it also holds an attribute map and a template engine.
 */
public class ExampleConnectionContext implements KafkaConnectionContext {
    private static final ExpressionParser PARSER = new SpelExpressionParser();
    private static final ParserContext TEMPLATE = new TemplateParserContext("{", "}");

    private final Map<String, TopicIdentity> identitiesByName = new ConcurrentHashMap<>();
    private final Map<Uuid, TopicIdentity> identitiesById = new ConcurrentHashMap<>();
    private final Map<String, Object> internalAttributes = new ConcurrentHashMap<>();

    private final TopicIdentityRegistry topicIdentityRegistry = new TopicIdentityRegistry() {
        @Override
        public Optional<TopicIdentity> findByName(String name) {
            return Optional.ofNullable(identitiesByName.get(name));
        }

        @Override
        public Optional<TopicIdentity> findById(Uuid id) {
            return Optional.ofNullable(identitiesById.get(id));
        }

        @Override
        public void put(TopicIdentity topicIdentity) {
            identitiesByName.put(topicIdentity.name(), topicIdentity);
            identitiesById.put(topicIdentity.id(), topicIdentity);
        }
    };

    /**
     * Hands the {...} expressions of a text to Spring's expression language; the text around them
     * is kept, so a plain name comes back unchanged.
     */
    private final TemplateEngine templateEngine = new TemplateEngine() {
        @Override
        public <T> T evalNow(String expression, Class<T> clazz) {
            // Evaluates with no variables and no root object, so only expressions that need
            // neither work here.
            return PARSER.parseExpression(expression, TEMPLATE).getValue(clazz);
        }
    };

    @Override
    public TopicIdentityRegistry topicIdentityRegistry() {
        return topicIdentityRegistry;
    }

    @Override
    public TemplateEngine getTemplateEngine() {
        return templateEngine;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getInternalAttribute(String name) {
        return (T) internalAttributes.get(name);
    }

    @Override
    public void setInternalAttribute(String name, Object value) {
        internalAttributes.put(name, value);
    }
}
