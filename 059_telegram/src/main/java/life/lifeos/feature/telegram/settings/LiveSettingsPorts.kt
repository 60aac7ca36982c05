/*
 * Maps each SettingsPorts call onto one client or consent call with no extra logic. Writes, the AI
 * check and refresh therefore behave exactly as those collaborators do.
 */
package life.lifeos.feature.telegram.settings

import life.lifeos.core.contracts.TelegramAccountStatus
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramWrite

/**
 * 設定アクションの本番実装。telegram 契約（[TelegramAccountClient] の push/agentAccess 書込）
 * ＋共有 AI 同意ゲート（[AiConsentGate]）から構成する。
 */
class LiveSettingsPorts(
    private val account: TelegramAccountClient,
    private val consent: AiConsentGate,
) : SettingsPorts {
    override suspend fun setPush(enabled: Boolean): TelegramWrite<TelegramAccountStatus> =
        account.setPush(enabled)

    override suspend fun setAgentAccess(enabled: Boolean): TelegramWrite<TelegramAccountStatus> =
        account.setAgentAccess(enabled)

    /**
     * The answer is whatever consent.ensure() reports, and nothing is cached here.
     */
    override suspend fun allowsAi(): Boolean = consent.ensure()

    override suspend fun refresh() {
        account.overview.refresh()
    }
}
