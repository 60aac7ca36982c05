/*
 * Logs a warning the first time an artifact and fallback reason pair is reported, tagging it with
 * the client platform and build. A repeat of the same pair is dropped, and forget installs a fresh
 * gate so every pair can log once again.
 */
package life.lifeos.core.artifacts

import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.OnceGate

class FallbackReporter(
    private val logger: Logger,
    private val identity: ClientIdentity,
) {
    /**
     * Volatile so that threads calling report see a gate replaced by forget.
     */
    @Volatile
    private var seen = OnceGate()

    fun forget() {
        seen = OnceGate()
    }

    fun report(
        artifactId: String,
        type: String,
        schemaVersion: Int,
        reason: FallbackReason,
    ) {
        val firstSighting = seen.first("$artifactId:${reason.rawValue}")
        if (!firstSighting) return
        logger.warning(
            "artifact_renderer_fallback",
            mapOf(
                "id" to artifactId,
                "type" to type,
                "schemaVersion" to schemaVersion.toString(),
                "platform" to identity.platform,
                "build" to identity.build,
                "reason" to reason.rawValue,
            ),
        )
    }
}
