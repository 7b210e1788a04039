package com.torvono;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the audio device, listed in robolectric.properties. Robolectric as served answers 0
 * for the native output rate and takes no short[] samples; this device runs at 44100 Hz and plays
 * the samples, taking as long as they would take to play.
 */
@Implements(AudioTrack.class)
public class ShadowAudioDevice extends ShadowAudioTrack
{
	/** Samples played so far, on every track */
	public static volatile long m_nSamplesPlayed = 0;

	@RealObject
	private AudioTrack mTrack;

	@Implementation
	protected static int native_get_output_sample_rate( int streamType )
	{
		return 44100;
	}

	@Implementation
	protected int native_write_short( short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking )
	{
		try { Thread.sleep( sizeInShorts * 1000L / mTrack.getSampleRate() ); } catch(InterruptedException e) {}
		m_nSamplesPlayed += sizeInShorts;
		return sizeInShorts;
	}
};
