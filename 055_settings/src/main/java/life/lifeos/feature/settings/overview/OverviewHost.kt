package life.lifeos.feature.settings.overview

import life.lifeos.core.featurekit.AppPreferences
import life.lifeos.core.featurekit.FeatureContributions
import life.lifeos.core.navigation.Route
import life.lifeos.core.network.ClientIdentity

/**
 * The host a settings overview renders in: where its rows navigate to, and what the host
 * supplies to the overview.
 */
class OverviewHost(
    /** Opens the screen behind a row. */
    val navigate: (Route) -> Unit,
    /** The app's preferences. */
    val preferences: AppPreferences,
    /** The features this build contributes. */
    val contributions: FeatureContributions,
    /** This app's own client identity. */
    val identity: ClientIdentity,
)
