/*
 * Holds one draft for StatAssistant.validate; id defaults to a new random UUID and checked to an
 * empty list.
 */
package ru.lorrotor.investigator.mobile

import java.time.LocalDate
import java.util.UUID

data class StatDraft(
    val id: String = UUID.randomUUID().toString(),
    val form: String,
    val number: String,
    val basis: LocalDate,
    val due: LocalDate,
    val checked: List<Int> = emptyList()
)
