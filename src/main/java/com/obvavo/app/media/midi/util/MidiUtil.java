package com.obvavo.app.media.midi.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Conversões de tempo MIDI. mpqn = microssegundos por semínima; resolution = ticks por semínima.
 */
public class MidiUtil {

    /**
     * Ticks em milissegundos: ticks * mpqn / (resolution * 1000), truncado. Com mpqn 1000000
     * (60 BPM) e resolution 480, 720 ticks dão 1500 ms.
     */
    public static long ticksToMs(long ticks, int mpqn, int resolution) {
        return ticks * mpqn / (resolution * 1000L);
    }

    public static long ticksToMs(long ticks, float bpm, int resolution) {
        return ticksToMs(ticks, bpmToMpqn(bpm), resolution);
    }

    public static double msToTicks(double ms, int mpqn, int resolution) {
        return ms * 1000.0 * resolution / mpqn;
    }

    public static int bpmToMpqn(float bpm) {
        return Math.round(60000000f / bpm);
    }

    /**
     * Quantidade de tamanho variável do SMF: 7 bits por byte, do mais significativo ao menos,
     * com o bit 7 ligado em todos os bytes menos o último (0x80 vira 81 00).
     */
    public static void escreverQuantidadeVariavel(OutputStream out, long valor) throws IOException {
        int bytes = 1;
        while (bytes < 4 && (valor >> (7 * bytes)) != 0) {
            bytes++;
        }
        for (int i = bytes - 1; i > 0; i--) {
            out.write((int) ((valor >> (7 * i)) & 0x7F) | 0x80);
        }
        out.write((int) (valor & 0x7F));
    }

    /**
     * Lê uma quantidade de tamanho variável (no máximo 4 bytes no SMF).
     */
    public static long lerQuantidadeVariavel(InputStream in) throws IOException {
        long valor = 0;
        for (int i = 0; i < 4; i++) {
            int b = lerByte(in);
            valor = (valor << 7) | (b & 0x7F);
            if ((b & 0x80) == 0) {
                return valor;
            }
        }
        throw new IOException("Quantidade variável com mais de 4 bytes");
    }

    public static int lerByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException("Fim inesperado dos dados MIDI");
        }
        return b;
    }
}
