/*
 * Click handler that puts its appointment into the edit state holder on each call.
 */
package ru.lorrotor.investigator.mobile

import androidx.compose.runtime.MutableState

internal class EditRowAction(
    private val row: Appointment,
    private val edit: MutableState<Appointment?>,
) : () -> Unit {
    override fun invoke() {
        edit.value = row
    }
}
