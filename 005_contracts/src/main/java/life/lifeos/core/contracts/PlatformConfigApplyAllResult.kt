/*
 * Serializable result that holds the applied config revision and a Double count of reset
 * overrides.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable data class PlatformConfigApplyAllResult(val config: PlatformConfigRevisionView, val resetOverrideCount: Double)
