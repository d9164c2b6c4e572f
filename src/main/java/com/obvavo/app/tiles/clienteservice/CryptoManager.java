package com.obvavo.app.tiles.clienteservice;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Codificacao e string de validacao (sv) das requisicoes do ClienteService.
 * <p>
 * enconde/decode: Base64 URL-safe do texto em UTF-8, sem quebras nem padding (cabe num cookie e
 * num campo JSON). A sv de um texto e o SHA-256 dele em hexadecimal; aplicar a sv acrescenta ao
 * texto, apos SEP_SV, o HMAC-SHA256 do texto com a sv como chave, que o servidor confere com a sv
 * que ele conhece (recalculada a partir do texto ou a do cookie SV).
 */
public class CryptoManager {

    static final String SEP_SV = ".";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int FLAGS_BASE64 = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public String enconde(String entrada) {
        return Base64.encodeToString(entrada.getBytes(UTF8), FLAGS_BASE64);
    }

    public String decode(String entradaCodificada) {
        return new String(Base64.decode(entradaCodificada, FLAGS_BASE64), UTF8);
    }

    public String gerarStringValidacaoFromString(String entrada) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        return toHex(md.digest(entrada.getBytes(UTF8)));
    }

    public String aplicarStringValidacao(String entrada, String sv) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(sv.getBytes(UTF8), "HmacSHA256"));
        return entrada + SEP_SV + toHex(mac.doFinal(entrada.getBytes(UTF8)));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
