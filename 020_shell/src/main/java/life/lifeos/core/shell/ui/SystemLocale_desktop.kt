package life.lifeos.core.shell.ui

import androidx.compose.runtime.Composable

/**
 * Desktop observes no locale change from Compose, so the key is constant here.
 */
@Composable
internal fun systemLocaleKey(): Any? = null
