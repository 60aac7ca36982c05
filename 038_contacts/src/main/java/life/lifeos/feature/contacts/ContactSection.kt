package life.lifeos.feature.contacts

import life.lifeos.core.contracts.ContactSummary

/** Раздел списка контактов: идентификатор и контакты раздела. */
data class ContactSection(val id: String, val contacts: List<ContactSummary>)
