package life.lifeos.core.featurekit

import java.util.concurrent.CopyOnWriteArrayList

import life.lifeos.core.featurekit.storage.ImageCaches
import life.lifeos.core.featurekit.storage.StoragePart
import life.lifeos.core.sync.CacheBudget
import life.lifeos.core.sync.KeyValueStore
import life.lifeos.core.sync.MediaRetention

import kotlinx.coroutines.sync.Mutex

/**
 * What the user has cached on this device, bounded and emptiable: the single
 * wiring point for every cache this device persists.
 */
class AppCaches(store: KeyValueStore?) {
  /**
   * The budget and the retention share the one store, which may be null.
   */
  val budget: CacheBudget = CacheBudget(store)

  val retention: MediaRetention = MediaRetention(store)

  /**
   * A copy-on-write list lets parts be added while another thread iterates them.
   */
  val parts: MutableList<StoragePart> = CopyOnWriteArrayList()

  /** Forgets cached Telegram images; does nothing until wired. */
  @Volatile
  var forgetTelegramImages: () -> Unit = {}

  /** Relieves pressure on the image caches; reports false until wired. */
  @Volatile
  var relieveImages: () -> Boolean = { false }

  /** The image caches, {@link ImageCaches.None} until wired. */
  @Volatile
  var images: ImageCaches = ImageCaches.None

  /**
   * A coroutine mutex, so waiting on it suspends instead of blocking a thread.
   */
  internal val clearing = Mutex()
}
