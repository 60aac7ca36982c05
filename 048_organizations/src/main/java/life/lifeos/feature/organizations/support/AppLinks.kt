package life.lifeos.feature.organizations.support

import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.navigation.Navigator

/**
 * The navigator, the current user's id and the intent ledger, bundled for the
 * organization screens.
 */
class AppLinks(
    val navigator: () -> Navigator?,
    val currentUserId: suspend () -> String?,
    val intents: IntentLedger,
)
