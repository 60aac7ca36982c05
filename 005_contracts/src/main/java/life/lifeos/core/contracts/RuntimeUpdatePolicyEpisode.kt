/*
 * Holds one runtime update policy episode as a kotlinx.serialization record, with each property
 * bound to a same-named key and the purpose field handled by its own custom serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only progress may be missing when decoding, since it defaults to null; timestamps and revisions
 * are kept as plain strings and are not parsed or checked here.
 */
@Serializable
data class RuntimeUpdatePolicyEpisode(
    @SerialName("deadlineAt") val deadlineAt: String,
    @SerialName("episodeId") val episodeId: String,
    @SerialName("globalRevision") val globalRevision: String,
    @SerialName("overrideRevision") val overrideRevision: String,
    @SerialName("phase") val phase: String,
    @SerialName("policy") val policy: RuntimeUpdatePolicy,
    @SerialName("progress") val progress: List<RuntimeUpdatePolicyEpisodeProgressItem>? = null,
    @SerialName("purpose") @Serializable(with = RuntimeUpdatePolicyEpisodePurposeSerializer::class) val purpose: RuntimeUpdatePolicyEpisodePurpose,
    @SerialName("waitStartedAt") val waitStartedAt: String,
) {
}
