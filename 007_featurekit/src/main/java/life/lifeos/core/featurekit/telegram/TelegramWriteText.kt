package life.lifeos.core.featurekit.telegram

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.alerts.actionKind
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.Localizer
import life.lifeos.core.telegram.TelegramRefusal
import life.lifeos.core.telegram.TelegramWrite
import life.lifeos.core.telegram.telegramText

/**
 * Any outbound Telegram write's outcome → the words for why nothing happened: a refusal's text
 * ([telegramText]), or a transport failure's own message. `null` for an accepted write.
 */
fun Localizer.writeFailure(write: TelegramWrite<*>): String? =
  when (write) {
    is TelegramWrite.Accepted -> null
    is TelegramWrite.Refused -> telegramText(write.refusal)
    is TelegramWrite.Unanswered ->
      write.refusal?.let { telegramText(it) }
        ?: write.error?.let { message(it) }
        // Neither a refusal nor a transport error: fall back to the generic "unanswered" refusal.
        ?: telegramText(TelegramRefusal.unanswered())
  }

/**
 * The toast kind of a failed write: an unanswered write without a refusal takes its error's
 * classification; everything else, and an unclassified error, stays [ToastCenter.Kind.Error].
 */
val TelegramWrite<*>.failureKind: ToastCenter.Kind
  get() =
    (this as? TelegramWrite.Unanswered)?.takeIf { it.refusal == null }?.error?.actionKind
      ?: ToastCenter.Kind.Error

/**
 * The command failure words: the accepted status's own mapped refusal first, then the
 * pre-landing refusals/transport via [writeFailure]. `null` when the command landed fully.
 */
fun Localizer.commandFailure(write: TelegramWrite<TelegramCommandStatus>): String? {
  // An accepted command can still map to a refusal through its status. That text is returned here
  // because writeFailure gives null for every Accepted write.
  if (write is TelegramWrite.Accepted) {
    TelegramRefusal.command(write.value)?.let { telegramText(it) }?.let { return it }
  }
  // Refused and Unanswered writes reach this line, as does an Accepted one whose status maps to no
  // refusal. For that last case the result is null, meaning the command landed fully.
  return writeFailure(write)
}

/** The failure wording of a command together with its toast kind, or `null` when it landed. */
fun Localizer.commandNotice(write: TelegramWrite<TelegramCommandStatus>): WriteNotice? =
  commandFailure(write)?.let { WriteNotice(it, write.failureKind) }

/** The command's outcome read as the typed refusal, if any. */
fun commandRefusal(write: TelegramWrite<TelegramCommandStatus>): TelegramRefusal? =
  when (write) {
    is TelegramWrite.Accepted -> TelegramRefusal.command(write.value)
    is TelegramWrite.Refused -> write.refusal
    is TelegramWrite.Unanswered -> write.refusal
  }
