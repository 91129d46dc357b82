public class SoundManager implements Runnable, javax.microedition.media.PlayerListener
{
	private String playerState = "uninitialized";
	
	// a nice way to know else
	public String label = "";
	
	// what is currently already loaded
	private String loadedResource = "";
	private String loadedMimeType = "";
	
	// what will be the next thing to play
	private String resource = "";
	private String mimeType = "audio/x-wav";
	
	// should we realize + prefetch the resource
	private boolean pendingPlay = false;
	
	// should we nuke the player and garbage collect
	private boolean collectGarbage = true;
	
	// media player and thread to play
	private javax.microedition.media.Player player = null;
	private Thread thread = null;
	
	// using volume control
	private int volume = 100;
	private boolean volumeEnabled = false;
	
	private int loopCount = 1;
	
	// should we listener to events from the thread
	private boolean listening = false;
	
	// debug log
	private boolean debug = false;
	private String log = "";
	private long startTime = 0;
	
	public SoundManager()
	{
		super();
	}

	// starts a new player thread to play the resource
	// loop times other than 0 and 1 are passed on as the
	// player's loop count
	public synchronized boolean play(String resource, String mimeType, int loopTimes)
	{
		String type = findSupportedType(mimeType);
		if (null != type)
		{
			// set the new resource
			this.resource = resource;
			this.mimeType = type;
			// killPlayer(false) below compares loadedResource with the resource just stored, so a
			// player already holding the same resource is kept for reuse.
			this.loopCount = loopTimes;
			
			// kill any existing player
			killPlayer(false);
			
			// start a thread and play
			thread = new Thread(this);
			// run() is synchronized on this manager, so the new thread waits until play() returns
			// and threads run one at a time.
			thread.start();
			
			return true;
		}
		
		System.out.println("Unsupported mime-type: " + mimeType);
		// Cleared so a failed playImmediately() does not turn the next play() into a prefetch
		// only.
		pendingPlay = false;
		return false;
	}
	
	// just like play, but realize + prefetch the player
	public synchronized boolean playImmediately(String resource, String mimeType, int loopTimes)
	{
		// With pendingPlay set, run() only creates, realizes and prefetches a changed resource and
		// never starts it. A later play() of the same resource then starts the prefetched player.
		pendingPlay = true;
		return play(resource, mimeType, loopTimes);
	}
	
	// stops the playback
	public synchronized void stop()
	{
		killPlayer(true);
	}
	
	// thread that runs the player, one at a time with play and stop
	public synchronized void run()
	{
		try
		{
			if (pendingPlay)
			{
				// realize and prefetch the player if the resource has changed
				if (!resource.equals(loadedResource))
				{
					createPlayer();
					player.realize();
					
					// set the colume level
					if (volumeEnabled && volume != 100)
					{
						System.out.println("Setting Volume to " + volume);
						try
						{
							javax.microedition.media.control.VolumeControl control = (javax.microedition.media.control.VolumeControl)player.getControl("javax.microedition.media.control.VolumeControl");
							control.setLevel(volume);
						}
						catch (Exception ex)
						{
							System.out.println("Unable to set volume: " + ex.toString());
						}
					}					
					
					// prefetch the player
					player.prefetch();
				}
				
				// If the resource was already loaded, this branch only clears the flag.
				pendingPlay = false;
			}
			else
			{
				// if the resource is the same as the already realized and prefetched resource
				if (resource.equals(loadedResource))
				{
					// set the colume level
					if (volumeEnabled && volume != 100)
					{
						System.out.println("Setting Volume to " + volume);
						try
						{
							javax.microedition.media.control.VolumeControl control = (javax.microedition.media.control.VolumeControl)player.getControl("javax.microedition.media.control.VolumeControl");
							control.setLevel(volume);
						}
						catch (Exception ex)
						{
							System.out.println("Unable to set volume: " + ex.toString());
						}
					}
					
					// may need to reset to 0 for repeats
					if (loadedMimeType.equals("audio/midi") || loadedMimeType.equals("audio/mid"))
					{
						try
						{
							// MIDI players are rewound before replay. A failure here is ignored so
							// start() still runs.
							player.setMediaTime(-1);
						}
						catch (Exception ex)
						{
							
						}
					}

					player.start();
				}
				else
				{
					createPlayer();
					
					player.realize();
					
					// set the colume level
					if (volumeEnabled && volume != 100)
					{
						System.out.println("Setting Volume to " + volume);
						try
						{
							javax.microedition.media.control.VolumeControl control = (javax.microedition.media.control.VolumeControl)player.getControl("javax.microedition.media.control.VolumeControl");
							control.setLevel(volume);
						}
						catch (Exception ex)
						{
							System.out.println("Unable to set volume: " + ex.toString());
						}
					}
					
					player.start();
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println("SoundManager.run(): " + ex.toString());
			
			// kill the player
			if (player != null)
			{
				try
				{
					player.stop();
				}
				catch (javax.microedition.media.MediaException e)
				{
				}
				
				player.deallocate();
				player.close();
				player = null;
				// Clearing loadedResource makes the next play build a fresh player.
				loadedResource = "";
				loadedMimeType = "";
				if (collectGarbage) System.gc();
			}
		}
	}
	
	// just made for the thread
	private void createPlayer()
	{
		try
		{
			if (debug)
			{
				log += "-- createPlayer --" + '\n';
				log += resource + '\n';
				log += mimeType + '\n';
				log += "--------------------" + '\n';
			}
			
			// create the player
			player = javax.microedition.media.Manager.createPlayer
			(
				getClass().getResourceAsStream(resource),
				mimeType
			);
			
			if (listening)
			{
				player.addPlayerListener(this);
			}
				
			// 0 and 1 are not passed on: 1 is the player's default and MMAPI rejects 0. -1 loops
			// without end.
			if (loopCount != 0 && loopCount != 1)
			{
				player.setLoopCount(loopCount);
			}
			
			// Set only once creation succeeded, so a failed create is not taken for a loaded
			// resource.
			loadedResource = resource;
			loadedMimeType = mimeType;
		}
		catch (Exception ex)
		{
			System.out.println("SoundManager.createPlayer(): " + ex.toString());
			
			// kill the player
			if (player != null)
			{
				try
				{
					player.stop();
				}
				catch (javax.microedition.media.MediaException e)
				{
				}
				
				player.deallocate();
				player.close();
				player = null;
				if (collectGarbage) System.gc();
			}
		}
	}
	
	// kill the existing player
	private void killPlayer(boolean force)
	{
		// Without force, a player holding the resource about to be played is kept. stop() forces
		// release.
		try
		{
			// kill the player if first time or different resource
			if (player != null && (!resource.equals(loadedResource) || force))
			{
				try
				{
					player.stop();
				}
				catch (javax.microedition.media.MediaException e)
				{
				}
				
				player.deallocate();
				player.close();
				player = null;
				loadedResource = "";
				loadedMimeType = "";
				if (collectGarbage) System.gc();
			}
		}
		catch (Exception ex)
		{
			System.out.println("SoundManager.killPlayer(): " + ex.toString());
		}
	}
	
	/**
	 * Returns the device's own spelling of the type: an exact match first, then a known alias,
	 * e.g. audio/mpeg may come back as audio/mp3. null means unsupported.
	 * getSupportedContentTypes(null) lists the types for every protocol.
	 */
	public String findSupportedType(String mimeType)
	{
		// normalise the requested type
		mimeType = mimeType.toLowerCase().trim();
		
		// get the supported types
		String[] types = javax.microedition.media.Manager.getSupportedContentTypes(null);
		
		// look for a direct match
		for (int i = 0; i < types.length; i++)
		{
			if (mimeType.equals(types[i]))
			{
				return types[i];
			}
		}

		// there was no direct match
		// check
		for (int i = 0; i < types.length; i++)
		{
			if (mimeType.equals("audio/mpeg"))
			{
				if (
					types[i].equals("audio/mp3") ||
					types[i].equals("audio/mpeg3") ||
					types[i].equals("audio/x-mpeg")
				)
				{
					return types[i];
				}
			}
			else if (mimeType.equals("audio/x-wav"))
			{
				if (
					types[i].equals("audio/wav")
				)
				{
					return types[i];
				}
			}
			else if (mimeType.equals("audio/midi"))
			{
				if (
					types[i].equals("audio/mid") ||
					types[i].equals("audio/x-midi")
				)
				{
					return types[i];
				}
			}
			else if (mimeType.equals("audio/x-smaf"))
			{
				if (
					types[i].equals("audio/mmf") ||
					types[i].equals("audio/x-mmf") ||
					types[i].equals("application/x-smaf") ||
					types[i].equals("application/x-smaf-audio") ||
					types[i].equals("application/vnd.smaf")
				)
				{
					return types[i];
				}
			}
			else if (mimeType.equals("application/x-smaf-audio") || mimeType.equals("application/x-smaf-phrase"))
			{
				if (
					types[i].equals("audio/mmf") || 
					types[i].equals("audio/x-mmf") ||
					types[i].equals("audio/x-smaf")
				)
				{
					return types[i];
				}
			}
		}
		
		return null;
	}
	
	public void setVolumeEnabled(boolean enabled)
	{
		this.volumeEnabled = enabled;
	}
	
	/**
	 * Clamped to 0..100. It takes effect only when run() next starts or creates a player, and 100
	 * skips the volume control.
	 */
	public void setVolume(int volume)
	{
		if (volume > 100)
		{
			volume = 100;
		}
		
		if (volume < 0)
		{
			volume = 0;
		}
		
		this.volume = volume;
	}

	public void playerUpdate(javax.microedition.media.Player player, String event, Object eventData)
	{
		// Reached only for players created while listening is set. Keeps the last event name.
		playerState = event;
		
		if (debug)
		{
			log += event + " @ " + (System.currentTimeMillis() - startTime) + "ms" + '\n';
		}
		
		System.out.println("SoundManager.currentState = " + event);
	}
	
}
