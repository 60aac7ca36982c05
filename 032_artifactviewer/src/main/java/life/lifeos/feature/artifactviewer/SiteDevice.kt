package life.lifeos.feature.artifactviewer

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The viewport an HTML artifact is read at.
 */
enum class SiteDevice(
    val titleKey: StringKey,
) {
    Phone(StringKeys.conversationSafeHtmlDevicePhone),
    Computer(StringKeys.conversationSafeHtmlDeviceComputer),
    /**
     * The semicolon ends the entry list; without it the companion object would not compile.
     */
    ;

    companion object {
        /**
         * Where the toggle opens: [Computer] on regular-width windows,
         * [Phone] otherwise.
         */
        fun initial(regular: Boolean): SiteDevice = if (regular) Computer else Phone
    }
}
