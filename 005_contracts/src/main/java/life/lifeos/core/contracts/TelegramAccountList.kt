/*
 * Serializable payload pairing Telegram account summaries with a required usage state and optional
 * settings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Login alone is always encoded, even as null; other defaulted fields may be omitted, and state,
 * lacking a default, must be present when decoding.
 */
@Serializable
data class TelegramAccountList(
    val accounts: List<TelegramAccountSummary>,
    val callsEnabled: Boolean? = null,
    @EncodeDefault
    val login: TelegramLogin? = null,
    val saved: TelegramSavedTarget? = null,
    @Serializable(with = TelegramAccountListSecretarySerializer::class)
    val secretary: TelegramAccountListSecretary? = null,
    @Serializable(with = ProviderScopeUsageStatusSerializer::class)
    val state: ProviderScopeUsageStatus,
    val videoCallsEnabled: Boolean? = null,
)
