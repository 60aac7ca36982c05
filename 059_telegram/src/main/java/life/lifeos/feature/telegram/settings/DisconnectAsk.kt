package life.lifeos.feature.telegram.settings

/**
 * 切断確認の依頼。
 *
 * @property accountId 切断対象の account。
 */
class DisconnectAsk(val accountId: String?)
