@file:JvmName("ArtifactSpanKt")

package life.lifeos.core.artifacts

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The ambient span domain, defaulting to [ArtifactSpan.Card]. A static composition local: span is set once per context
 * and its read subtree recomposes in full on change.
 */
val LocalArtifactSpan: ProvidableCompositionLocal<ArtifactSpan> = staticCompositionLocalOf { ArtifactSpan.Card }
