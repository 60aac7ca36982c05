/*
 * Links ProviderKeyAnomalyState to OpenEnumSerializer, decoding through of and encoding its raw
 * string.
 */
package life.lifeos.core.contracts

object ProviderKeyAnomalyStateSerializer : OpenEnumSerializer<ProviderKeyAnomalyState>(
    "ProviderKeyAnomalyState", ProviderKeyAnomalyState::of, { it.raw },
)
