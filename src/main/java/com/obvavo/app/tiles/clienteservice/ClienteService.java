package com.obvavo.app.tiles.clienteservice;

import android.text.TextUtils;

import com.obvavo.app.util.Util;
import com.google.gson.JsonObject;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Sends encoded requests to host + /services. conectar must complete and fill cookiesHolder before
 * alterarMoedas runs, since that method reads its sv and cookies.
 */
public class ClienteService {

    public static final String NAME_COOKIE_SV = "SV";
    public static final String NAME_COOKIE_SESSION = "PLAY_SESSION";

    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_FAZERLOGIN = "fazerLogin";
    public static final String METODO_KEY = "metodo";

    static final String ENDPOINT_SERVICES = "/services";

    public static final String METODO_VALUE_CONECTAR = "conectar";

    private String host;
    private SimpleRedeUtil simpleRedeUtil;
    private CryptoManager cm;
    public CookiesHolder cookiesHolder;

    public ClienteService(String host, CryptoManager cm) {
        this.host = host;
        this.cm = cm;
        this.simpleRedeUtil = new SimpleRedeUtil();
    }

    /**
     * Order matters here: the sv is derived from the plain id and applied, and only then is the
     * result encoded.
     */
    static final AcoesPipelineCrypt[] PIPELINE_CRIPTOGRAFAR_ID_CONECTAR = {
            AcoesPipelineCrypt.GERAR_SV_FROM_ENTRADA,
            AcoesPipelineCrypt.APLICAR_SV,
            AcoesPipelineCrypt.CRIPTOGRAFAR_ENTRADA,
    };

    /**
     * Encoding comes first here, so the sv is derived from the encoded body rather than from the
     * plain text.
     */
    static final AcoesPipelineCrypt[] PIPELINE_ENVIAR_REQUISICAO_CONECTAR = {
            AcoesPipelineCrypt.CRIPTOGRAFAR_ENTRADA,
            AcoesPipelineCrypt.GERAR_SV_FROM_ENTRADA,
            AcoesPipelineCrypt.APLICAR_SV,
    };

    /**
     * There is no GERAR step, so the sv must be passed in; it comes from the SV cookie set after
     * conectar.
     */
    static final AcoesPipelineCrypt[] PIPELINE_ENVIAR_REQUISICAO_POS_LOGIN = {
            AcoesPipelineCrypt.CRIPTOGRAFAR_ENTRADA,
            AcoesPipelineCrypt.APLICAR_SV,
    };

    public static final String METODO_ALTERAR_MOEDAS= "alterarMoedas";
    public static final String JSON_KEY_DIFF_MOEDAS= "diffMoedas";


