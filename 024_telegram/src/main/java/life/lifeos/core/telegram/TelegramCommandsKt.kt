/*
 * Decides which command states are terminal; TelegramCommands stops waiting and polling once one
 * is reached.
 */
@file:JvmName("TelegramCommandsKt")

package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramCommandState

/**
 * Only Done, Failed and Uncertain count as final; every other state keeps the await loop polling.
 */
fun TelegramCommandState.isFinal(): Boolean =
    this == TelegramCommandState.Done || this == TelegramCommandState.Failed || this == TelegramCommandState.Uncertain
