package life.lifeos.feature.telegramchat.media

import java.util.HashSet

import life.lifeos.core.artifacts.ArtifactDownloads
import life.lifeos.core.artifacts.ArtifactFileName
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramProtectedFiles

/**
 * Forgets the protected files of [peer] under [accountScope], keeping whatever the player or the inline
 * video is currently on.
 */
fun ArtifactServices.forgetProtected(accountScope: String, peer: TelegramPeer.Account) {
    // Null ids are dropped, so an idle player keeps nothing back.
    val playing = listOfNotNull(playback.state.value.currentId, inline.state.value.currentId)
    downloads.forgetProtected(accountScope, peer, playing)
}

/**
 * Forgets the protected files of [peer] under [accountScope], except the files named by [playing].
 */
fun ArtifactDownloads.forgetProtected(
    accountScope: String,
    peer: TelegramPeer.Account,
    playing: Collection<String>,
) {
    // Ids go through ArtifactFileName.safe so they match the stored names. The set makes each
    // file's check a lookup.
    val live = playing.mapTo(HashSet()) { ArtifactFileName.safe(it) }
    forgetScope(TelegramProtectedFiles.scope(accountScope, peer)) { it.name in live }
}
