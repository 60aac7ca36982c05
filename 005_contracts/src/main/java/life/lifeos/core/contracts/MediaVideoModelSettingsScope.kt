package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Scope of a video model settings record, serialized by its [raw] value (`global` / `tenant`).
 * Values that are not recognised are kept as [Unknown].
 */
@Serializable(with = MediaVideoModelSettingsScopeSerializer::class)
sealed interface MediaVideoModelSettingsScope {
    val raw: String

    data object Global : MediaVideoModelSettingsScope {
        override val raw = "global"
    }

    data object Tenant : MediaVideoModelSettingsScope {
        override val raw = "tenant"
    }

    /**
     * Built directly with "global", this is not equal to Global; use of to get the known object.
     */
    data class Unknown(override val raw: String) : MediaVideoModelSettingsScope

    companion object {
        val known: List<MediaVideoModelSettingsScope> = listOf(Global, Tenant)

        /**
         * Exact, case-sensitive match: "Tenant" yields Unknown("Tenant"), not Tenant.
         */
        fun of(raw: String): MediaVideoModelSettingsScope = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
