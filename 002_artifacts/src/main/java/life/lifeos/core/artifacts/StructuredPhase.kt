/*
 * Describes what a structured artifact view can be in: still loading, decoded, fallen back with a
 * reason and version, or failed.
 */
package life.lifeos.core.artifacts

sealed interface StructuredPhase<out Payload> {
    data object Loading : StructuredPhase<Nothing>
    data class Ready<out Payload>(val payload: Payload) : StructuredPhase<Payload>
    data class Fallback(val reason: FallbackReason, val schemaVersion: Int) : StructuredPhase<Nothing>
    data object Failed : StructuredPhase<Nothing>
}
