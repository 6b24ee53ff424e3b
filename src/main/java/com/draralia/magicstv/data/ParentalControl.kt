package com.draralia.magicstv.data

import android.content.Context
import java.text.Normalizer

/**
 * Módulo central de Control Parental.
 *
 * Concentra:
 *  - Patrón anti-porno (regex multi-idioma)
 *  - Auto-bloqueo de categorías para adultos tras cargar el catálogo
 *  - Filtros de visibilidad según las categorías bloqueadas
 *  - Acceso centralizado al catálogo + IDs bloqueados
 */
object ParentalControl {

    /**
     * Versión monotónica. Las cachés pueden compararla y reconstruir
     * su versión filtrada solo cuando cambia.
     */
    @Volatile var version: Long = 0L
        private set

    fun bumpVersion() { version += 1L }

    /**
     * Patrón Anti-Pornografía.
     *
     * Se comprueba sobre el nombre de la categoría sin acentos y en minúsculas;
     * basta con que un patrón aparezca en el nombre para bloquearla.
     */
    private val ADULT_PATTERNS = listOf(
        Regex("""\b(adult|adulto|adultos)\b"""),
        Regex("""\bxxx\b"""),
        // Incluye palabras que empiezan por "porno"
        Regex("""\b(porn|porno|porno\w*)\b"""),
        Regex("""\b(erotic|erotica|erotik|erotique)\b"""),
        Regex("""\bsex\b"""),
        Regex("""\bsexo\b"""),
        Regex("""\bplayboy\b"""),
        Regex("""\bbrazzers\b"""),
        Regex("""\bhentai\b"""),
        Regex("""\bvixen\b"""),
        Regex("""\bonlyfans\b"""),
        Regex("""\+18\b"""),
        Regex("""\b18\+"""),
        Regex("""\bfor adults?\b"""),
        Regex("""\bpara adultos?\b""")
    )

