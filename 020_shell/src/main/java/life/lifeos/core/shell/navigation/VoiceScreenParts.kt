package life.lifeos.core.shell.navigation

import life.lifeos.core.featurekit.sources.ChatSourceSelection
import life.lifeos.core.navigation.DeepLinkRouter

/**
 * What every screen operation closes over.
 */
class VoiceScreenParts(
    val navigator: AppNavigator,
    val router: DeepLinkRouter,
    val selection: ChatSourceSelection,
)
