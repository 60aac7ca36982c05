package life.lifeos.feature.telegramadmin.model
