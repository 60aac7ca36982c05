/*
 * A command send ends either with a receipt or as Blocked, which carries nothing.
 */
package life.lifeos.feature.conversation.composer

import life.lifeos.core.contracts.NativeChatCommandReceipt

sealed interface CommandRun {
    data class Received(val receipt: NativeChatCommandReceipt) : CommandRun
    data object Blocked : CommandRun
}
