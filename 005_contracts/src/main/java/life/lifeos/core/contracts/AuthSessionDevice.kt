/*
 * Serializable description of the device behind a session, where only platform must be supplied.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault keeps browser, form, model and os in encoded output even when null, instead of
 * dropping them as defaults.
 */
@Serializable
data class AuthSessionDevice(
  @EncodeDefault
  val browser: String? = null,
  @EncodeDefault
  @Serializable(AuthSessionDeviceFormSerializer::class)
  val form: AuthSessionDeviceForm? = null,
  @EncodeDefault
  val model: String? = null,
  @EncodeDefault
  val os: String? = null,
  @Serializable(AuthSessionDevicePlatformSerializer::class)
  val platform: AuthSessionDevicePlatform,
)
