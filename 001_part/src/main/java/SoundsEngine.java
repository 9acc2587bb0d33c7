import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

/**
* this class is reponsible for playing sounds appropriately
*/
class SoundsEngine{
	/*data for "felt" sound, never loaded */
	private Sound felt;
	private byte[] feltBytes;
	/*data for "shot" sound */
	private Sound shot;
	private byte[] shotBytes;
	/*data for "player missed a life'' sound */
	private Sound missedLife;
	private byte[] missedLifeBytes=new byte[50000];
	/*for loading a sound*/
	private InputStream tune;
	/*this array holds all sounds to simplify stopping sounds*/
	private Sound[] sounds;
	/**
	*	constructor
	*/
	SoundsEngine(){
		/*loading 'missedLife' sound'*/
		try
		{
			// A missing resource gives a null stream, so the read throws and the catch leaves
			// missedLife null.
			tune = getClass().getResourceAsStream("/missedLife.wav");
			// A read may return fewer bytes than asked, so reads go on to the end of the stream or
			// of the array; the Sound is built from the whole array either way.
			readTune(missedLifeBytes);
			missedLife=new Sound(missedLifeBytes, Sound.FORMAT_WAV);
		}
		catch(OutOfMemoryError e)
		{e.printStackTrace();missedLife=null;}
		catch(Exception e)
		{e.printStackTrace();missedLife=null;}
		finally
		{closeTune();}
		/*initialize "shot'*/
		shotBytes=new byte[50000];
		/*loading sounds*/
		try
		{
			tune = getClass().getResourceAsStream("/shot.wav");
			readTune(shotBytes);
			shot=new Sound(shotBytes, Sound.FORMAT_WAV);
		}
		catch(OutOfMemoryError e)
		{e.printStackTrace();shot=null;}
		catch(Exception e)
		{e.printStackTrace();shot=null;}
		finally
		{closeTune();}
		/*store all sounds */
		sounds=new Sound[2];
		// Entries stay null for sounds that failed to load; stopAll skips them.
		sounds[0]=missedLife;
		sounds[1]=shot;
	}
	/*reads 'tune' into bytes until its end or the array's*/
	private void readTune(byte[] bytes) throws IOException
	{
		for(int n=0, r=0; n<bytes.length&&(r=tune.read(bytes, n, bytes.length-n))>0; n+=r);
	}
	/*closes 'tune', if it was opened*/
	private void closeTune()
	{
		try
		{if(tune!=null)tune.close();}
		catch(IOException e)
		{}
	}
	/*play "shot'' */
	void playShot()
	{
		// Null means loading failed, so the call does nothing.
		if(shot!=null)
		{
		try
		{	/*
			* stop playing other sounds */
			stopAll();
			/*once it stopped the sound cannot be played unless we initialize it again*/
			shot.init(shotBytes, Sound.FORMAT_WAV);
			// 1 plays the sound once.
			shot.play(1);
		}
		catch (IllegalArgumentException iae)
		{
		}
		}
	}
	/*play "missed Life' */
	void playMissedLife()
	{
		if(missedLife!=null)
		{
		try
		{	/*
			* stop playing other sounds */
			stopAll();
			/*once it stopped the sound cannot be played unless we initialize it again*/
			missedLife.init(missedLifeBytes, Sound.FORMAT_WAV);
			missedLife.play(1);
		}
		catch (IllegalArgumentException iae) 
		{
    	}
		}
	}
	/*this method will stop all sounds*/
	private void stopAll()
	{
		for(int i=0;i<sounds.length;i++)
		{
			if(sounds[i]!=null&&sounds[i].getState()==Sound.SOUND_PLAYING)
			{
				sounds[i].stop();
			}
		}
	}	
}
