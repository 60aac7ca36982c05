package life.lifeos.feature.telegram.newchat

/**
 * The add-contact form. Every field may stay empty.
 */
data class ContactForm(val phone: String = "", val firstName: String = "", val lastName: String = "")
