/*
 * Picks the sign-out dialog text from an unsent-item count: either a titled sync warning carrying
 * the count, or a plain confirmation question, both with the same pane title.
 */
package life.lifeos.core.featurekit.account

import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * The sign-out warning's words: unsynced work changes the question, and zero
 * restores the plain one.
 */
object SignOutQuestion {
    /**
     * Negative counts get the plain question, the same as zero.
     */
    fun text(localizer: Localizer, unsent: Int): DialogText =
        if (unsent > 0) {
            DialogText(
                title = localizer.text(StringKeys.nativeSyncSignOutTitle),
                message = localizer.text(StringKeys.nativeSyncSignOutBody, mapOf("count" to unsent)),
                paneTitle = localizer.text(StringKeys.authSignOutRegionLabel),
            )
        } else {
            // No title is passed here, so DialogText's default title applies.
            DialogText(
                message = localizer.text(StringKeys.authSignOutConfirmQuestion),
                paneTitle = localizer.text(StringKeys.authSignOutRegionLabel),
            )
        }
}
