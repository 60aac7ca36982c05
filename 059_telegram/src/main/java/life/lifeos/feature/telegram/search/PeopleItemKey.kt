package life.lifeos.feature.telegram.search

/** Found-people rows carry no content type. */
internal fun peopleItemKey(item: Any?): String? = null
