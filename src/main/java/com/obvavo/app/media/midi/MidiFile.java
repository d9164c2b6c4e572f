/*
 * Loads and saves a Standard MIDI File as a tick resolution plus a list of MidiTrack objects.
 * Reading checks the MThd header, then passes the raw bytes of each MTrk chunk to the MidiTrack
 * constructor and skips any other chunk type. Writing emits a format 1 header and has each track
 * write its own chunk. getTracks returns the live list, so changes made to it change what
 * writeToFile writes.
 */
package com.obvavo.app.media.midi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Standard MIDI File: cabeçalho MThd (formato, número de tracks, ticks por semínima) e as tracks.
 * Escreve sempre no formato 1 (várias tracks tocadas juntas); lê os formatos 0 e 1.
 */
public class MidiFile {

    private static final int FORMATO_VARIAS_TRACKS = 1;

    private int mResolution;
    private ArrayList<MidiTrack> mTracks;

    public MidiFile(int resolution, ArrayList<MidiTrack> tracks) {
        this.mResolution = resolution;
        this.mTracks = tracks;
    }

    public MidiFile(File arquivo) throws IOException {
        this(new FileInputStream(arquivo));
    }

    /**
     * Lê o arquivo inteiro e fecha o stream. Chunks de tipo desconhecido são pulados.
     */
    public MidiFile(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
        try {
            if (!"MThd".equals(lerTipoChunk(in))) {
                throw new IOException("Não é um arquivo MIDI (sem cabeçalho MThd)");
            }
            int tamanhoCabecalho = in.readInt();
            in.readUnsignedShort(); // formato: 0 e 1 são lidos do mesmo jeito
            int numTracks = in.readUnsignedShort();
            mResolution = in.readUnsignedShort();
            // A header longer than the standard 6 bytes is skipped past, so the next read starts
            // at the first chunk; with a length of 6 this skips 0 bytes.
            in.skipBytes(tamanhoCabecalho - 6);

            mTracks = new ArrayList<MidiTrack>();
            // Only MTrk chunks count toward numTracks. If the stream ends before that many are
            // found, readInt or readFully throws EOFException. A count of 0 reads no chunks.
            while (mTracks.size() < numTracks) {
                String tipo = lerTipoChunk(in);
                int tamanho = in.readInt();
                if ("MTrk".equals(tipo)) {
                    byte[] dados = new byte[tamanho];
                    in.readFully(dados);
                    mTracks.add(new MidiTrack(dados));
                } else {
                    in.skipBytes(tamanho);
                }
            }
        } finally {
            // The stream is closed here even when parsing fails, including a stream the caller
            // passed in.
            in.close();
        }
    }

    public int getResolution() {
        return mResolution;
    }

    public ArrayList<MidiTrack> getTracks() {
        return mTracks;
    }

    /**
     * A duração da track mais longa.
     */
    public long getLengthInTicks() {
        long comprimento = 0;
        // Each track's length already includes its End of Track tick. An empty track list gives 0.
        for (MidiTrack track : mTracks) {
            comprimento = Math.max(comprimento, track.getLengthInTicks());
        }
        return comprimento;
    }

    public void writeToFile(File arquivo) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(arquivo)));
        try {
            out.writeBytes("MThd");
            // The header body is always the 6 bytes written next: format, track count and
            // resolution.
            out.writeInt(6);
            out.writeShort(FORMATO_VARIAS_TRACKS);
            out.writeShort(mTracks.size());
            out.writeShort(mResolution);
            for (MidiTrack track : mTracks) {
                track.escrever(out);
            }
        } finally {
            out.close();
        }
    }

    private static String lerTipoChunk(DataInputStream in) throws IOException {
        byte[] tipo = new byte[4];
        in.readFully(tipo);
        // ISO-8859-1 maps each byte to exactly one char, so the four bytes compare directly with
        // "MThd" or "MTrk".
        return new String(tipo, "ISO-8859-1");
    }
}
