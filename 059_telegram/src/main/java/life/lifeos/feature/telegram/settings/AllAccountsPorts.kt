package life.lifeos.feature.telegram.settings

import life.lifeos.core.telegram.TelegramWrite

/**
 * [SettingsPorts] for the cross-account pane. A mutation is applied to every
 * account in turn, one after another.
 *
 * The first non-Accepted result is reported; when every write was accepted, the
 * last result is reported.
 */
class AllAccountsPorts(
    private val accounts: List<SettingsPorts>,
    private val consent: suspend () -> Boolean,
    private val reread: suspend () -> Unit,
) : SettingsPorts {

    override suspend fun setPush(enabled: Boolean): TelegramWrite<*> = each { it.setPush(enabled) }

    override suspend fun setAgentAccess(enabled: Boolean): TelegramWrite<*> =
        each { it.setAgentAccess(enabled) }

    override suspend fun allowsAi(): Boolean = consent()

    override suspend fun refresh() = reread()

    /**
     * Apply [write] to every account and return the first non-Accepted result,
     * or the last one when everything was accepted. When some accounts accepted
     * and others did not, the store is re-read.
     */
    private suspend fun each(write: suspend (SettingsPorts) -> TelegramWrite<*>): TelegramWrite<*> {
        // Every account is written in list order, even after one fails, because map does not stop
        // early.
        val results = accounts.map { write(it) }
        val failure = results.firstOrNull { it !is TelegramWrite.Accepted }
        // When some writes were accepted and others not, the store is re-read. When every write
        // failed, it is not re-read.
        if (failure != null && results.any { it is TelegramWrite.Accepted }) reread()
        // With no accounts there is no result, so Accepted(Unit) is reported.
        return failure ?: results.lastOrNull() ?: TelegramWrite.Accepted(Unit)
    }
}
