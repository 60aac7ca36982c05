/*
 * Supplies a default KitLog for composition, writing under the designsystem component to standard
 * error unless a provider supplies another.
 */
@file:JvmName("KitLogKt")

package life.lifeos.core.designsystem

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.StandardErrorLogSink

/**
 * Static local: replacing the provided KitLog recomposes the whole subtree below the provider
 * instead of tracking individual reads.
 */
val LocalKitLog: ProvidableCompositionLocal<KitLog> = staticCompositionLocalOf {
    KitLog(Logger(KIT_COMPONENT, StandardErrorLogSink()))
}

private const val KIT_COMPONENT = "designsystem"
