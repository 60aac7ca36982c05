package life.lifeos.feature.telegramchat.media

/** The shape a visual is given in the chat. */
enum class VisualShape { Fit, Tile, Round, Sticker }
