/*
 * Click handler that stores its appointment in deleting on each call. No list item is removed
 * here.
 */
package ru.lorrotor.investigator.mobile

import androidx.compose.runtime.MutableState

internal class DeleteRowAction(
    private val row: Appointment,
    private val deleting: MutableState<Appointment?>,
) : () -> Unit {
    override fun invoke() {
        deleting.value = row
    }
}
