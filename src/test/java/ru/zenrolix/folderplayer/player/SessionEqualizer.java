package ru.zenrolix.folderplayer.player;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The host's part for the equalizer: on SDK 35 Robolectric's Equalizer keeps neither the audio
 * session it is bound to nor a band level range other than [0, 0]. This shadow records the session
 * of each Equalizer made and gives the bands a range of [-RANGE, RANGE] millibels.
 */
@Implements(Equalizer.class)
public class SessionEqualizer extends ShadowEqualizer {
    public static final short RANGE = 1500;
    /**
     * Insertion order is kept, so the last Equalizer made for a session can be found. Entries are
     * never removed here, so tests clear the map.
     */
    public static final Map<Equalizer, Integer> sessions = new LinkedHashMap<>();

    @RealObject
    private Equalizer equalizer;

    @Implementation
    protected void __constructor__(int priority, int audioSession) {
        // The session is recorded before the real constructor runs, so it is logged even if that
        // constructor throws.
        sessions.put(equalizer, audioSession);
        Shadow.invokeConstructor(Equalizer.class, equalizer,
                ClassParameter.from(int.class, priority), ClassParameter.from(int.class, audioSession));
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // The request is the 4-byte, native-order id of PARAM_LEVEL_RANGE. The reply packs two
        // shorts: -1500, then 1500.
        ByteBuffer levelRange = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, Equalizer.PARAM_LEVEL_RANGE);
        if (parameter.equals(levelRange)) {
            return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort(0, (short) -RANGE).putShort(2, RANGE));
        }
        return super.getDefaultParameter(parameter);
    }
}
