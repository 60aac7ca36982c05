/*
 * Serializable payload pairing group bindings with an optional bot and a usage state.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault keeps a null bot in the encoded output; state uses its own serializer.
 */
@Serializable
public data class TelegramGroupBindingList(
    val bindings: List<TelegramGroupBinding>,
    @EncodeDefault val bot: TelegramGroupBindingListBot? = null,
    @Serializable(ProviderScopeUsageStatusSerializer::class)
    val state: ProviderScopeUsageStatus,
)
