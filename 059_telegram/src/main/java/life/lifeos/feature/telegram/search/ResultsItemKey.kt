package life.lifeos.feature.telegram.search

/** Results rows carry no content type. */
internal fun resultsItemKey(item: Any?): String? = null
