package ru.lorrotor.investigator.mobile

import android.app.KeyguardManager
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class MainActivity : ComponentActivity() {
    /**
     * Plain field, not Compose state: only onStop reads it, so changing it never redraws the
     * screen.
     */
    private var unlocking: Boolean = false
    private var unlocked: Boolean by mutableStateOf(false)
    private var sessionGeneration: Int by mutableIntStateOf(0)
    private var lockMessage: String by mutableStateOf("")

    private val credential = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        unlocking = false
        // Cancelling or failing the credential check leaves the calendar locked.
        unlocked = result.resultCode == RESULT_OK
        // Bumping the generation even on success makes every unlock start the planner with fresh
        // remembered state.
        sessionGeneration += 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any content is drawn, so the calendar is kept out of screenshots and the
        // recent-apps preview from the first frame.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // One store per activity instance; new generations reset only the planner's remembered
        // state, not the store.
        val store = SecureStore(this)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme(primary = Color(0xFF91B8FA), secondary = Color(0xFFD9BE83), background = Color(0xFF101925), surface = Color(0xFF192638))) {
                Surface(Modifier.fillMaxSize()) {
                    if (!unlocked) {
                        Column(
                            modifier = Modifier.safeDrawingPadding().padding(28.dp),
                            verticalArrangement = Arrangement.spacedBy(20.dp),
                        ) {
                            Text("NULLUS METUS", color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.labelLarge)
                            Text("Investigator\nМобильный спутник", style = MaterialTheme.typography.headlineLarge)
                            Text("Ваш план под рукой. Учебная версия: используйте только вымышленные записи.")
                            Button(shape = RoundedCornerShape(16.dp), onClick = { unlock() }) { Text("Разблокировать календарь") }
                            Text(lockMessage)
                            Text("Календарь хранится на этом устройстве. Передача данных и подключение к кабинету ещё не включены.", style = MaterialTheme.typography.bodySmall)
                        }
                    } else {
                        // A new generation discards all remembered planner state.
                        key(sessionGeneration) {
                            PlannerScreen(store) {
                                // Locking from the planner also bumps the generation, so nothing
                                // remembered survives into the next unlock.
                                unlocked = false
                                sessionGeneration += 1
                            }
                        }
                    }
                }
            }
        }
    }

    private fun unlock() {
        val keyguard = getSystemService(KeyguardManager::class.java)
        if (!keyguard.isDeviceSecure) {
            lockMessage = "Сначала установите PIN, пароль или графический ключ в настройках Android."
            return
        }
        @Suppress("DEPRECATION")
        val intent = keyguard.createConfirmDeviceCredentialIntent("Investigator", "Подтвердите доступ к локальному календарю")
        if (intent == null) {
            lockMessage = "Проверка доступа недоступна на этом устройстве."
            return
        }
        // Set before launch, because the credential screen stops this activity before any result
        // arrives.
        unlocking = true
        try {
            credential.launch(intent)
        } catch (_: Exception) {
            // Cleared if launching fails, so a later onStop still locks the app.
            unlocking = false
            lockMessage = "Не удалось открыть проверку доступа."
        }
    }

    override fun onStop() {
        super.onStop()
        // Lock again when leaving the app, except while the credential screen is shown.
        if (!unlocking) {
            unlocked = false
            sessionGeneration += 1
        }
    }
}
