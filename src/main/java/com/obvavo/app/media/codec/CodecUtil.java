/*
 * Builds a shared table from integer ids to sound file base names, and supplies big-endian readers
 * for bytes, ints and fixed-length strings from either a FileChannel or a DataInputStream. The
 * table is filled once in the static initializer, and Encoder looks up ids in it by name when it
 * writes a bank's file table.
 */
package com.obvavo.app.media.codec;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public class CodecUtil {

    public static boolean debugLog;

    public static String[] TERCAS_FILE_SYSTEM = new String[]{"Mib", "Sib", "Fa", "Do", "Sol", "Re", "La", "Mi", "Si", "Fa#", "Reb", "Lab", "Mib", "Sib", "Fa", "Do"};
    public static String[] QUINTAS_FILE_SYSTEM = new String[]{"Si", "Fa#", "Reb", "Lab", "Mib", "Sib", "Fa", "Do", "Sol", "Re", "La", "Mi", "Si", "Fa#", "Reb", "Lab"};
    public static String[] variacaoArray = new String[]{"2", "2", "3", "4", "7"};

    /**
     * Filled only by the static initializer, where ids 1 to 56 map to their own decimal text and
     * ids 57 to 99 are never assigned.
     */
    public static final HashMap<Integer, String> tabelaIds = new HashMap<Integer, String>();

    public static ByteBuffer bb1Byte;

    public static ByteBuffer bb4Bytes;

    static
    {
        for(int i = 1; i <= 41; i++)
        {
            tabelaIds.put(i, "" + i);
        }
        for(int i = 42; i <= 56; i++)
        {
            tabelaIds.put(i, "" + i);
        }
        // Bass names get ids from 100 upward in row-then-column order, and any name already
        // present is skipped. Row 0 column 0 gives "Mib2" id 100, and its repeat at column 12 gets
        // no id.
        int i = 100;
        for(int j = 0; j < 5; j++)// 5 linhas
            for(int k = 0; k < 16; k++)// 16 colunas
            {
                String s = getCaminhoSomBaixo(j, k);
                if(!tabelaIds.containsValue(s))
                {
                    tabelaIds.put(i, s);
                    i++;
                }
            }

        dumpTabelaIds();

        bb1Byte = ByteBuffer.allocate(1);
        bb4Bytes = ByteBuffer.allocate(4);
    }

    /**
     * Row 0 takes its name from TERCAS_FILE_SYSTEM and rows 1 to 4 from QUINTAS_FILE_SYSTEM, each
     * followed by the variacaoArray entry for that row; row must be 0..4 and column 0..15.
     */
    public static String getCaminhoSomBaixo(int linha, int coluna)
    {
        String camninho = null;
        if(linha == 0)
            camninho = TERCAS_FILE_SYSTEM[coluna] + variacaoArray[linha];
        else
            camninho = QUINTAS_FILE_SYSTEM[coluna] + variacaoArray[linha];

        return camninho;
    }

    public static void dumpTabelaIds()
    {
    }

    public static byte lerProximoByte(FileChannel fcIn) throws IOException
    {
        // Every call reuses the same static buffer: clear resets it, the channel fills it and flip
        // exposes what was read.
        bb1Byte.clear();
        fcIn.read(bb1Byte);
        bb1Byte.flip();

        return bb1Byte.get();
    }

    public static int lerProximoInteiro(FileChannel fcIn) throws IOException {

        bb4Bytes.clear();
        fcIn.read(bb4Bytes);
        bb4Bytes.flip();

        // ByteBuffer reads big-endian by default, which matches the order DataOutputStream uses
        // when Encoder writes the bank.
        return bb4Bytes.getInt();
    }

    public static String lerStringBytes(FileChannel fcIn, int tam) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(tam);
        fcIn.read(bb);
        return new String(bb.array());
    }

    public static byte lerProximoByte(DataInputStream dis) throws IOException {
        return dis.readByte();
    }

    public static int lerProximoInteiro(DataInputStream dis) throws IOException {
        return dis.readInt();
    }

    public static String lerStringBytes(DataInputStream dis, int tam) throws IOException {
        // A length outside 0..1000 is treated as a corrupt bank before any array is allocated.
        if(tam > 1000 || tam < 0)
        {
            throw new IOException("Tentando alocar uma string muito grande, o banco está provavelmente corrompido, tam: "+tam);
        }
        byte[] buffer = new byte[tam];
        dis.read(buffer);
        return new String(buffer);
    }

    public static void log(String msg)
    {
        if(debugLog)
            System.out.println(msg);
    }

}
