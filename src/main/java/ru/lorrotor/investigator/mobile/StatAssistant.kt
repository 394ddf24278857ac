/*
 * Lists the statistical form codes with their Russian titles, builds a checklist for each form,
 * and validates a StatDraft against both. steps() joins the shared checks, one check for the given
 * form and a closing check. validate() uses forms to accept the form code and steps() to bound the
 * checked indices. It returns a Russian error message or null.
 */
package ru.lorrotor.investigator.mobile

object StatAssistant {
    /**
     * Keeps the order the codes are listed in; validate only tests whether a key is present.
     */
    val forms: LinkedHashMap<String, String> = linkedMapOf(
        "1" to "Выявленное преступление",
        "1.1" to "Результаты расследования",
        "2" to "Лицо, совершившее преступление",
        "3" to "Движение уголовного дела",
        "4" to "Ущерб и возмещение",
        "5" to "Потерпевший",
        "6" to "Рассмотрение дела судом"
    )
    private val common = listOf(
        "Сверить номер производства и применимость формы",
        "Проверить дату и реквизиты основания на компьютере",
        "Проверить редакцию ведомственной формы и код органа"
    )

    /**
     * For form "1" this gives 3 shared + 1 + 1 closing = 5 steps; an unknown code gives 4.
     */
    fun steps(form: String): List<String> =
        common + when (form) {
            "1" -> listOf("Сверить квалификацию, дату и место преступления с первичными документами")
            "1.1" -> listOf("Сверить результат расследования и дату решения")
            "2" -> listOf("На компьютере сверить данные лица и необходимые рубрики; на телефоне ФИО не сохранять")
            "3" -> listOf("Сверить вид движения, дату и получателя с процессуальным решением")
            "4" -> listOf("Сверить ущерб, возмещение и изъятое; не смешивать основания сумм")
            "5" -> listOf("На компьютере сверить данные потерпевшего, вред и ущерб; на телефоне ФИО не сохранять")
            "6" -> listOf("Сверить судебное решение и дату вступления в законную силу")
            else -> emptyList()
        } + listOf("Перед официальной отправкой проверить все поля в ведомственной системе")

    /**
     * Returns the message of the first rule that fails, or null if all pass.
     */
    fun validate(row: StatDraft): String? {
        if (row.form !in forms) return "Выберите форму."
        // The number must start with a digit, followed by at most 63 digits, spaces, slashes, №,
        // dots or hyphens: "12/3-4" passes, "A12" fails.
        if (!row.number.matches(Regex("[0-9][0-9 /№.\\-]{0,63}"))) return "Введите только номер производства, без фамилий."
        // Equal dates pass.
        if (row.due < row.basis) return "Контрольная дата не может предшествовать дате основания."
        if (row.checked.distinct().size != row.checked.size) return "Некорректный список проверки."
        // Indices are positions in steps(row.form), so for form "1" only 0..4 are valid;
        // reordering the steps changes which step a stored index means.
        if (row.checked.any { it !in steps(row.form).indices }) return "Некорректный список проверки."
        return null
    }
}
