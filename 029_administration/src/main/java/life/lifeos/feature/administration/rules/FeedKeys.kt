package life.lifeos.feature.administration.rules

import life.lifeos.core.contracts.ManagedTenant
import life.lifeos.core.contracts.MediaProviderIncident
import life.lifeos.core.contracts.StalledMediaJob

/**
 * The sync keys for the operator feeds: the key is the row's own identity,
 * stable across refetches, where the feed's position is not.
 */
object FeedKeys {
    val tenant: (ManagedTenant) -> String = { it.id }

    val stalledJob: (StalledMediaJob) -> String = { it.id }

    /**
     * The turn id and time together form the key, so two incidents of one turn at the same time
     * share one key.
     */
    val incident: (MediaProviderIncident) -> String = { "${it.turnId}:${it.at}" }
}
