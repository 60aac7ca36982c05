package life.lifeos.feature.connectorartifact

import life.lifeos.core.strings.StringKey

/**
 * One status message as data: a catalogue [key], the placeholder [arguments] it
 * formats with, and an optional [scope] key.
 */
data class ConnectorStatus(
    val key: StringKey,
    val arguments: Map<String, Any> = emptyMap(),
    val scope: StringKey? = null,
)
