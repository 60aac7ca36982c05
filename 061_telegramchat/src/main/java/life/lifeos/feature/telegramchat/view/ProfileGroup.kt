package life.lifeos.feature.telegramchat.view

import life.lifeos.core.featurekit.telegramgroups.TelegramGroupParts
import life.lifeos.core.telegram.TelegramOverviewFeed

/**
 * Group/forum enrichment for the profile sheet: the group's [parts] and
 * its forum-topic [overview] feed.
 */
class ProfileGroup(
    val parts: TelegramGroupParts,
    val overview: TelegramOverviewFeed,
)
