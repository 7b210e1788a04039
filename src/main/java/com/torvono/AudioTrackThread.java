/*
 * Streams mono 16-bit PCM audio produced by native code into an Android AudioTrack from a worker
 * thread. The constructor caps the sample rate at 22050 Hz, sizes the buffer and tells the native
 * side the rate. run loops forever: while m_bWriting is at least 2 and the track is playing, it
 * has native code fill mBuffer and writes all of it. Otherwise it sleeps 50 ms. SetPaused, called
 * from another thread, uses the two volatile flags as a handshake so the track is stopped only
 * after run has left its write cycle.
 */
package com.torvono;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

class AudioTrackThread implements Runnable {

    private AudioTrack mTrack; 
	private short[] mBuffer;
	private int mBufferSize = 2048;
	private volatile int m_bWriting = 0; 			// 0 - Pausing; >1 Writing to AudioTrack;
	private volatile int m_bLastCycleWasWriting = 0; // Last cycle, 0 stand for "did nothing", 1 stand for "wrote audio buffers"     
    
	@SuppressLint("InlinedApi")
	AudioTrackThread() 
    {
        int sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        // Limit sample rate to 22050 hz
        if( sampleRate > 22050 )
        	sampleRate = 22050;
        
        int channels = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        int min = AudioTrack.getMinBufferSize(sampleRate, channels, encoding);
        // getMinBufferSize reports bytes and each 16-bit sample is two bytes, so halving gives a
        // count of shorts; the loop then doubles it up to at least 2048, e.g. 1024 bytes gives
        // 512, then 1024, then 2048 samples.
        mBufferSize = min / 2;
        while( mBufferSize < 2048 )
        	mBufferSize *= 2;
        
        mBuffer = new short[mBufferSize];
        // The AudioTrack buffer size is given in bytes, hence twice the short count.
        mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels, encoding,
                                mBufferSize * 2, AudioTrack.MODE_STREAM); 
        ndkGameAudioSetSampleRate(sampleRate);
    }
    
	public boolean IsPaused()
	{
		return (m_bWriting == 0);
	}

	public void SetPaused( boolean bPaused )
	{
		if( bPaused )
		{
			// Clearing the flag first sends run's next check into the sleep branch, which then
			// reports 0 and ends the wait below.
			m_bWriting = 0;	
			// Wait until the thread stops writing audio
			while( m_bLastCycleWasWriting == 1 ) 
			{ 
				try { Thread.sleep(1); } catch(InterruptedException e) {} 
			}
	        try{ mTrack.stop(); } catch(IllegalStateException e) {}
		}	
		else
		{
			// Whatever the earlier value, an unpause ends with the track playing and m_bWriting
			// equal to 2.
			m_bWriting += 2;
            if( m_bWriting >= 2 )
            {
            	if( mTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING )
            	{
                	try { mTrack.play(); } catch(IllegalStateException e) {}
            	}
            	m_bWriting = 2;
            }
		}
		
	}
    
    @Override
    public void run() {
		if( mTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING )
		{
        	try { mTrack.play(); } catch(IllegalStateException e) {}
		}
		// Marks the thread as writing before the first check, so a pause arriving now waits for
		// the loop's first cycle.
		m_bWriting = 2;
    	m_bLastCycleWasWriting = 1;
        while (true) {
            if( m_bWriting < 2 || mTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING )
        	{
                // Reporting 0 here is what lets a waiting SetPaused go on to stop the track.
                m_bLastCycleWasWriting = 0;
    			try { Thread.sleep(50); } catch(InterruptedException e) {} 
        	}
        	else
        	{
            	m_bLastCycleWasWriting = 1;
            	// Native code fills exactly mBufferSize samples before each write.
            	ndkGameUpdateAudioTrack(mBuffer,mBufferSize);
            	
            	int wr = mTrack.write(mBuffer, 0, mBufferSize);
                // A streaming write may accept fewer samples than offered. The rest is retried
                // from the written offset after 5 ms: if 1500 of 2048 are taken, the next write
                // sends 548 from offset 1500. A negative result abandons the rest of the buffer.
                while( wr < mBufferSize && wr >= 0 )
                {
                    try { Thread.sleep(5); } catch(InterruptedException e) {}
                    int nLeft = mBufferSize - wr;
                    int n = mTrack.write( mBuffer, wr, nLeft );
                    if( n > 0 )
                    	wr += n;                    	
                    else if( n < 0 )
                    	break;
                }
        	}
        } 
    }
 
    private static native void ndkGameUpdateAudioTrack( short buf[] , int bufsize );
    private static native void ndkGameAudioSetSampleRate( int sampleRate );
};
