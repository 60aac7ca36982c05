package life.lifeos.core.featurekit.composer

import androidx.compose.ui.input.key.KeyEvent

/** On desktop, key events never come from a soft keyboard. */
internal fun KeyEvent.isFromSoftKeyboard(): Boolean = false
