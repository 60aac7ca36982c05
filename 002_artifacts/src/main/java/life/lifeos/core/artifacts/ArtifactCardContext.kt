/*
 * Gives an artifact card its room, message and member data and its services, keeps per-card
 * objects by key, flags a refused template through Compose state, loads structured payloads
 * cache-first, and renders a stub card that reports why.
 */
package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.serialization.DeserializationStrategy
import life.lifeos.core.contracts.RoomArtifact

class ArtifactCardContext(
    val origin: ArtifactViewing,
    members: List<RoomArtifact>?,
    val services: ArtifactServices,
) {
    val members: List<RoomArtifact> = members.orEmpty()
    /**
     * A null list means members aren't known yet, which `members` alone can't tell apart from an
     * empty room, so check this flag.
     */
    val membersResolved: Boolean = members != null

    private val retained = HashMap<String, Any>()
    internal val templateRefused: MutableState<Boolean> = mutableStateOf(false)

    val roomId: String get() = origin.roomId
    val messageId: String? get() = origin.messageId
    val artifact: RoomArtifact get() = origin.artifact

    /**
     * `create` runs only when the key is absent, and the stored value is cast unchecked, so each
     * key must always hold one type.
     */
    fun <Value : Any> retain(key: String, create: () -> Value): Value {
        @Suppress("UNCHECKED_CAST")
        return retained.getOrPut(key, create) as Value
    }

    fun refuseTemplate() {
        templateRefused.value = true
    }

    suspend fun <Payload : Any> payload(
        serializer: DeserializationStrategy<Payload>,
        maxSchemaVersion: Int,
    ): Payload? {
        val schema = StructuredSchema(serializer, maxSchemaVersion)
        // The cache is tried first, and `load` runs only on a miss; any phase other than Ready
        // yields null.
        val phase = services.structured.cached(artifact, schema)
            ?: services.structured.load(roomId, artifact, schema)
        return (phase as? StructuredPhase.Ready<Payload>)?.payload
    }

    @Composable
    fun Fallback(reason: FallbackReason, schemaVersion: Int = 1) {
        val type = ArtifactType.of(artifact)
        // Report the fallback once per distinct artifact type, schema version and reason.
        val report: () -> Unit = remember(this, type, schemaVersion, reason) {
            {
                services.reporter.report(artifact.id, type, schemaVersion, reason)
            }
        }
        SideEffect(report)
        ArtifactStubCard(origin)
    }
}
