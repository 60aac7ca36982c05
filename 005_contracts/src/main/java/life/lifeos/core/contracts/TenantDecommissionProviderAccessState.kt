/*
 * Models a tenant's provider-access state as an open set: four fixed singletons, each holding its
 * wire text in raw, plus Unknown for any other string. The companion's of matches text against
 * known. The serializer in the next file uses of and raw as its two conversions.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TenantDecommissionProviderAccessStateSerializer::class)
public sealed interface TenantDecommissionProviderAccessState {
    public val raw: String

    /**
     * The text "unknown" resolves to this singleton, not to the Unknown class, so of("unknown")
     * returns UnknownValue.
     */
    public data object UnknownValue : TenantDecommissionProviderAccessState { override val raw: String = "unknown"; override fun toString(): String = "UnknownValue" }
    public data object Unconfirmed : TenantDecommissionProviderAccessState { override val raw: String = "unconfirmed"; override fun toString(): String = "Unconfirmed" }
    public data object Pending : TenantDecommissionProviderAccessState { override val raw: String = "pending"; override fun toString(): String = "Pending" }
    public data object Revoked : TenantDecommissionProviderAccessState { override val raw: String = "revoked"; override fun toString(): String = "Revoked" }
    public data class Unknown(override val raw: String) : TenantDecommissionProviderAccessState

    public companion object {
		// Values not in the known list are kept as Unknown instead of being rejected.
		public fun of(raw: String): TenantDecommissionProviderAccessState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
		/**
		 * Order only matters if two entries share a raw, since firstOrNull takes the earlier one.
		 */
		public val known: List<TenantDecommissionProviderAccessState> = listOf(Pending, Revoked, Unconfirmed, UnknownValue)
    }
}
