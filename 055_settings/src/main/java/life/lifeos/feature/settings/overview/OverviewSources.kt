package life.lifeos.feature.settings.overview

import life.lifeos.core.featurekit.AccountTimeZone
import life.lifeos.core.featurekit.screens.ScreenSnapshots
import life.lifeos.core.network.ApiClient

/**
 * What a settings overview reads from: the API client, the account's time zone, the overview
 * switches and optional screen snapshots.
 */
class OverviewSources(
    /** The API client. */
    val client: ApiClient,
    /** The account's time zone, used for the dates the overview shows. */
    val screenZone: AccountTimeZone,
    /** The overview's switches; defaults when none are supplied. */
    val switches: OverviewSwitches = OverviewSwitches(),
    /** Read-only feature snapshots for summary cards; null means the host has no data. */
    val snapshots: ScreenSnapshots? = null,
)
