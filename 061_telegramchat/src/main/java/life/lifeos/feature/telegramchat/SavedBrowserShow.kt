/*
 * Forwards the chosen SavedMode to SavedBrowser.show through a (SavedMode) -> Unit callback.
 */
package life.lifeos.feature.telegramchat

import life.lifeos.feature.telegramchat.model.SavedBrowser
import life.lifeos.feature.telegramchat.model.SavedMode

internal class SavedBrowserShow(
    private val browser: SavedBrowser,
) : (SavedMode) -> Unit {
    override fun invoke(value: SavedMode) {
        browser.show(value)
    }
}
