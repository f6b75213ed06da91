package com.norrivik.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The game's music and sound effects. A sound is the raw resource the game names, its folder and
 * extension dropped ("sound/click.ogg" is raw/click). Music plays on a MediaPlayer; effects are
 * named EffectSounds whose variants are loaded into a SoundPool, one variant played at random.
 */
public class GameSound {

    /** The background music that playBGM plays. */
    private static final String BGM = "opening_sound";

    private static final Random RANDOM = new Random();
    private static GameSound instance;

    private final Context mContext;
    final SoundPool mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    private final Map<String, Integer> mSoundIds = new HashMap<String, Integer>();
    private final Map<String, EffectSound> mEffects = new HashMap<String, EffectSound>();
    private EffectSound mLastEffect;
    MediaPlayer mMusic;
    private boolean mMusicPaused;
    private float mMusicVolume = 1f;
    private float mSoundVolume = 1f;

    private GameSound(Context context) {
        mContext = context;
    }

    /** One GameSound per application; a new application (a new process) gets a new one. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.mContext != app)
            instance = new GameSound(app);
    }

    public static GameSound getInstance() {
        return instance;
    }

    /** A random int from min (inclusive) to max (exclusive). */
    public static int getRandom(int min, int max) {
        return min + RANDOM.nextInt(max - min);
    }

    private int getRawId(String name) {
        String n = name.substring(name.lastIndexOf('/') + 1);
        if (n.indexOf('.') >= 0)
            n = n.substring(0, n.indexOf('.'));
        return mContext.getResources().getIdentifier(n.toLowerCase(), "raw", mContext.getPackageName());
    }

    /** Stops the music that plays and starts the named one. */
    public synchronized void playMusic(String name, boolean loop) {
        stopMusic();
        int id = getRawId(name);
        if (id == 0) {
            Log.w("engine", "No music " + name);
            return;
        }
        mMusic = MediaPlayer.create(mContext, id);
        if (mMusic == null) {
            Log.w("engine", "Can't play music " + name);
            return;
        }
        mMusic.setLooping(loop);
        mMusic.setVolume(mMusicVolume, mMusicVolume);
        mMusic.start();
    }

    public void playBGM() {
        playMusic(BGM, true);
    }

    public synchronized void pauseMusic() {
        if (mMusic != null && mMusic.isPlaying()) {
            mMusic.pause();
            mMusicPaused = true;
        }
    }

    /** Resumes only music that pauseMusic paused. */
    public synchronized void resumeMusic() {
        if (mMusic != null && mMusicPaused) {
            mMusic.start();
            mMusicPaused = false;
        }
    }

    public synchronized void stopMusic() {
        if (mMusic != null) {
            mMusic.stop();
            mMusic.release();
            mMusic = null;
        }
        mMusicPaused = false;
    }

    public synchronized void setMusicVolume(float volume) {
        mMusicVolume = volume;
        if (mMusic != null)
            mMusic.setVolume(volume, volume);
    }

    public void setSoundVolume(float volume) {
        mSoundVolume = volume;
    }

    /** Starts a new effect; the following addEffectSound calls add its variants. */
    public synchronized void createEffectSound(String name) {
        mLastEffect = new EffectSound(name);
        mEffects.put(name, mLastEffect);
    }

    public synchronized void addEffectSound(String fileName) {
        if (mLastEffect != null)
            mLastEffect.addSound(fileName);
    }

    /** Plays one of the named effect's variants; an unknown or empty effect plays nothing. */
    public void playEffect(String name) {
        EffectSound effect = mEffects.get(name);
        if (effect != null && !effect.vValue.isEmpty())
            effect.play();
    }

    /** Loads a sound into the pool once. */
    public synchronized void loadSoundPool(String sound) {
        if (mSoundIds.containsKey(sound))
            return;
        int id = getRawId(sound);
        if (id != 0)
            mSoundIds.put(sound, mSoundPool.load(mContext, id, 1));
        else
            Log.w("engine", "No sound " + sound);
    }

    public void playEffectSound(String sound) {
        Integer id = mSoundIds.get(sound);
        if (id != null)
            mSoundPool.play(id, mSoundVolume, mSoundVolume, 1, 0, 1f);
    }
}
