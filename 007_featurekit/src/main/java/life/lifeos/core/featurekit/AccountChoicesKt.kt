@file:JvmName("AccountChoicesKt")

package life.lifeos.core.featurekit

import life.lifeos.core.contracts.PushCategoryPreferences
import life.lifeos.core.push.PushPreferences

/** Only the fields the account stores, in their account form. */
internal fun PushPreferences.forAccount(): PushPreferences {
    // Quiet hours survive only with both ends set and different; one missing end or equal ends
    // drop both.
    val quiet = quietFrom != null && quietTo != null && quietFrom != quietTo
    // Only the four categories listed are carried, and only an explicit false, so true and null
    // compare equal.
    return PushPreferences(
        sound = sound,
        quietFrom = if (quiet) quietFrom else null,
        quietTo = if (quiet) quietTo else null,
        categories = PushCategoryPreferences(
            direct = categories.direct.offOnly(),
            groups = categories.groups.offOnly(),
            mentions = categories.mentions.offOnly(),
            tasks = categories.tasks.offOnly(),
        ),
    )
}

/** Equal once both are stripped to the account's form. */
internal fun PushPreferences.sameForAccount(other: PushPreferences): Boolean = forAccount() == other.forAccount()

/** Keeps only an explicit `false`; anything else becomes `null`. */
private fun Boolean?.offOnly(): Boolean? = if (this == false) false else null
