package life.lifeos.feature.organizations.support

import life.lifeos.core.strings.StringKey

/**
 * Describes a list section: its test id, its headings, how many skeleton rows
 * it shows while loading and an optional text for when it is empty.
 */
class ListSection(
    val testId: String,
    val plain: String,
    val counted: StringKey,
    val skeletonRows: Int,
    val empty: String? = null,
)
