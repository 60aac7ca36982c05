package life.lifeos.core.featurekit.telegram

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactDownloads
import life.lifeos.core.telegram.TelegramAccount
import life.lifeos.core.telegram.TelegramLocalMedia
import life.lifeos.core.telegram.TelegramProtectedFiles

/**
 * Drops an account's on-device state — decoded images and cached downloads.
 *
 * [started] sweeps the Telegram download namespace of every file that
 * [TelegramProtectedFiles] does not hold.
 */
class AppTelegramMedia(
  private val io: CoroutineScope,
  private val downloads: ArtifactDownloads,
  private val images: () -> Unit,
) : TelegramLocalMedia {
  /**
   * Both calls only launch on io and return at once, so forgetting is not finished when they
   * return.
   */
  override fun forget(accountId: String) =
    erase { downloads.forgetScope(TelegramAccount.Chosen(accountId).fileScope) }

  override fun forgetAll() =
    erase { downloads.forgetScope(scopePrefix, true) }

  fun started(): Job =
    io.launch {
      // The predicate picks the files to delete, so any file whose name TelegramProtectedFiles
      // holds survives the sweep.
      downloads.forgetScope(scopePrefix, true) { file: File -> !TelegramProtectedFiles.holds(file.name) }
    }

  private fun erase(files: () -> Unit) {
    io.launch {
      // Decoded images are dropped before the cached files, in the same coroutine.
      images()
      files()
    }
  }

  private companion object {
    const val scopePrefix = "telegram-"
  }
}
