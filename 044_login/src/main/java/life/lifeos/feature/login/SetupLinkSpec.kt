package life.lifeos.feature.login

import life.lifeos.core.strings.StringKey

/**
 * The constructor is private, so only this class's own members can create instances.
 */
internal class SetupLinkSpec private constructor(
    val key: StringKey,
    val testId: String,
    val action: () -> Unit,
)
