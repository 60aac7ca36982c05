/*
 * Models teardown step names as an open set: six fixed objects plus a catch-all that keeps any
 * other name string. Decoding goes through `of`, which matches the raw text, and encoding writes
 * `raw` back out.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** A teardown step name. The known steps, in order, are
 * `admission_closed` → `connectors_revoked` → `work_cancelled` →
 * `credentials_revoked` → `files_removed` → `runtime_removed`.
 *
 * [Unknown] keeps any other step name decodable rather than throwing. */
@Serializable(with = TenantDecommissionStepSerializer::class)
sealed interface TenantDecommissionStep {
    /**
     * This is the exact wire text; `of` matches on it case-sensitively.
     */
    val raw: String

    data object AdmissionClosed : TenantDecommissionStep { override val raw = "admission_closed" }
    data object ConnectorsRevoked : TenantDecommissionStep { override val raw = "connectors_revoked" }
    data object WorkCancelled : TenantDecommissionStep { override val raw = "work_cancelled" }
    data object CredentialsRevoked : TenantDecommissionStep { override val raw = "credentials_revoked" }
    data object FilesRemoved : TenantDecommissionStep { override val raw = "files_removed" }
    data object RuntimeRemoved : TenantDecommissionStep { override val raw = "runtime_removed" }

    /**
     * Being a data class, two `Unknown` values with the same text compare equal, so `of("x") ==
     * Unknown("x")`.
     */
    data class Unknown(override val raw: String) : TenantDecommissionStep

    companion object {
        val known: List<TenantDecommissionStep> = listOf(
            AdmissionClosed, ConnectorsRevoked, WorkCancelled, CredentialsRevoked,
            FilesRemoved, RuntimeRemoved,
        )

        /**
         * Example: `of("files_removed")` gives `FilesRemoved`, but `of("Files_Removed")` gives
         * `Unknown("Files_Removed")`.
         */
        fun of(raw: String): TenantDecommissionStep =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
