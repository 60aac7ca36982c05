package life.lifeos.feature.telegramadmin.view

import life.lifeos.core.strings.StringKey

// String keys of a confirmation dialog; the body is optional.
internal class ConfirmKeys(
    val title: StringKey,
    val body: StringKey?,
    val confirm: StringKey,
)
