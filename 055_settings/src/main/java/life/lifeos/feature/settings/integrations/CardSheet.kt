package life.lifeos.feature.settings.integrations

/** The detail view's sheet. */
private enum class CardSheet { Revoke, Token, Wizard }
