/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound), which no
 * registry serves: only what Veldato Konak calls. The speaker is the phone's:
 * this keeps the tone data and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
  public static final int FORMAT_TONE = 1;

  private byte[] data;
  private int type;

  public Sound(byte[] data, int type) {
    init(data, type);
  }

  public void init(byte[] data, int type) {
    this.data = data;
    this.type = type;
  }

  /**
   * Silent here; Nokia's Sound plays the tone.
   */
  public void play(int loop) {
  }

  public void stop() {
  }
}
