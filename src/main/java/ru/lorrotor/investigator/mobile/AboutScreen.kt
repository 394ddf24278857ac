/*
 * Shows a scrollable information screen with the installed app version, a button that opens a
 * website in the system browser, and fixed notes on local data protection. The version is read
 * once from the package manager and kept with remember. A single error string in Compose state is
 * set when opening the link throws and cleared when it succeeds. That string alone decides whether
 * red error text appears under the button.
 */
package ru.lorrotor.investigator.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp

@Composable fun AboutScreen(){
 val uriHandler=LocalUriHandler.current
 val context=LocalContext.current
 // versionName may be null, and then "preview" is shown. With no keys, remember runs this lookup
 // once while the screen stays in composition, not on every recomposition.
 val version=remember{context.packageManager.getPackageInfo(context.packageName,0).versionName ?: "preview"}
 var error by remember{mutableStateOf("")}
 // verticalScroll comes before padding, so the vertical padding sits inside the scrolling content
 // and scrolls with it.
 Column(Modifier.verticalScroll(rememberScrollState()).padding(vertical=16.dp),verticalArrangement=Arrangement.spacedBy(16.dp)){
  Text("SAMPLE STUDIO",color=MaterialTheme.colorScheme.secondary,style=MaterialTheme.typography.labelLarge)
  Text("Investigator\nМобильный спутник",style=MaterialTheme.typography.headlineMedium)
  Text("Версия $version · предварительная учебная версия")
  Card(Modifier.fillMaxWidth()){}
  Text("Больше возможностей на компьютере",style=MaterialTheme.typography.titleMedium)
  Text("На сайте — версия для Windows, видеообзор и описание функций. Сайт не принимает материалы дел.")
  // openUri throws when no app can handle the link. Catching it keeps the tap from crashing and
  // shows the address to type by hand. A later success clears the old message.
  Button({try{uriHandler.openUri("https://companion.example/");error=""}catch(e:Exception){error="Не удалось открыть браузер. Адрес: companion.example"}},Modifier.fillMaxWidth()){Text("Открыть сайт приложения")}
  if(error.isNotBlank())Text(error,color=MaterialTheme.colorScheme.error)
  HorizontalDivider()
  Text("Защита локальных записей",style=MaterialTheme.typography.titleMedium)
  Text("Календарь и черновики зашифрованы отдельным ключом Android Keystore. Системное резервное копирование выключено. При уходе из приложения доступ закрывается.")
  Text("Нет сетевого доступа приложения, аналитики и облачной обработки. Ссылка открывает системный браузер. Синхронизация с компьютером в этой версии ещё не включена.")
  Text("Для реальных материалов эта учебная сборка не утверждена. Испытания на физическом телефоне ещё не завершены.",style=MaterialTheme.typography.bodySmall)
 }
}
