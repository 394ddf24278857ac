package ru.lorrotor.investigator.mobile

import java.time.LocalDate
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SecureStoreTest {
    @get:Rule
    val keystore = AndroidKeyStoreRule()

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun bothListsSurviveANewStoreEncrypted() {
        val rows = listOf(Appointment(title = "Допрос", start = LocalDateTime.of(2025, 3, 4, 9, 30), minutes = 45, proceeding = "12/2025", completed = true))
        val drafts = listOf(StatDraft(form = "1.1", number = "7", basis = LocalDate.of(2025, 1, 2), due = LocalDate.of(2025, 2, 3), checked = listOf(4, 0)))
        SecureStore(context).apply {
            write(rows)
            writeStatistics(drafts)
        }

        assertEquals(rows, SecureStore(context).read())
        assertEquals(drafts, SecureStore(context).readStatistics())
        val stored = context.filesDir.listFiles()!!.joinToString { String(it.readBytes()) }
        assertFalse(stored.contains("Допрос"))
        assertFalse(stored.contains("12/2025"))
    }

    @Test
    fun nothingStoredReadsEmptyAndDamagedDataThrows() {
        val store = SecureStore(context)
        assertTrue(store.read().isEmpty())
        assertTrue(store.readStatistics().isEmpty())

        store.write(listOf(Appointment(title = "Суд", start = LocalDateTime.of(2025, 3, 4, 9, 30))))
        val file = context.filesDir.listFiles()!!.single()
        file.writeBytes(file.readBytes().also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() })
        assertThrows(Exception::class.java) { SecureStore(context).read() }
    }
}
