/*
 * Checks that sounds play only while sound is on, and that SoundsEngine gets its wav resources
 * whole even from streams that give few bytes per read. With sound off, ten misses cost a life and
 * both Sound objects stay stopped. With sound back on, a miss plays the shot, and the next lost
 * life plays missedLife.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.nokia.mid.sound.Sound;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class SoundTest
{
    @Test
    public void shotsAndTheLostLifeSoundPlayOnlyWhenSoundIsOn() throws Exception
    {
        Game game = new Game();
        // The entry shows the current state, so picking "Sound: on" turns sound off and renames
        // the entry.
        game.pick("Sound: on");
        assertEquals("Sound: off", game.list().getString(2));
        DucksCanvas canvas = game.play("New game");
        for (int i = 0; i < 10; i++)
        {
            game.miss();
        }
        // Ten misses cost one of the three lives.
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

    @Test
    public void soundsAreReadWholeFromAStreamThatGivesAFewBytesAtATime() throws Exception
    {
        // SoundsEngine from a loader whose resource streams return at most 100 bytes a read
        ClassLoader loader = new ClassLoader(SoundTest.class.getClassLoader())
        {
            // Only SoundsEngine is defined here, from its own class file. findLoadedClass stops a
            // second loadClass from defining it again, which defineClass would refuse.
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                if (!name.equals("SoundsEngine")) return super.loadClass(name, resolve);
                Class<?> c = findLoadedClass(name);
                if (c != null) return c;
                byte[] b = bytes(name + ".class");
                return defineClass(name, b, 0, b.length);
            }

            public InputStream getResourceAsStream(String name)
            {
                return new FilterInputStream(getParent().getResourceAsStream(name))
                {
                    public int read(byte[] b, int off, int len) throws IOException
                    {
                        // With reads capped at 100 bytes, one read returns only part of a file, so
                        // a reader that relies on a single read would end up with a partial array.
                        return super.read(b, off, Math.min(len, 100));
                    }
                };
            }
        };
        Constructor<?> k = loader.loadClass("SoundsEngine").getDeclaredConstructor();
        k.setAccessible(true);
        Object engine = k.newInstance();
        for (String sound : new String[] {"missedLife", "shot"})
        {
            byte[] wav = bytes(sound + ".wav");
            byte[] read = (byte[]) Game.field(engine.getClass(), engine, sound + "Bytes");
            // The array read may be longer than the file, so only its first wav.length bytes are
            // compared.
            assertArrayEquals(wav, Arrays.copyOf(read, wav.length));
        }
    }

    private static byte[] bytes(String resource)
    {
        try
        {
            // This reads the file behind the resource's URL, so the expected bytes do not pass
            // through the capped stream.
            return Files.readAllBytes(Paths.get(SoundTest.class.getClassLoader().getResource(resource).toURI()));
        }
        catch (Exception e)
        {
            throw new AssertionError(resource, e);
        }
    }

    private static int state(DucksCanvas canvas, String sound)
    {
        // The Sound object sits in the engine's private field named after the sound.
        return ((Sound) Game.field(SoundsEngine.class, canvas.soundsEngine, sound)).getState();
    }
}
