/*
 * Billing snapshot for a runtime scope; all fields but status have defaults, and @EncodeDefault
 * still writes those defaults when encoding.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeScopeBilling(
    @SerialName("balanceCents") @EncodeDefault val balanceCents: Double? = null,
    @SerialName("currency") @EncodeDefault val currency: String = "USD",
    @SerialName("period") @EncodeDefault val period: String = "allTime",
    @SerialName("spentCents") @EncodeDefault val spentCents: Double? = null,
    @SerialName("status") val status: RuntimeScopeBillingStatus,
    @SerialName("tariff") @EncodeDefault val tariff: String? = null,
    @SerialName("walletInitialized") @EncodeDefault val walletInitialized: Boolean? = null,
)
