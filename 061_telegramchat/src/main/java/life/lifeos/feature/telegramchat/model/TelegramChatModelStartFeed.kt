package life.lifeos.feature.telegramchat.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import life.lifeos.core.telegram.TelegramTopicFeed

/** Starts the topic feed in its own coroutine. */
internal fun CoroutineScope.startFeed(feed: TelegramTopicFeed): Job = launch { feed.start() }
