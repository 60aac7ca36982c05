@file:JvmName("TelegramListModelKt")

package life.lifeos.feature.telegram.list

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.telegram.TelegramPeer

/** The account peers of the rows in [shown], skipping missing rows and saved messages. */
fun watchedPeers(rows: List<TelegramDialog>, shown: IntRange): List<TelegramPeer.Account> =
    shown.mapNotNull { rows.getOrNull(it) }
        .filterNot { it.saved == true }
        .mapNotNull { TelegramPeer.parse(it.peer) as? TelegramPeer.Account }
