/*
 * Plays short sounds through a SoundPool and one looping background track through a MediaPlayer,
 * both reading from the app's assets. load returns a sample id that sits in m_loading_sounds until
 * onLoadComplete fires. Any play of that id asked for in the meantime is queued in
 * m_delayed_sounds and started once the load finishes. That finishing step is posted to the GL
 * thread. After release, the sound-effect methods that check m_pool return early.
 */
package com.ralvanex.framework.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.utils.DLOG;
import com.ralvanex.framework.utils.LOG;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SQSoundPool implements SoundPool.OnLoadCompleteListener
{
	/**
	 * Sample ids whose load has started but not yet completed.
	 */
	private Set<Integer>    m_loading_sounds = new HashSet<Integer>();
	/**
	 * Plays asked for while their sample was still loading, kept in request order.
	 */
	private List<DelayedSoundData> m_delayed_sounds = new ArrayList<DelayedSoundData>();
	private SoundPool  m_pool;
	private MediaPlayer m_player;

	public SQSoundPool( )
	{
		// At most 10 effects play at once, all on the music stream.
		m_pool = new SoundPool( 10, AudioManager.STREAM_MUSIC, 0 );
		m_pool.setOnLoadCompleteListener( this );
		m_player = new MediaPlayer();
	}

	public void release()
	{
		m_pool.release();
		m_pool = null;
	}

	/**
	 * Returns the SoundPool sample id, or -1 if the asset cannot be opened as a file descriptor,
	 * which openFd refuses for compressed assets.
	 */
	public int load( String asset_path )
	{
		int result = -1;
		AssetFileDescriptor file_descriptor = null;

		try {
		    file_descriptor = SQActivity.getInstance().getAssets().openFd( asset_path );
		} catch (Exception exp) {
			LOG.ERROR(exp.getMessage());
		}

		if( file_descriptor != null )
		{
			result = m_pool.load( file_descriptor, 1 );
			m_loading_sounds.add( new Integer(result) );
			try { file_descriptor.close(); } catch( IOException e ) {}
		}
		DLOG.INFO("Загрузка звука начата: " + asset_path + " sampleid: " + result);

		return result;
	}

	/**
	 * Returns the stream id, or -1 when the id is negative, the pool is released, or the play was
	 * queued; a queued play's stream id never reaches the caller.
	 */
	public int play( int sample_id, int loop_count )
	{
		if( sample_id < 0 ) {
			return -1;
		}

		if( m_pool == null ) {
			return -1;
		}

		Integer int_id = new Integer(sample_id);
		if( m_loading_sounds.contains(int_id) )
		{
			m_delayed_sounds.add( new DelayedSoundData( sample_id, loop_count ) );
			return -1;
		}
		else
		{
			return do_play( sample_id, loop_count );
		}
	}

	private int do_play( int sample_id, int loop_count )
	{
		// Both volumes are 1, priority is 1 and the rate is normal; a loop_count of -1 loops
		// forever and 0 plays once.
		int stream_id = m_pool.play( sample_id, 1, 1, 1, loop_count, 1F);

		return stream_id;
	}


	public void stop( int stream_id )
	{
		if( m_pool == null ) {
			return;
		}

		m_pool.stop( stream_id );
	}

	public void pause( int stream_id )
	{
		if( m_pool == null ) {
			return;
		}

		m_pool.pause( stream_id );
	}

	public void resume( int stream_id )
	{
		if( m_pool == null ) {
			return;
		}

		m_pool.resume( stream_id );
	}

	public void unload( int sample_id )
	{
		if( m_pool == null ) {
			return;
		}

		m_pool.unload( sample_id );
	}

	/**
	 * Points the player at the asset with its offset and length inside the package, prepares it
	 * synchronously and sets it to loop; an unloaded player is recreated first.
	 */
	public void load_music( String asset_path )
	{
		if( m_player == null ) {
			m_player = new MediaPlayer();
		}

		AssetFileDescriptor file_descriptor = null;

		try {
			file_descriptor = SQActivity.getInstance().getAssets().openFd( asset_path );
		} catch (Exception exp) {
			LOG.ERROR(exp.getMessage());
		}

		if( file_descriptor == null ) {
			return;
		}

		try {
			m_player.reset();
			m_player.setDataSource(file_descriptor.getFileDescriptor(), file_descriptor.getStartOffset(), file_descriptor.getLength());
			m_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			m_player.prepare();
			m_player.setLooping(true);
		}
		catch( IOException e )
		{
			LOG.ERROR(e.getMessage());
		}
		catch( SecurityException e )
		{
			LOG.ERROR(e.getMessage());
		}
		finally
		{
			try { file_descriptor.close(); } catch( IOException e ) {}
		}
	}

	public void play_music()
	{
		if( m_player == null ) {
			return;
		}

		// Looping is set again in case something cleared it after load_music.
		if( !m_player.isLooping() ) {
			m_player.setLooping(true);
		}

		m_player.start();
	}

	/**
	 * Pauses rather than stops, so a later play_music resumes from the same position.
	 */
	public void stop_music()
	{
		if( m_player != null ) {
			m_player.pause();
		}
	}

	/**
	 * After this the player is gone; load_music must run before play_music does anything.
	 */
	public void unload_music()
	{
		if( m_player != null )
		{
			m_player.stop();
			m_player.release();
			m_player = null;
		}
	}

	/**
	 * isMusicActive reports music from any app, including this pool's own player.
	 */
	public boolean background_playing( )
	{
		Context context = SQActivity.getInstance().getApplicationContext();
		AudioManager audio_manager = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );
		return audio_manager.isMusicActive();
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, final int sampleId, int status)
	{
		DLOG.INFO("Загрузка звука завершена: " + sampleId + " статус: " + status);

		// Обработка завершения загрузки выполняется в GLThread.
		SQActivity.safePostToGLThread(new Runnable() {
			@Override
			public void run() {
				on_load_complete(sampleId);
			}
		});
	}

	/**
	 * Starts and removes every queued play for the finished sample; if the pool was released
	 * meanwhile, those entries are dropped without playing. The load status is only logged, so a
	 * failed load still hands its queued plays to do_play.
	 */
	private void on_load_complete( int sampleId )
	{
		m_loading_sounds.remove(new Integer(sampleId));
		Iterator<DelayedSoundData> sound_data_iterator = m_delayed_sounds.iterator();
		while( sound_data_iterator.hasNext() )
		{
			DelayedSoundData dsd = sound_data_iterator.next();
			if( dsd.sample_id == sampleId )
			{
				if( m_pool != null )
				{
					LOG.INFO("Запуск отложенного проигрывания звука: " + sampleId);
					do_play( dsd.sample_id, dsd.loop_count );
				}
				sound_data_iterator.remove();
			}
		}
	}

	private class DelayedSoundData
	{
		public int sample_id;
		public int loop_count;
 
		public DelayedSoundData( int sample_id, int loop_count )
		{
			this.sample_id = sample_id;
			this.loop_count = loop_count;
		}
	}
}
