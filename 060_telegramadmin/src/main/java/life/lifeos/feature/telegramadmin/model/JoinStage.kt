package life.lifeos.feature.telegramadmin.model

/** The call in flight on an invite link. */
enum class JoinStage { Checking, Joining }
