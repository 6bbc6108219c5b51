// Stands in for the gateway's API: only what this project's code uses, written from its callers.
package io.gravitee.policy.api;

/**
 * Marks the configuration a policy is built with.
 */
public interface PolicyConfiguration {}
