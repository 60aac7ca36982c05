/*
 * Represents repository permission evidence as an open set: three fixed values, each keyed by its
 * raw string, plus a wrapper that keeps any other string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryPermissionEvidenceSerializer::class)
sealed interface RepositoryPermissionEvidence {
    val raw: String

    data object Allowed : RepositoryPermissionEvidence { override val raw = "allowed" }
    data object Denied : RepositoryPermissionEvidence { override val raw = "denied" }
    data object UnknownValue : RepositoryPermissionEvidence { override val raw = "unknown" }
    /** Forward-compat: a raw value outside the known vocabulary. Round-trips losslessly. */
    data class Unknown(override val raw: String) : RepositoryPermissionEvidence

    companion object {
        val known: List<RepositoryPermissionEvidence> = listOf(
            Allowed, Denied, UnknownValue,
        )
        /**
         * Matching is exact and case-sensitive: "unknown" yields UnknownValue, while "Allowed" or
         * "granted" yields Unknown holding that string unchanged.
         */
        fun of(raw: String): RepositoryPermissionEvidence =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
