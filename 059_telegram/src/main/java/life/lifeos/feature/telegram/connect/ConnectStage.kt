/*
 * Ordered stages of the connect flow, from intro through phone, code, password or QR.
 */
package life.lifeos.feature.telegram.connect

enum class ConnectStage { Intro, Phone, Starting, Code, Password, Qr }
