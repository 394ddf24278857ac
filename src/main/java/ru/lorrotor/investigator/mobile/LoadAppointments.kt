/*
 * Suspend function object that returns the appointment list exactly as store.read() yields it.
 */
package ru.lorrotor.investigator.mobile

import kotlinx.coroutines.CoroutineScope

internal class LoadAppointments(
    private val store: SecureStore,
) : suspend (CoroutineScope) -> List<Appointment> {
    override suspend fun invoke(scope: CoroutineScope): List<Appointment> =
        store.read()
}
