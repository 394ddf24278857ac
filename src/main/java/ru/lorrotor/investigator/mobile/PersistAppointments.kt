package ru.lorrotor.investigator.mobile

/**
 * Suspending, so it must be called from a coroutine. The whole list goes to one write.
 */
private suspend fun persistAppointments(store: SecureStore, next: List<Appointment>) {
    store.write(next)
}
