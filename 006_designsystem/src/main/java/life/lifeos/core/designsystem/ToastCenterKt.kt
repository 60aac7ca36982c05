@file:JvmName("ToastCenterKt")

package life.lifeos.core.designsystem

import androidx.compose.runtime.staticCompositionLocalOf

/** null outside a provider. */
val LocalToastCenter = staticCompositionLocalOf<ToastCenter?> { null }
