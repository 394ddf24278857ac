/*
 * Immutable scheduled item; each new instance gets a random UUID id unless one is passed.
 */
package ru.lorrotor.investigator.mobile

import java.time.LocalDateTime
import java.util.UUID

data class Appointment(val id: String=UUID.randomUUID().toString(),val title: String,val start: LocalDateTime,val minutes: Long = 60,val proceeding: String = "", val completed: Boolean = false)
