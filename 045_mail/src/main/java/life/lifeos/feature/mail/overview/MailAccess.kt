package life.lifeos.feature.mail.overview

/** Whether mail access is not yet known, denied or granted. */
enum class MailAccess { Unknown, Denied, Granted }
