/*
 * Pairs a waveform sampler with the sample rate of decoded audio.
 */
package life.lifeos.core.artifacts

class DecodedPcm(val sampler: WaveformSampler, val sampleRate: Double)