    /**
     * True if any pattern occurs anywhere in the normalized name, e.g. "Canales +18" or "Cine
     * Pornográfico" (tested as "cine pornografico", matching porno\w*). The \b anchors keep "sexy"
     * or "Essex" from matching.
     */
    private fun isAdultName(s: String): Boolean {
        val lower = s.normalizeForAdultCheck()
        return ADULT_PATTERNS.any { it.containsMatchIn(lower) }
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, which are then
     * stripped, so "Erótica" is tested as "erotica". lowercase() does not depend on the device
     * locale.
     */
    private fun String.normalizeForAdultCheck(): String {
        return Normalizer.normalize(this, Normalizer.Form.NFD)
            .replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
            .lowercase()
    }

    /**
     * Auto-bloqueo defensivo. Marca como bloqueadas todas las categorías cuyo
     * nombre matchee el patrón anti-porno.
     *
     * Estado del usuario:
     *   1. La primera vez (flag "parental_filter_v2_reset" ausente) se descartan
     *      los bloqueos anteriores y se parte solo de los adultos detectados.
     *   2. En las siguientes llamadas se conservan los bloqueos existentes y se
     *      añaden las categorías para adultos que aún no estuvieran bloqueadas.
     *
     * Si el catálogo aún no está cargado (categorías vacías), no toca nada para
     * poder reintentar en el siguiente sync.
     */
    fun ensureDefaults(ctx: Context) {
        // Si las categorías aún no se cargaron, salimos sin marcar la init.
        if (CatalogStore.vodCategories.isEmpty() &&
            CatalogStore.seriesCategories.isEmpty() &&
            CatalogStore.liveCategories.isEmpty()
        ) return

        // Each type is scanned on its own. A type whose list is still empty adds no blocks now; a
        // later call adds them without dropping existing ones.
        val defaultVodBlock = CatalogStore.vodCategories
            .filter { isAdultName(it.name) }.map { it.id }.toSet()
        val defaultSeriesBlock = CatalogStore.seriesCategories
            .filter { isAdultName(it.name) }.map { it.id }.toSet()
        val defaultLiveBlock = CatalogStore.liveCategories
            .filter { isAdultName(it.name) }.map { it.id }.toSet()

        val prefs = Prefs.get(ctx)

        // RESET inicial: la primera vez se borran los bloqueos antiguos y se empieza limpio.
        val firstV2 = !prefs.getBoolean("parental_filter_v2_reset", false)
        // On the first run the stored blocks are ignored, so categories the user blocked by hand
        // become unblocked and only the detected adult categories remain.
        val currentVod: Set<String>
        val currentSeries: Set<String>
        val currentLive: Set<String>
        if (firstV2) {
            currentVod = emptySet()
            currentSeries = emptySet()
            currentLive = emptySet()
            prefs.edit().putBoolean("parental_filter_v2_reset", true).apply()
            bumpVersion()
        } else {
            currentVod = Prefs.parentalBlockedVod(ctx)
            currentSeries = Prefs.parentalBlockedSeries(ctx)
            currentLive = Prefs.parentalBlockedLive(ctx)
        }

        // Añade los adultos, manteniendo el resto de bloqueos del usuario.
        val newVod = currentVod + defaultVodBlock
        val newSeries = currentSeries + defaultSeriesBlock
        val newLive = currentLive + defaultLiveBlock

        // Compared with the stored set so that an unchanged list is not rewritten. After a
        // first-run reset, older blocks that differ from the adult set are still overwritten.
        if (newVod != Prefs.parentalBlockedVod(ctx)) {
            Prefs.setParentalBlockedVod(ctx, newVod)
        }
        if (newSeries != Prefs.parentalBlockedSeries(ctx)) {
            Prefs.setParentalBlockedSeries(ctx, newSeries)
        }
        if (newLive != Prefs.parentalBlockedLive(ctx)) {
            Prefs.setParentalBlockedLive(ctx, newLive)
        }

        // Written on every call that gets past the empty-catalog check, even when nothing changed.
        prefs.edit().putBoolean("parental_init", true).apply()
    }

    // ============================================================
    // FILTROS DE VISIBILIDAD
    // ============================================================

    fun filterLive(ctx: Context, list: List<LiveStream>): List<LiveStream> {
        // With nothing blocked the input list itself is returned. Otherwise a new list keeps the
        // original order. A stream is hidden only when its categoryId is in the blocked set.
        val blocked = Prefs.parentalBlockedLive(ctx)
        if (blocked.isEmpty()) return list
        return list.filter { it.categoryId !in blocked }
    }

    /**
     * Uses the same live block set as filterLive, matched on the category's own id.
     */
    fun filterLiveCats(ctx: Context, list: List<LiveCategory>): List<LiveCategory> {
        val blocked = Prefs.parentalBlockedLive(ctx)
        if (blocked.isEmpty()) return list
        return list.filter { it.id !in blocked }
    }

    fun filterSeries(ctx: Context, list: List<SeriesItem>): List<SeriesItem> {
        val blocked = Prefs.parentalBlockedSeries(ctx)
        if (blocked.isEmpty()) return list
        return list.filter { it.categoryId !in blocked }
    }

    fun filterSeriesCats(ctx: Context, list: List<LiveCategory>): List<LiveCategory> {
        val blocked = Prefs.parentalBlockedSeries(ctx)
        if (blocked.isEmpty()) return list
        return list.filter { it.id !in blocked }
    }

    fun filterVod(ctx: Context, list: List<VodStream>): List<VodStream> {
        val blocked = Prefs.parentalBlockedVod(ctx)
        if (blocked.isEmpty()) return list
        return list.filter { it.categoryId !in blocked }
    }

    fun filterVodCats(ctx: Context, list: List<LiveCategory>): List<LiveCategory> {
        val blocked = Prefs.parentalBlockedVod(ctx)
        if (blocked.isEmpty()) return list
        return list.filter { it.id !in blocked }
    }

    // ============================================================
    // UTILIDADES
    // ============================================================

    fun isLiveBlocked(ctx: Context, categoryId: String): Boolean =
        categoryId in Prefs.parentalBlockedLive(ctx)

    /**
     * Like isLiveBlocked, these compare ids exactly, with no trimming or case folding. An id
     * missing from the stored set counts as not blocked.
     */
    fun isSeriesBlocked(ctx: Context, categoryId: String): Boolean =
        categoryId in Prefs.parentalBlockedSeries(ctx)

    fun isVodBlocked(ctx: Context, categoryId: String): Boolean =
        categoryId in Prefs.parentalBlockedVod(ctx)

    // ============================================================
    // ACCESO AL CATÁLOGO FILTRADO
    // ============================================================

    fun vodCategories(ctx: Context): List<LiveCategory> {
        // Reads CatalogStore and the block set on every call, so results follow the latest sync
        // and preference change. With nothing blocked, the store's list is returned directly.
        val blocked = Prefs.parentalBlockedVod(ctx)
        return if (blocked.isEmpty()) CatalogStore.vodCategories
        else CatalogStore.vodCategories.filter { it.id !in blocked }
    }

    fun vod(ctx: Context): List<VodStream> {
        val blocked = Prefs.parentalBlockedVod(ctx)
        return if (blocked.isEmpty()) CatalogStore.vod
        else CatalogStore.vod.filter { it.categoryId !in blocked }
    }

    fun seriesCategories(ctx: Context): List<LiveCategory> {
        val blocked = Prefs.parentalBlockedSeries(ctx)
        return if (blocked.isEmpty()) CatalogStore.seriesCategories
        else CatalogStore.seriesCategories.filter { it.id !in blocked }
    }

    fun series(ctx: Context): List<SeriesItem> {
        val blocked = Prefs.parentalBlockedSeries(ctx)
        return if (blocked.isEmpty()) CatalogStore.series
        else CatalogStore.series.filter { it.categoryId !in blocked }
    }

    fun liveCategories(ctx: Context): List<LiveCategory> {
        val blocked = Prefs.parentalBlockedLive(ctx)
        return if (blocked.isEmpty()) CatalogStore.liveCategories
        else CatalogStore.liveCategories.filter { it.id !in blocked }
    }

    fun live(ctx: Context): List<LiveStream> {
        val blocked = Prefs.parentalBlockedLive(ctx)
        return if (blocked.isEmpty()) CatalogStore.live
        else CatalogStore.live.filter { it.categoryId !in blocked }
    }
}
