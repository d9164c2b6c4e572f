/*
 * Holds a track name and serializes it as a meta event of type 0x03, handing the type and the
 * name's UTF-8 bytes to escreverMeta.
 */
package com.obvavo.app.media.midi.event.meta;

import com.obvavo.app.media.midi.event.MidiEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Meta evento Sequence/Track Name (FF 03 tamanho texto). O texto vai em UTF-8.
 */
public class TrackName extends MidiEvent {

    public static final int TIPO_META = 0x03;
    public static final Charset CHARSET = Charset.forName("UTF-8");

    private String mName;

    public TrackName(long tick, long delta, String name) {
        super(tick, delta);
        this.mName = name;
    }

    public String getTrackName() {
        return mName;
    }

    @Override
    public void escreverDados(OutputStream out) throws IOException {
        // The payload is sized in bytes, not characters: "ção" is 3 characters but 4 bytes in
        // UTF-8.
        escreverMeta(out, TIPO_META, mName.getBytes(CHARSET));
    }

    @Override
    public String toString() {
        return super.toString() + ", name=" + mName + "}";
    }
}
