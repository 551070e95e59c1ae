/*
 * Applies equalizer, bass-boost and loudness effects to one audio session, keeping the three
 * effect objects and their session id as shared singleton state. apply recreates the effects only
 * when the session changes, then pushes the saved preferences onto them. reapply repeats this for
 * the stored session, and release frees everything and resets the id to 0.
 */
package com.dortera.pixelplay

import android.content.Context
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer

/**
 * Equalizer / bass boost / loudness normalization via Android's built-in
 * audio-effects, attached to an audio session.
 * Settings are read from SharedPreferences each time they are applied.
 */
object AudioFx {
    val presets = listOf("Flat", "Bass", "Vocal", "Treble", "Party")

    private var equalizer: Equalizer? = null
    private var bassBoost: BassBoost? = null
    private var loudness: LoudnessEnhancer? = null
    private var sessionId = 0

    /**
     * Session 0 is ignored, so a zero id never creates effects.
     */
    fun apply(ctx: Context, newSession: Int) {
        if (newSession == 0) return
        val sp = ctx.getSharedPreferences("pixelplay", Context.MODE_PRIVATE)
        try {
            // (Re)create effects when the session id actually changes.
            if (sessionId != newSession) {
                // Frees the effects bound to the previous session before new ones replace them.
                release()
                sessionId = newSession
                equalizer = Equalizer(0, newSession)
                bassBoost = BassBoost(0, newSession)
                loudness = LoudnessEnhancer(newSession)
            }

            val preset = sp.getString("eq_preset", "Flat") ?: "Flat"
            equalizer?.let { eq ->
                val bands = eq.numberOfBands.toInt()
                val range = eq.bandLevelRange // [minMb, maxMb]
                val min = range[0].toInt(); val max = range[1].toInt()
                for (b in 0 until bands) {
                    // Spreads band indices evenly over 0..1; with 5 bands, f is 0, 0.25, 0.5, 0.75
                    // and 1.
                    val f = if (bands > 1) b.toFloat() / (bands - 1) else 0.5f
                    val curve = when (preset) {
                        "Bass"   -> (1f - f) * 0.85f - 0.10f       // boost lows, cut highs
                        "Treble" -> f * 0.85f - 0.10f              // boost highs, cut lows
                        "Vocal"  -> if (f in 0.30f..0.70f) 0.55f else -0.15f
                        "Party"  -> if (f < 0.35f || f > 0.7f) 0.7f else -0.2f // smiley "V"
                        else     -> 0f                              // Flat
                    }
                    // Negative curves are also scaled by max, not min. Example: Bass with max 1500
                    // mB gives band 0 a level of 0.75*1500 = 1125, and the last band gets
                    // -0.10*1500 = -150.
                    val lvl = (curve * max).toInt().coerceIn(min, max)
                    eq.setBandLevel(b.toShort(), lvl.toShort())
                }
                // Bands are still written for Flat, but the equalizer stays disabled.
                eq.enabled = preset != "Flat"
            }

            bassBoost?.let { bb ->
                val strength = sp.getInt("bass_boost", 0)
                if (bb.strengthSupported) bb.setStrength(strength.toShort())
                bb.enabled = strength > 0
            }

            loudness?.let { le ->
                val norm = sp.getBoolean("normalize", false)
                le.setTargetGain(if (norm) 350 else 0)   // ~+3.5 dB when on
                le.enabled = norm
            }
        } catch (_: Exception) { /* best-effort */ }
    }

    /**
     * Does nothing until apply has stored a non-zero session.
     */
    fun reapply(ctx: Context) { if (sessionId != 0) apply(ctx, sessionId) }

    fun release() {
        try { equalizer?.release() } catch (_: Exception) {}
        try { bassBoost?.release() } catch (_: Exception) {}
        try { loudness?.release() } catch (_: Exception) {}
        // Resetting sessionId to 0 makes the next apply build fresh effects.
        equalizer = null; bassBoost = null; loudness = null; sessionId = 0
    }
}
