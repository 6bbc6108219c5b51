// Stands in for the gateway's API: only what this project's code uses, written from its callers.
package io.gravitee.el;

public interface TemplateEngine {
    /**
     * Evaluates the {...} expressions in the text at once and returns the result as the given type.
     */
    <T> T evalNow(String expression, Class<T> clazz);
}
