package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import life.lifeos.core.strings.StringKey

/** Resolves [key] through the current [LocalLocalizer]. */
@Composable
@ReadOnlyComposable
fun text(key: StringKey, arguments: Map<String, Any> = emptyMap()): String =
    LocalLocalizer.current.text(key, arguments)

/** The same lookup written on the key: `key.text()`. */
@Composable
@ReadOnlyComposable
@JvmName("keyText")
fun StringKey.text(arguments: Map<String, Any> = emptyMap()): String = text(this, arguments)
