/*
 * Starts the app and serves a fixed JSON body from an HTTP server on the loopback address. It
 * checks that the app's GET request hands exactly that body to its callback.
 */
package com.obvavo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvavo.activity.AppIniciado;
import com.obvavo.activity.ObvaVoActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Requests of the started app to a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class GerenciadorRedeTest {

    @Test
    public void fazerGetEntregaOCorpoDaResposta() throws Exception {
        ObvaVoActivity a = AppIniciado.iniciar().get();
        // Port 0 lets the system pick a free port, which is read back through getAddress() when
        // the URL is built.
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/obtermusiquinhas", troca -> {
            byte[] corpo = "[\"musica1\"]".getBytes(StandardCharsets.UTF_8);
            troca.sendResponseHeaders(200, corpo.length);
            troca.getResponseBody().write(corpo);
            troca.close();
        });
        servidor.start();
        // A one-element array lets the lambda store the answer; null means nothing has arrived
        // yet.
        String[] resposta = new String[1];
        try {
            a.gerenciadorRede.fazerGet("http://127.0.0.1:" + servidor.getAddress().getPort() + "/obtermusiquinhas",
                    (response, responseHeaders) -> resposta[0] = response);
            // The app keeps running until the callback has filled the array, for at most 20000;
            // false means no response came in time.
            assertTrue(AppIniciado.rodarAte(20000, () -> resposta[0] != null));
        } finally {
            // The server is stopped even if the wait fails, and stop(0) does not wait for open
            // exchanges.
            servidor.stop(0);
        }
        assertEquals("[\"musica1\"]", resposta[0]);
    }
}