    public void conectar(String id, final ClienteServiceListener listener) throws Exception {
        Util.log("conectar() id: " + id);
        // The sv starts as null, and this pipeline generates its own before applying it.
        String idComSVCrypt = executarPipelineAcoesCriptESv(id, null, PIPELINE_CRIPTOGRAFAR_ID_CONECTAR);
        Util.log("idComSVCrypt: " + idComSVCrypt);

        String request = criarRequisicaoServiceConectar(idComSVCrypt).toString();
        String requestFinal = executarPipelineAcoesCriptESv(request, null, PIPELINE_ENVIAR_REQUISICAO_CONECTAR);
        Util.log("requestFinal: " + requestFinal);

        simpleRedeUtil.fazerPost(host + ENDPOINT_SERVICES, requestFinal, null, new SimpleRedeUtil.RequisicaoListener() {
            @Override
            public void onResponse(String data, Map<String, List<String>> map) {
                Util.log("onResponse() response: " + data);

                try {
                    // A cookie parsing failure is only printed. The listener still gets the data,
                    // and cookiesHolder keeps its previous value.
                    preencherCookiesAposConectar(data, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dispatchListener(data, listener);
            }
        });
    }

    private void preencherCookiesAposConectar(String data, Map<String, List<String>> map) throws Exception {
        Util.log("onResponse() response: " + data);
        cookiesHolder = CookiesHolder.createFromResponse(map, cm);
    }

    public void alterarMoedas(int diffMoedas, final ClienteServiceListener listener) throws Exception {
        Util.log("alterarMoedas() diffMoedas: " + diffMoedas + ", cookiesHolder.sv: " + cookiesHolder.sv);

        JsonObject jsonDiffMoedas = criarRequisicaoDiffMoedas(diffMoedas);
        Util.log("jsonDiffMoedas: " + jsonDiffMoedas);

        String requestFinal = executarPipelineAcoesCriptESv(jsonDiffMoedas.toString(), cookiesHolder.sv, PIPELINE_ENVIAR_REQUISICAO_POS_LOGIN);
        Util.log("requestFinal: " + requestFinal);

        simpleRedeUtil.fazerPost(host + ENDPOINT_SERVICES, requestFinal, cookiesHolder.cookiesJoin, new SimpleRedeUtil.RequisicaoListener() {
            @Override
            public void onResponse(String data, Map<String, List<String>> map) {
                Util.log("onResponse() response: " + data);

               dispatchListener(data, listener);
            }
        });

    }



    private JsonObject criarRequisicaoServiceConectar(String idComSVCrypt) {
        JsonObject jsonObject = criarRequisicaoServiceBase(METODO_VALUE_CONECTAR);
        jsonObject.addProperty(JSON_KEY_ID, idComSVCrypt);
        return jsonObject;
    }

    private JsonObject criarRequisicaoDiffMoedas(int diffMoedas) {
        JsonObject jsonObject = criarRequisicaoServiceBase(METODO_ALTERAR_MOEDAS);
        jsonObject.addProperty(JSON_KEY_DIFF_MOEDAS, diffMoedas);
        return jsonObject;
    }


    private JsonObject criarRequisicaoServiceBase(String metodoValue) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(METODO_KEY, metodoValue);
        return jsonObject;
    }



    /**
     * Runs the actions in the given order, each on the previous result. APLICAR_SV uses the
     * current sv, which is either the one passed in or the last one generated. The final sv is not
     * returned. With no actions, entrada comes back unchanged.
     */
    public String executarPipelineAcoesCriptESv(String entrada, String sv, AcoesPipelineCrypt ... ordemAcoes) throws Exception {
        Util.log("pipelineCriptESv() ordemAcoes: " + Arrays.toString(ordemAcoes) + ", sv: " + sv + ", entrada: " + entrada);
        int i = 0;
        String entradaTransformacoes = entrada;
        String svTransformacoes = sv;

        for (AcoesPipelineCrypt acao : ordemAcoes) {
            Util.log("Aplicando acao (" + (i++) + "): " + acao + ", entradaTransformacoes: " + entradaTransformacoes + ", svTransformacoes: " + svTransformacoes);
            switch (acao) {
                case CRIPTOGRAFAR_ENTRADA:
                    entradaTransformacoes = cm.enconde(entradaTransformacoes);
                    break;
                case GERAR_SV_FROM_ENTRADA:
                    svTransformacoes = cm.gerarStringValidacaoFromString(entradaTransformacoes);
                    break;
                case APLICAR_SV:
                    entradaTransformacoes = cm.aplicarStringValidacao(entradaTransformacoes, svTransformacoes);
                    break;
            }
        }
        Util.log("Fim de execução do pipeline");
        Util.log("entradaTransformacoes: " + entradaTransformacoes);
        Util.log("svTransformacoes: " + svTransformacoes);

        return entradaTransformacoes;
    }


    public enum AcoesPipelineCrypt {
        CRIPTOGRAFAR_ENTRADA,
        GERAR_SV_FROM_ENTRADA,
        APLICAR_SV,
    }

    /**
     * A null listener is ignored. If the listener throws, it is called once more with the
     * exception text, and a second failure is only printed.
     */
    private void dispatchListener(final String data, final ClienteServiceListener listener) {
        if (listener != null) {
            try {
                listener.onResponse(data);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    listener.onResponse(e.toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public interface ClienteServiceListener {
        void onResponse(String data) throws Exception;
    }

    public static class CookiesHolder {
        public String svCookieRaw;
        public String svCrypt;
        public String sv;
        public String sessionCookieRaw;
        public String cookiesJoin;

        /**
         * Parses each Set-Cookie header but uses only its first cookie. Names other than SV and
         * PLAY_SESSION are ignored, and a repeated name overwrites the earlier one. sv holds the
         * decoded value of the SV cookie.
         */
        public static CookiesHolder createFromResponse(Map<String, List<String>> map, CryptoManager cm) throws Exception {
            CookiesHolder res = new CookiesHolder();

            SimpleRedeUtil.printResponseHeaders(map);

            List<String> cookies = map.get("Set-Cookie");
            Util.log("cookies: " + Util.listToString(cookies));

            for (String c : cookies) {
                Util.log("c: " + c);

                List<HttpCookie> parse = HttpCookie.parse(c);
                HttpCookie cookieParsed = parse.get(0);
                Util.log("cookieParsed: " + cookieParsed);

                switch (cookieParsed.getName()) {
                    case NAME_COOKIE_SV:
                        res.svCookieRaw = cookieParsed.getName() + "=" + cookieParsed.getValue();
                        res.svCrypt = cookieParsed.getValue();
                        res.sv = cm.decode(res.svCrypt);
                        break;
                    case NAME_COOKIE_SESSION:
                        res.sessionCookieRaw = cookieParsed.getName() + "=" + cookieParsed.getValue();
                        break;
                }
            }

            // The session cookie goes first, then SV, joined with ";" to form the Cookie request
            // header.
            List<String> cookiesPresentes = new ArrayList<>();
            for (String cookieRaw : Arrays.asList(res.sessionCookieRaw, res.svCookieRaw)) {
                if (cookieRaw != null) {
                    cookiesPresentes.add(cookieRaw);
                }
            }
            res.cookiesJoin = TextUtils.join(";", cookiesPresentes);

            Util.log("res: " + res);

            return res;
        }

        /**
         * Only cookiesJoin is set; sv and the other fields stay null.
         */
        public static CookiesHolder createFromRawJoined(String cookiesRawJoined) {
            CookiesHolder res = new CookiesHolder();
            res.cookiesJoin = cookiesRawJoined;
            return res;

        }

        @Override
        public String toString() {
            return "CookiesHolder{" +
                    "svCookieRaw='" + svCookieRaw + '\'' +
                    ", svCrypt='" + svCrypt + '\'' +
                    ", sv='" + sv + '\'' +
                    ", sessionCookieRaw='" + sessionCookieRaw + '\'' +
                    ", cookiesJoin='" + cookiesJoin + '\'' +
                    '}';
        }
    }
}
