package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.SendRoomMessage

/**
 * Одна сохранённая попытка отправки целиком, а не только её `clientRequestId`: повтор того же
 * запроса идёт с прежним [SendRoomMessage.clientRequestId].
 */
internal class SendAttempt {
  var current: SendRoomMessage? = null
    private set

  /**
   * Взять [candidate] на отправку. Если он совпадает с сохранённой попыткой во всём, кроме
   * `clientRequestId`, возвращается сохранённая; иначе сохраняется и возвращается [candidate].
   */
  fun claim(candidate: SendRoomMessage): SendRoomMessage {
    val prior = current
    // A retry with the same content returns the saved attempt, so its clientRequestId is reused
    // instead of the new one.
    if (prior != null && sameIntent(prior, candidate)) return prior
    return candidate.also { current = it }
  }

  /** Завершает попытку с данным [clientRequestId]; следующая отправка получит свежую попытку. */
  fun settle(clientRequestId: String) {
    // An id from an older attempt leaves the current one in place.
    if (current?.clientRequestId == clientRequestId) current = null
  }

  /** Отказ в отправке: попытка завершается только для кодов с префиксом `voice_`. */
  fun refused(clientRequestId: String, code: String?) {
    // Other codes, or a null code, keep the attempt, so the next retry reuses it.
    if (code?.startsWith("voice_") == true) settle(clientRequestId)
  }

  companion object {
    internal fun sameIntent(saved: SendRoomMessage, candidate: SendRoomMessage): Boolean =
      saved.copy(clientRequestId = candidate.clientRequestId) == candidate
  }
}
