package life.lifeos.feature.conversation.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.device.TextClipboard
import life.lifeos.core.featurekit.files.FileIntake
import life.lifeos.feature.conversation.logic.AttachmentPolicy

/**
 * Shared pieces of the conversation feature: its coroutine scope, the clipboard and the
 * attachment intake.
 */
class ModelContext(
  val services: AppServices,
) {
  val scope: CoroutineScope = services.featureScope("conversation")

  /** The platform clipboard for a message's text. */
  val clipboard: TextClipboard = services.clipboard

  /**
   * The limit is a lambda, so services.largeUploads is read each time the limit is evaluated, not
   * once here.
   */
  val intake = FileIntake(
    cacheDir = services.cacheDirectory,
    codec = services.imageCodec,
    limit = { AttachmentPolicy.maxFileBytes(services.largeUploads) },
    logger = services.logger.child("attachments"),
  )

  /**
   * Cancels the feature scope, and coroutines launched in it afterwards are cancelled at once.
   */
  fun close() = scope.cancel()
}
