package life.lifeos.feature.callscreen

import androidx.compose.runtime.Composable

import life.lifeos.core.featurekit.AppServices

// On desktop these services do nothing.

@Composable
internal fun OngoingCallService(services: AppServices) = Unit

@Composable
internal fun GroupCallService(services: AppServices) = Unit

@Composable
internal fun TelegramCallService(services: AppServices) = Unit

@Composable
internal fun VoiceModeService(services: AppServices) = Unit

/**
 * The enabled flag is ignored, so nothing here keeps the display awake.
 */
@Composable
internal fun KeepScreenOn(enabled: Boolean) = Unit
