/*
 * Bundles a string key, a test id and a no-argument action into one value.
 */
package life.lifeos.feature.login

import life.lifeos.core.strings.StringKey

/**
 * Not a data class, so two instances compare by identity.
 */
internal class SetupLinkSpec(
    val key: StringKey,
    val testId: String,
    val action: () -> Unit,
)
