package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable

import life.lifeos.core.artifacts.LocalUiCanDial

/** On desktop, dialing is offered only when [LocalUiCanDial] allows it. */
@Composable
internal fun rememberSiteLeadDialer(): Boolean = (LocalUiCanDial.current ?: false)
