import static org.junit.Assert.assertEquals;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

public class SoundTest
{
    @Test
    public void shotsAndTheLostLifeSoundPlayOnlyWhenSoundIsOn() throws Exception
    {
        Game game = new Game();
        game.pick("Sound: on");
        assertEquals("Sound: off", game.list().getString(2));
        DucksCanvas canvas = game.play("New game");
        for (int i = 0; i < 10; i++)
        {
            game.miss();
        }
        assertEquals(2, game.get("lives"));
        assertEquals(Sound.SOUND_STOPPED, state(canvas, "shot"));
        assertEquals(Sound.SOUND_STOPPED, state(canvas, "missedLife"));

        game.pause();
        game.pick("Sound: off");
        game.play("Continue");
        game.miss();
        assertEquals(Sound.SOUND_PLAYING, state(canvas, "shot"));
        for (int i = 0; i < 9; i++)
        {
            game.miss();
        }
        assertEquals(1, game.get("lives"));
        assertEquals(Sound.SOUND_PLAYING, state(canvas, "missedLife"));
    }

    private static int state(DucksCanvas canvas, String sound)
    {
        return ((Sound) Game.field(SoundsEngine.class, canvas.soundsEngine, sound)).getState();
    }
}
