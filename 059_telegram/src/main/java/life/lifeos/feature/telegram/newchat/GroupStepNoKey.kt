/*
 * Function object returning null for every contact, whatever its fields.
 */
package life.lifeos.feature.telegram.newchat

import life.lifeos.core.contracts.TelegramContact

internal object GroupStepNoKey : (TelegramContact) -> Nothing? {
    override fun invoke(it: TelegramContact): Nothing? = null
}
