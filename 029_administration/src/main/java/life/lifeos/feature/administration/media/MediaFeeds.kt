package life.lifeos.feature.administration.media

import life.lifeos.core.contracts.MediaProviderIncident
import life.lifeos.core.contracts.StalledMediaJob
import life.lifeos.feature.administration.rules.FeedKeys
import life.lifeos.feature.administration.support.AdministrationEnvironment

/** The media chapter's two feeds, named once. */
object MediaFeeds {
    /** Stalled media jobs, paged through the platform API. */
    fun stalled(environment: AdministrationEnvironment): MediaFeedModel<StalledMediaJob> =
        MediaFeedModel(
            source =
                MediaFeedSource(
                    event = "media_stalled_load_failed",
                    key = FeedKeys.stalledJob,
                    read = { cursor ->
                        val page = environment.platform.stalledMedia(cursor)
                        MediaFeedPage(page.jobs, page.nextBefore, page.platformWide)
                    },
                ),
            reporter = environment.reporter,
        )

    /** Media provider incidents, paged through the platform API. */
    fun incidents(environment: AdministrationEnvironment): MediaFeedModel<MediaProviderIncident> =
        MediaFeedModel(
            source =
                MediaFeedSource(
                    event = "media_incidents_load_failed",
                    key = FeedKeys.incident,
                    read = { cursor ->
                        val page = environment.platform.mediaIncidents(cursor)
                        MediaFeedPage(page.incidents, page.nextCursor, page.platformWide)
                    },
                ),
            reporter = environment.reporter,
        )
}
