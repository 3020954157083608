/*
 * Enumerates the three sound cues available to callers: HAPPY, SAD and AMBIENT.
 */
package tj.horner.villagergpt.core.platform

enum class SoundCue { HAPPY, SAD, AMBIENT }
