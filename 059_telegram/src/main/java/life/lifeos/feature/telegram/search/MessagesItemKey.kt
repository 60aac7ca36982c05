package life.lifeos.feature.telegram.search

/** Message hit rows carry no content type. */
internal fun messagesItemKey(item: Any?): String? = null
