package com.obvavo.app.media.midi;

import com.obvavo.app.media.midi.util.MidiUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
        InputStream in = new BufferedInputStream(stream);
        try {
            if (!"MThd".equals(lerTipoChunk(in))) {
                throw new IOException("Não é um arquivo MIDI (sem cabeçalho MThd)");
            }
            int tamanhoCabecalho = lerInt(in, 4);
            lerInt(in, 2); // formato: 0 e 1 são lidos do mesmo jeito
            int numTracks = lerInt(in, 2);
            mResolution = lerInt(in, 2);
            pular(in, tamanhoCabecalho - 6);

            mTracks = new ArrayList<MidiTrack>();
            while (mTracks.size() < numTracks) {
                String tipo = lerTipoChunk(in);
                int tamanho = lerInt(in, 4);
                if ("MTrk".equals(tipo)) {
                    byte[] dados = new byte[tamanho];
                    for (int i = 0; i < tamanho; i++) {
                        dados[i] = (byte) MidiUtil.lerByte(in);
                    }
                    mTracks.add(new MidiTrack(dados));
                } else {
                    pular(in, tamanho);
                }
            }
        } finally {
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
        for (MidiTrack track : mTracks) {
            comprimento = Math.max(comprimento, track.getLengthInTicks());
        }
        return comprimento;
    }

    public void writeToFile(File arquivo) throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(arquivo));
        try {
            out.write(new byte[]{'M', 'T', 'h', 'd'});
            escreverInt(out, 6, 4);
            escreverInt(out, FORMATO_VARIAS_TRACKS, 2);
            escreverInt(out, mTracks.size(), 2);
            escreverInt(out, mResolution, 2);
            for (MidiTrack track : mTracks) {
                track.escrever(out);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Inteiro sem sinal, big-endian, com a quantidade de bytes pedida.
     */
    static void escreverInt(OutputStream out, int valor, int bytes) throws IOException {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((valor >> (8 * i)) & 0xFF);
        }
    }

    private static int lerInt(InputStream in, int bytes) throws IOException {
        int valor = 0;
        for (int i = 0; i < bytes; i++) {
            valor = (valor << 8) | MidiUtil.lerByte(in);
        }
        return valor;
    }

    private static String lerTipoChunk(InputStream in) throws IOException {
        char[] tipo = new char[4];
        for (int i = 0; i < 4; i++) {
            tipo[i] = (char) MidiUtil.lerByte(in);
        }
        return new String(tipo);
    }

    private static void pular(InputStream in, long quantidade) throws IOException {
        for (long i = 0; i < quantidade; i++) {
            MidiUtil.lerByte(in);
        }
    }
}
