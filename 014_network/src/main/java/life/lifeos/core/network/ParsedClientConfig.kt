/*
 * Carries a ClientConfig together with a set of strings named ignored; both are fixed at
 * construction.
 */
package life.lifeos.core.network

/**
 * As a plain class, not a data class, two instances are equal only if they are the same object.
 */
class ParsedClientConfig(val config: ClientConfig, val ignored: Set<String>)
