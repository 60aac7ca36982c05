package life.lifeos.feature.roomlist

import androidx.compose.runtime.Composable
import life.lifeos.core.featurekit.sources.ChatsStrip

/**
 * A top-level val, so every use shares one lambda instance.
 */
private val chatsStripLambda: @Composable () -> Unit = { ChatsStrip() }
