/*
 * Takes an HTML page response, pulls out the first link whose query starts with export=download,
 * makes it absolute, and hands it with the page's cookies to gerenciadorRede.baixarArquivoAvulso,
 * which saves it as large.au in external storage.
 */
package com.obvavo.app.util;

import android.os.Environment;

import com.obvavo.app.GerenciadorRede;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DriveDownloadListener implements GerenciadorRede.RequisicaoListener {

    @Override
    public void onResponse(String response, Map<String, List<String>> responseHeaders) {
        Util.log("onResponse() response.size(): "+response.length()+", response: "+response);
        Util.log("responseHeaders: "+responseHeaders);
        String sResponseHeaders = Util.mapToString(responseHeaders);

        //extrair links do html
        String searchHref = "href=\"/uc?export=download&";
        Util.log("searchHref: "+searchHref);

        int idxHref = response.indexOf(searchHref);
        Util.log("idxHref: "+idxHref);
        // If no such link is found, the response is dropped and nothing is downloaded.
        if(idxHref < 0) return;
        // Adding 6 skips the characters href=" so the link starts at its leading slash and runs up
        // to the next double quote.
        int idxIniLink = idxHref + 6;
        int idxFimLink = response.indexOf('"', idxIniLink);
        Util.log("idxIniLink: "+idxIniLink+", idxFimLink: "+idxFimLink);
        String link = response.substring(idxIniLink, idxFimLink);
        String finalLink = "https://drive.google.com" + link;
        // Ampersands come HTML-escaped inside the attribute, so they must be restored or the query
        // parameters break.
        finalLink = finalLink.replaceAll("&amp;", "&");
        Util.log("link: "+link+", finalLink: "+finalLink);

        String dir = Environment.getExternalStorageDirectory().toString();
        File arquivoTemp = new File(dir + "/large.au");

        List<String> listCookie = responseHeaders.get("Set-Cookie");
        Map<String, String> mapHeaders = new HashMap<>();
        StringBuilder sbCookiesEnviar = new StringBuilder();
        // Set-Cookie values are joined with ";" and no space; with no cookies an empty Cookie
        // header is still sent.
        for(int i=0; listCookie != null && i<listCookie.size(); i++){
            String cookie = listCookie.get(i);
            sbCookiesEnviar.append(cookie);
            if(i<listCookie.size()-1) sbCookiesEnviar.append(";");
        }
        Util.log("sbCookiesEnviar: "+sbCookiesEnviar.toString());
        mapHeaders.put("Cookie", sbCookiesEnviar.toString());

        Util.aa().gerenciadorRede.baixarArquivoAvulso(finalLink, "large", arquivoTemp, mapHeaders);
    }
}
