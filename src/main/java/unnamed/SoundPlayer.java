/*
 * Plays one MIDI track through a single MMAPI Player created and prefetched in the constructor.
 * play resumes from the saved mediaTime, pause stores the stopped position, and release closes the
 * player for good. The static playState records the state passed to play, -1 when paused or -2
 * when released; setVolume does nothing after release. As the player's listener, it restarts the
 * track at end of media while soundMode is 1 and MainCanvas.state is 10. Every exception is
 * swallowed, so a failed load leaves the fields null and each method returns quietly.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Gracz muzyki MIDI w tle.
 * Obsluguje odtwarzanie, pauze, zwalnianie, kontrole glosnosci.
 */
public final class SoundPlayer implements PlayerListener {

    // Stan odtwarzacza / status zwalniania
    public static int playState = -1;

    public Player player;
    public VolumeControl volumeControl;
    public long mediaTime;

    public SoundPlayer(MainCanvas aCanvas) {
        mediaTime = 0;
        try {
            InputStream is = getClass().getResourceAsStream("/RiverStorm.mid");
            player = Manager.createPlayer(is, "audio/midi");
            // Plays once; the looping is done by playerUpdate.
            player.setLoopCount(1);
            player.prefetch();
            player.addPlayerListener(this);
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            // The volume is scaled by 20 onto VolumeControl's 0..100 scale: 3 gives 60.
            volumeControl.setLevel(MainCanvas.volume * 20);
        } catch (Exception e) {
        }
    }

    // Rozpocznij/kontynuuj odtwarzanie.
    public final void play(int newState) {
        try {
            if (player == null) return;
            int state = player.getState();
            // A closed player cannot restart, and a started one is already playing.
            if (state == Player.CLOSED || state == Player.STARTED) return;
            if (state == Player.UNREALIZED || state == Player.REALIZED) {
                player.prefetch();
            }
            // Resumes where pause stopped, or at 0 the first time.
            player.setMediaTime(mediaTime);
            playState = newState;
            player.start();
        } catch (Exception e) {
        }
    }

    // Wstrzymaj odtwarzanie, zapisz pozycje.
    public final void pause() {
        try {
            if (player == null) return;
            int state = player.getState();
            if (state == Player.STARTED) {
                playState = -1;
                player.stop();
                // The position is read after stopping, so play continues from there.
                mediaTime = player.getMediaTime();
            }
        } catch (Exception e) {
        }
    }

    // Zwolnij zasoby odtwarzacza.
    public final void release() {
        try {
            if (player == null) return;
            int state = player.getState();
            if (state != Player.CLOSED) {
                playState = -2;
                player.close();
            }
        } catch (Exception e) {
        }
    }

    // Ustaw poziom glosnosci.
    public final void setVolume(int level) {
        // After release the control belongs to a closed player, so it is left alone.
        if (playState != -2 && volumeControl != null) {
            volumeControl.setLevel(level);
        }
    }

    // Odtwarzaj gdy tryb muzyki == 1, w przeciwnym razie wstrzymaj.
    public final void updateMusic() {
        if (MainCanvas.soundMode == 1) {
            play(0);
        } else {
            pause();
        }
    }

    public final void playerUpdate(Player p, String event, Object data) {
        try {
            if (event == PlayerListener.END_OF_MEDIA && MainCanvas.soundMode == 1
                    && MainCanvas.state == 10) {
                // Resets the position so the track loops from its start.
                mediaTime = 0;
                play(0);
            }
        } catch (Exception e) {
        }
    }
}
