/*
 * States an artifact operation can report: still running, finished or refused with a message key,
 * or failed carrying its API error.
 */
package life.lifeos.core.artifacts

import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKey

public sealed interface ArtifactNotice {
    public data object InFlight : ArtifactNotice
    public data class Done(public val key: StringKey) : ArtifactNotice
    public data class Refused(public val key: StringKey) : ArtifactNotice
    public data class Failed(public val error: ApiError) : ArtifactNotice
}
