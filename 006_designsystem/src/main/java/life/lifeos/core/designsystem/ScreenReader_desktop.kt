/*
 * Reads the desktop screen reader flag once and keeps it across recompositions.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberScreenReaderOn(): Boolean = remember { DesktopAccessibility.screenReaderOn }
