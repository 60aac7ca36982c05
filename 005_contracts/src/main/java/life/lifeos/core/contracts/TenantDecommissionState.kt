/*
 * Models a tenant's decommission state the same open way: four singletons keyed by raw text, plus
 * Unknown as a catch-all. The of function never rejects a string, so a value added later still
 * turns into a state and keeps its original text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TenantDecommissionStateSerializer::class)
sealed interface TenantDecommissionState {
    val raw: String

    data object Absent : TenantDecommissionState { override val raw: String = "absent"; override fun toString(): String = "Absent" }
    data object Retiring : TenantDecommissionState { override val raw: String = "retiring"; override fun toString(): String = "Retiring" }
    data object Partial : TenantDecommissionState { override val raw: String = "partial"; override fun toString(): String = "Partial" }
    data object Retired : TenantDecommissionState { override val raw: String = "retired"; override fun toString(): String = "Retired" }
    /**
     * As a data class, Unknown values with equal raw are equal, e.g. of("archived") ==
     * Unknown("archived").
     */
    data class Unknown(override val raw: String) : TenantDecommissionState

    companion object {
		// Values not in the known list are kept as Unknown instead of being rejected.
		fun of(raw: String): TenantDecommissionState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
		/**
		 * Lookup scans this list in order, so each call to of is linear in its length.
		 */
		val known: List<TenantDecommissionState> = listOf(Absent, Retiring, Partial, Retired)
    }
}
