/*
 * Holds the header text and the term and busy flags passed to RightsForm.
 */
package life.lifeos.feature.telegramadmin.view

class RightsLook(val header: String, val withTerm: Boolean, val busy: Boolean)
