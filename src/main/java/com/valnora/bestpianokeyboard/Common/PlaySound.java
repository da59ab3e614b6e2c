package com.valnora.bestpianokeyboard.Common;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Sounds the piano's keys by synthesising each key's tone. Note ids 0-51 are the white keys A0..C8,
 * 52 is A#0 and 53-87 are C# D# F# G# A# of octaves 1-7.
 */
public class PlaySound {

    private static final int SAMPLE_RATE = 22050;
    private static final int[] WHITE_STEPS = {0, 2, 4, 5, 7, 9, 11};
    private static final int[] BLACK_STEPS = {1, 3, 6, 8, 10};

    /**
     * MIDI number of the key: A0 is 21, C8 is 108; -1 for an unknown id.
     */
    static int midiNote(int noteId) {
        if (noteId < 0 || noteId > 87) return -1;
        if (noteId < 2) return 21 + 2 * noteId;
        if (noteId < 52) return 24 + 12 * ((noteId - 2) / 7) + WHITE_STEPS[(noteId - 2) % 7];
        if (noteId == 52) return 22;
        return 24 + 12 * ((noteId - 53) / 5) + BLACK_STEPS[(noteId - 53) % 5];
    }

    public boolean playSound(Context context, int noteId) {
        return play(noteId, 1f);
    }

    public void playMutedSound(Context context, int noteId) {
        play(noteId, 0f);
    }

    /** Each key's tone, synthesised on its first press and kept for the next ones. */
    private final byte[][] tones = new byte[88][];

    /**
     * 16-bit little-endian PCM: a sine of the key's frequency that fades out over 0.75 s.
     */
    private static byte[] synthesise(int midi) {
        double frequency = 440 * Math.pow(2, (midi - 69) / 12.0);
        int frames = SAMPLE_RATE * 3 / 4;
        byte[] pcm = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            double t = (double) i / SAMPLE_RATE;
            short sample = (short) (Short.MAX_VALUE / 2 * Math.exp(-4 * t) * Math.sin(2 * Math.PI * frequency * t));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    private boolean play(int noteId, float volume) {
        int midi = midiNote(noteId);
        if (midi < 0) return false;
        if (tones[noteId] == null)
            tones[noteId] = synthesise(midi);
        byte[] pcm = tones[noteId];
        try {
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STATIC);
            track.write(pcm, 0, pcm.length);
            track.setVolume(volume);
            track.setNotificationMarkerPosition(pcm.length / 2);
            track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                @Override
                public void onMarkerReached(AudioTrack done) {
                    done.release();
                }

                @Override
                public void onPeriodicNotification(AudioTrack t) {
                }
            });
            track.play();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
