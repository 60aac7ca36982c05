package life.lifeos.core.featurekit.telegram

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/** Collects whether calls are offered, starting from the current value. */
@Composable
fun TelegramCalls.collectOffered(): State<Boolean> = offeredChanges.collectAsStateWithLifecycle(offered)

/**
 * Starts from the current available value, so the first composition shows it before any change
 * arrives.
 */
@Composable
fun TelegramCalls.collectAvailable(): State<Boolean> =
    availableChanges.collectAsStateWithLifecycle(available)

/** Whether video calls are offered. */
@Composable
fun TelegramCalls.collectVideoOffered(): State<Boolean> =
    videoOfferedChanges.collectAsStateWithLifecycle(videoOffered)
