package life.lifeos.core.featurekit.telegram

import life.lifeos.core.strings.StringKey

/** The other copy of the conversation that an action can take with it. */
class RevokeOption(
    val label: StringKey,
    val body: StringKey
)
