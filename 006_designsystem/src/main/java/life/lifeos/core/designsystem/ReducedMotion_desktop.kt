package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Platform setting for "should the UI animate?", queried through [reduceMotion].
 * Read on every recomposition, unlike rememberReduceMotion, which keeps its first value.
 */
@Composable
fun systemReduceMotion(): Boolean = DesktopAccessibility.animationsOff

/** Reads the desktop animation setting once and keeps it for the composition. */
@Composable
fun rememberReduceMotion(): Boolean = remember { DesktopAccessibility.animationsOff }
