/*
 * Passes of as the string-to-code mapping and raw as the code-to-string mapping to
 * OpenEnumSerializer.
 */
package life.lifeos.core.contracts

public object CompanyTelegramSendOutcomeRefusedCodeSerializer
  : OpenEnumSerializer<CompanyTelegramSendOutcomeRefusedCode>(
      "CompanyTelegramSendOutcomeRefusedCode",
      CompanyTelegramSendOutcomeRefusedCode.Companion::of,
      { it.raw },
    )
