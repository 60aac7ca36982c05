/*
 * Models a provider spending budget for one tenant scope as a kotlinx.serialization data class,
 * with its limits, spend, expiry and low-balance flags, revisions and state. Each JSON key equals
 * its property name, and @EncodeDefault makes fields that still hold their defaults, including
 * nulls, "USD" and the minimum of 1, appear in the output.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if any property without a default is absent, such as revision, scopeId or
 * tenantId. The minimum and maximum limits are whole Long cents, while desired, observed and spent
 * are nullable Doubles and can hold fractional cents.
 */
@Serializable
data class ProviderBudget (
  @SerialName("availability")
  val availability: ProviderBudgetAvailability,
  @SerialName("currency")
  @EncodeDefault
  val currency: String = "USD",
  @SerialName("desiredLimitCents")
  @EncodeDefault
  val desiredLimitCents: Double? = null,
  @SerialName("errorCode")
  @EncodeDefault
  val errorCode: String? = null,
  @SerialName("expiresAt")
  @EncodeDefault
  val expiresAt: String? = null,
  @SerialName("expiresSoon")
  val expiresSoon: Boolean,
  @SerialName("lowBalance")
  val lowBalance: Boolean,
  @SerialName("maximumLimitCents")
  val maximumLimitCents: Long,
  @SerialName("minimumLimitCents")
  @EncodeDefault
  val minimumLimitCents: Long = 1L,
  @SerialName("observedAt")
  @EncodeDefault
  val observedAt: String? = null,
  @SerialName("observedLimitCents")
  @EncodeDefault
  val observedLimitCents: Double? = null,
  @SerialName("observedRevision")
  @EncodeDefault
  val observedRevision: String? = null,
  @SerialName("revision")
  val revision: String,
  @SerialName("roomId")
  @EncodeDefault
  val roomId: String? = null,
  @SerialName("scopeId")
  val scopeId: String,
  @SerialName("scopeKind")
  val scopeKind: ProviderBudgetScopeKind,
  @SerialName("spentCents")
  @EncodeDefault
  val spentCents: Double? = null,
  @SerialName("state")
  val state: ProviderBudgetState,
  @SerialName("tenantId")
  val tenantId: String
)
