/*
 * Holds two optional Telegram flags, serialized by kotlinx.serialization under their property
 * names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both default to null, so missing JSON keys decode as null, not false.
 */
@Serializable
data class TelegramSettings(
  @SerialName("agentAccessEnabled")
  val agentAccessEnabled: Boolean? = null,
  @SerialName("push")
  val push: Boolean? = null
)
