package veldato;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

/**
 * Plays Nokia tone data once, on its own thread started by the constructor.
 */
public class SoundPlayer
    implements Runnable, SoundListener {

  private Sound sound;
  private byte[] soundData;
  private Thread playerThread = null;

  /*
   * Constructs a new sound and starts playing it.
   *
   * @param soundData The tone data in a byte array.
   */
  public SoundPlayer(byte[] soundData) {
    this.soundData = soundData;
    playerThread = new Thread(this);
    // Playing on its own thread keeps the constructor's caller from waiting while the tone data is
    // set up.
    playerThread.start();
  }

  /**
   * Plays the sound data.
   *
   * @see java.lang.Runnable
   */
  public void run() {
    play(soundData);
  }

  public void soundStateChanged(Sound sound, int event) {
  }

  /**
   * Stops the sound.
   */
  void stop() {
    this.playerThread = null;
    this.sound.stop();
  }

  /**
   * Private utility method to play a sound from the byte array.
   */
  private void play(byte[] soundData) {
    try {
      sound = new Sound(soundData, Sound.FORMAT_TONE);
      sound.init(soundData, Sound.FORMAT_TONE);
      // Plays the tone once.
      sound.play(1);
    }
    catch (Exception e) {
      System.out.println("Exception in sound playing:" + e.toString());
    }

  }
}
