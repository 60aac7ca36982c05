/*
 * Ties each message delivery state to the icon that ReadStatus draws for it.
 */
package life.lifeos.core.designsystem

import life.lifeos.core.designsystem.icons.IconName

enum class ReadState(internal val icon: IconName) {
    Sending(IconName.CLOCK),
    Sent(IconName.CHECK),
    Read(IconName.CHECKS),
    Failed(IconName.ALERT)
}
