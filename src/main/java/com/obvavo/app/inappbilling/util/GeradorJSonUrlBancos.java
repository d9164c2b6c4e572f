/*
 * Builds the table that maps each subIdSku to an ordered list of download links, and can serialize
 * that table to JSON. gerarUrlsBancos creates a ListaUrlsBancos with versao 1.
 * adicionarLinksGoogleDrive then adds one UrlsBancos per subIdSku with Google Drive direct links,
 * picked by which Util flag (isPianoAc, isChromaticAc, isDBA) is set. adicionarLinksAmazonS3
 * appends one Amazon S3 link to every entry already present; because both steps work on the same
 * urlsBancos list, the Drive step must run first. gerarJSonUrlsBancos turns the result into a JSON
 * string, tries to save a copy to external storage and returns the string.
 */
package com.obvavo.app.inappbilling.util;

import android.os.Environment;

import com.obvavo.app.inappbilling.InAppManager.ListaUrlsBancos;
import com.obvavo.app.inappbilling.InAppManager.UrlsBancos;
import com.obvavo.app.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Esta classe gera um JSon compatível com {@link ListaUrlsBancos}.
 */
public class GeradorJSonUrlBancos {

    /**
     * Builds a fresh list on each call, and the Util flags are read during this call, so the
     * result reflects whichever flag is set at that moment.
     */
    public static ListaUrlsBancos gerarUrlsBancos() {
        ListaUrlsBancos listaUrlsBancos = new ListaUrlsBancos();
        listaUrlsBancos.versao = 1;
        // The list has to exist before either adder runs, because both dereference urlsBancos
        // directly.
        listaUrlsBancos.urlsBancos = new ArrayList<UrlsBancos>();
        adicionarLinksGoogleDrive(listaUrlsBancos);
        // Runs after the Drive step because it only walks entries that already exist; in the other
        // order the loop would see an empty list and add nothing. As a result, each entry's urls
        // end with its S3 link, after any Drive links.
        adicionarLinksAmazonS3(listaUrlsBancos);
        return listaUrlsBancos;

    }


    /**
     * Serializes the generated list with Util.toJson and writes it to a file named jsonUrls.json
     * at the root of external storage.
     */
    public static String gerarJSonUrlsBancos() {
        ListaUrlsBancos listaUrlsBancos = gerarUrlsBancos();
        String jsonStr =  Util.toJson(listaUrlsBancos);

        FileOutputStream fout = null;
        try {
            File jsonFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jsonUrls.json");
            // If the path cannot be opened, the constructor throws before fout is assigned, so
            // fout stays null; the null check in finally relies on this.
            fout  = new FileOutputStream(jsonFile);
            // getBytes() with no argument encodes with the platform default charset.
            fout.write(jsonStr.getBytes());
        } catch (Exception e) {
            // ignore
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        // The JSON string is returned whether or not the file write succeeded; write and close
        // errors are swallowed.
        return jsonStr;

    }



    /**
     * Adds the entries in a fixed order, and that order is the order of urlsBancos in the output.
     * Each entry gets zero, one or two Drive links, converted by criarUrlsBancos. The three-way
     * choices test isPianoAc first, then isChromaticAc, then isDBA, so if several flags are true
     * the earliest test wins.
     */
    private static void adicionarLinksGoogleDrive(ListaUrlsBancos listaUrlsBancos) {
        String[] urlsList;
        urlsList = Util.isPianoAc()? new String[]{"0Bx2EWwGp6pSiUVhDSW1RdmhHVUk","0B_OTJegNX6wFV2M5TjIzR1RSaE0"}
                : Util.isChromaticAc()? new String[]{"0B_OTJegNX6wFMnU3MlhVM2E3bmM"}
                : Util.isDBA()? new String[]{}
                : null;
        // When no flag is set, urlsList is null; criarUrlsBancos skips a null array, so the entry
        // starts with an empty list and later only receives its S3 link.
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("pacote.todossonsteclado.1",urlsList));

        urlsList = Util.isPianoAc()? new String[]{"0Bx2EWwGp6pSiT0ExOWRaNDU3bUk","_______"}
                : Util.isChromaticAc()? new String[]{"0B_OTJegNX6wFdUdxalFyaDBQdlU"}
                : Util.isDBA()? new String[]{}
                : null;

        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("pacote.todosregistrosorquestrais.1",urlsList));

        urlsList = Util.isPianoAc()? new String[]{"_______","_______"}
                : Util.isChromaticAc()? new String[]{"0B_OTJegNX6wFRGtTT3VYdXBJWjA"}
                : Util.isDBA()? new String[]{}
                : null;
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("todosinapps",urlsList));

        // Only isPianoAc is tested here, so the two non-piano ids apply whenever isPianoAc is
        // false, including under isChromaticAc or isDBA.
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.piccolo",
                Util.isPianoAc()?new String[]{"0B9FOwV28aIVNWHBUTnpYTlB5Yk0", "0Bx2EWwGp6pSiaFNjWkdnQ1dDclE"}
                : new String[]{"0B_OTJegNX6wFaFhTLWU1ZkVrS00", "0B90vosMWbfHoMnc0b3F5aXVMNFU"}));

        // Each array element is chosen by its own isPianoAc test. The result matches picking one
        // two-element array, the same as the piccolo entry.
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.harmonium", new String[]{
                Util.isPianoAc()?"0B9FOwV28aIVNcE55c21mTHR1b1E":"0B_OTJegNX6wFVTFHcmRyN3FGcEU",
                Util.isPianoAc()?"0Bx2EWwGp6pSiNV8xb3Q2cldfZVE":"0B90vosMWbfHoeDdsQnZTeTBqV1U"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.bassoon", new String[]{
                Util.isPianoAc()?"0B9FOwV28aIVNYUFKNldHR0hWQW8":"0B_OTJegNX6wFVnFNM3N6RW5JNGc", Util.isPianoAc()?"0Bx2EWwGp6pSiUFhLZk0talNLSVk":"0B90vosMWbfHoNGQ0Sm9RNmxONlU"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.oboe", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNQTJhX28tMGUzMVE":"0B_OTJegNX6wFb1RIeHVJbE9JTE0",Util.isPianoAc()?"0Bx2EWwGp6pSiRGhVbXZ1RmxlSFE":"0B90vosMWbfHoTkF3SjRqZnAzWnc"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.musettes", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNWWlNMUZtcVYxdzQ":"0B_OTJegNX6wFZWMta3RQemw1NTQ",Util.isPianoAc()?"0Bx2EWwGp6pSiNFk5V0NDSk42UTA":"0B90vosMWbfHoMjNoY0s1TW9FZzg"}));
        // When isPianoAc is false, this entry gets a single Drive id instead of two.
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.masters", Util.isPianoAc()? new String[]{"0B9FOwV28aIVNUm15ZEV0Tmdkd2s","0Bx2EWwGp6pSiS2pxRlJqWm1KQ3c"} : new String[]{"0B90vosMWbfHoMjNoY0s1TW9FZzg"}));
        // When isPianoAc is false, the empty array gives this entry no Drive links, so its only
        // link will be the S3 one.
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.musettet", Util.isPianoAc()? new String[]{"0B9FOwV28aIVNN0FqaGVhUk1TUEk","0Bx2EWwGp6pSiaWhXZWZjY3FZbVU"} : new String[0]));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.accordion", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNenN3OVVUUFE0OWM":"0B_OTJegNX6wFMVFVMEp1c1QzVm8",Util.isPianoAc()?"0Bx2EWwGp6pSic1lSamE5eUowT1U":"0B90vosMWbfHoZWd3Tl9qSUlwa2c"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.violin", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNWHVPX2E3b01weU0":"0B_OTJegNX6wFcEoza0FWSTNLV1k",Util.isPianoAc()?"0Bx2EWwGp6pSicUV6d09VTFE2OGc":"0B90vosMWbfHoQWZGamJkcWV2ems"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.bandoneon", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNckhDQ0RDTmQtSDA":"0B_OTJegNX6wFRk9Fd0xLa3FlNGs",Util.isPianoAc()?"0Bx2EWwGp6pSidmVVRDYtRU81bkk":"0B90vosMWbfHoUVhwMURxeVhKMkE"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.organ", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNcWstMVpuNnBTa00":"0B_OTJegNX6wFU0xhX09PUHVLM00",Util.isPianoAc()?"0Bx2EWwGp6pSiQ2RpMmJ0SjhrbVk":"0B90vosMWbfHoN0k3X3RCYzhLUkE"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.clarinet", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNTzI1NUJkWVk3UDA":"0B_OTJegNX6wFbVM1ZG8tazNzTDg",Util.isPianoAc()?"0Bx2EWwGp6pSiX19jUFhPd1lTdFk":"0B90vosMWbfHoLWt3YV8teHBSRHM"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.saxofone", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNeXJwYWU4SV9PMzA":"0B_OTJegNX6wFUVhqQVQtSlJ2M00",Util.isPianoAc()?"0Bx2EWwGp6pSialBXUFBkMEQ4aXc":"0B90vosMWbfHodm9fanM2T054VkE"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.masterl", Util.isPianoAc()? new String[]{"0B9FOwV28aIVNaHJreFM3c3ZaS0U","0Bx2EWwGp6pSicUV6d09VTFE2OGc"} : new String[]{"0B_OTJegNX6wFM1hqTGMtT3dmN1E"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.orq.violino", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNVHRuUkNiejNnLXM":"0B_OTJegNX6wFdWpKNDI2b1pWMXc",Util.isPianoAc()?"0Bx2EWwGp6pSiSVk4SVFua3dHakE":"0B90vosMWbfHoQjdTM041M3duSk0"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.orq.flauta", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNVWRhcEgwMm10NTQ":"0B_OTJegNX6wFWGtFNjhFYlMwNms",Util.isPianoAc()?"0Bx2EWwGp6pSiaEdURFI1bzJpdUk":"0B90vosMWbfHoRVE4ZzBJQTQ1N00"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.orq.grandpiano", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNX2VFdGN3dnVXNkU":"0B_OTJegNX6wFVXM1Y0pCZkh0aTA",Util.isPianoAc()?"0Bx2EWwGp6pSiZ0VVLUd4R0E0UEE":"0B90vosMWbfHoVUh0Y0xQSm1lSDg"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.orq.bass", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNU2FFSk9wQjFLalU":"0B_OTJegNX6wFTzdCOFZaZlhVTUU",Util.isPianoAc()?"0Bx2EWwGp6pSibTJJRTJOenNHdzA":"0B90vosMWbfHoN3VTZEJpZ0M4UEU"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.orq.electricpiano", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNQkNxazJ6c1RNdTg":"0B_OTJegNX6wFaU1nSFdjd0dQVjg",Util.isPianoAc()?"0Bx2EWwGp6pSiN2lXa0pkamhHRmM":"0B90vosMWbfHoS3pqelU1bUFUUDQ"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.orq.violoncelo", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNcWtrcjB0V1pNYlU":"0B_OTJegNX6wFNjBOSkVpdDQ3TGM",Util.isPianoAc()?"0Bx2EWwGp6pSiQ0dxLUUwVnk0dnM":"0B90vosMWbfHoR2h6anluYUFEZkU"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.orq.pad", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNQmtLMzhzQkhTdVk":"0B_OTJegNX6wFRU9VX3BHcFR0am8",Util.isPianoAc()?"0Bx2EWwGp6pSiNjBUWkJtQUpWeGs":"0B90vosMWbfHoTklBSHpXaW1BY2c"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.orq.violaonylon", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNR0tPV1k3WUhhX00":"0B_OTJegNX6wFMGNNZHdWVkVVQ2M",Util.isPianoAc()?"0Bx2EWwGp6pSieG1BNDEwUW9YWlU":"0B90vosMWbfHoWTBDRWlRdE9jNEU"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.orq.guitarra", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNTEg2NVdwanJSRkU":"0B_OTJegNX6wFbmlEelVrM2M5dmM",Util.isPianoAc()?"0Bx2EWwGp6pSiZ3VvNXppaWtNbWM":"0B90vosMWbfHodzJUa0RyNVVHZ1k"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.orq.violaoaco", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNX21aU1BUUXB6eWM":"0B_OTJegNX6wFdTl4a1Bha0JjazQ",Util.isPianoAc()?"0Bx2EWwGp6pSiblVlZWZ0d0tuS28":"0B90vosMWbfHodlpRaDkwRDJGVms"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.orq.clarinete", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNMkdaUW53UENsRkU":"0B_OTJegNX6wFM1NncmpFRDJBM2M",Util.isPianoAc()?"0Bx2EWwGp6pSiQXViTm52dHlwVE0":"0B90vosMWbfHoeE5CTk1iOGZCMEU"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.orq.saxofone", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNZ1pRVVZHWm1DdkU":"0B_OTJegNX6wFaWtUZFhRb1JxaUk",Util.isPianoAc()?"0Bx2EWwGp6pSiVlJ4Mm5uQkl3Z0E":"0B90vosMWbfHoZGpTT0pnMEtxRTg"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.orq.lead", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNVUFZc3ZUYXQ4b3c":"0B_OTJegNX6wFQUpyczZldnBFY2c",Util.isPianoAc()?"0Bx2EWwGp6pSiVFFaaXJmQmtpNGs":"0B90vosMWbfHoU1VhRU9rdXNXbGc"}));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.tec.orq.trompete", new String[]{Util.isPianoAc()?"0B9FOwV28aIVNazdVWkVMbUplN1E":"0B_OTJegNX6wFeUtMSjkycmFyb2s",Util.isPianoAc()?"0Bx2EWwGp6pSiZXJ0aXhoSHg3NkU":"0B90vosMWbfHoM25Sc2Y3Y1ZGUU0"}));
        // The ids are passed as varargs. All four are used whatever flag is set, so each reg.bai
        // entry gets four Drive links plus the S3 link.
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.bai.orq.bass", "0B9FOwV28aIVNMFo3ajdqaFVheUk", "0Bx2EWwGp6pSiQ29pNER2X2RBSDg", "0B_OTJegNX6wFV3F3dE5rNUc5UlE", "0B90vosMWbfHoa2d6bjF0V3lJTDA"));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.bai.orq.violino", "0B9FOwV28aIVNblFWMGJmZmd6azA", "0Bx2EWwGp6pSiWEl6V3lRZTNWU3c", "0B_OTJegNX6wFS1BMNlozaWdWeUk", "0B90vosMWbfHoWlZPRnNXandGcUE"));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.bai.orq.lead", "0B9FOwV28aIVNQ1Y5Wl9LOXZlZkU", "0Bx2EWwGp6pSiX1RvOGlkaktsX0k", "0B_OTJegNX6wFTjhCOHQtc2lxR0k", "0B90vosMWbfHoZ0FMNUNsLUdQNEE"));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.bai.orq.violoncelo", "0B9FOwV28aIVNTDFpN2YyX2o0ZTg", "0Bx2EWwGp6pSiNDRBRTZ5azNsODQ", "0B_OTJegNX6wFSDRDc3NhSXRLOXM", "0B90vosMWbfHoNnJ6N0VBckVLUk0"));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.bai.orq.clarinete", "0B9FOwV28aIVNd3dTU1NMT3k0bXc", "0Bx2EWwGp6pSiSVlMcFFsZ3BiaUk", "0B_OTJegNX6wFc3MtVEUzNmhSeDg", "0B90vosMWbfHoN1JpbHpSSG5sQUU"));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.bai.orq.pad", "0B9FOwV28aIVNd1JwS2dVYTdpbkk", "0Bx2EWwGp6pSidUVkTU9wdWxsTEU", "0B_OTJegNX6wFUXczOFlnN2c0M1U", "0B90vosMWbfHoaHlPWVFzOHhpb1k"));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.bai.orq.electricpiano", "0B9FOwV28aIVNc1ljbkxwYjE2Q2c", "0Bx2EWwGp6pSiT3dYMkhaNFlBLTQ", "0B_OTJegNX6wFdnZGWVhCTTlVck0", "0B90vosMWbfHobGVvaXgzc08wU2c"));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.bai.orq.violaonylon", "0B9FOwV28aIVNaWxlamFnTlNBY1E", "0Bx2EWwGp6pSiT1ktakIxMHo5MUU", "0B_OTJegNX6wFT1NldVlDUVZEXzQ", "0B90vosMWbfHoeUJWa0JIZVM2S1k"));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.bai.orq.saxofone", "0B9FOwV28aIVNX29xOHU0TFJnQXM", "0Bx2EWwGp6pSiOHF6bXZGWGQwb2s", "0B_OTJegNX6wFdl9CR0VqRFIzRUk", "0B90vosMWbfHoQlRELWpxUDNnbEk"));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.bai.orq.guitarra", "0B9FOwV28aIVNYm5wRUNZNDVSWkk", "0Bx2EWwGp6pSidTJqTm9FYXZLX1U", "0B_OTJegNX6wFNmh5MTBYcnVSaTQ", "0B90vosMWbfHoOEdxS2NqWVFHZmM"));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.bai.orq.violaoaco", "0B9FOwV28aIVNcnB2TEpPUk9aNTQ", "0Bx2EWwGp6pSibGRWUmIySkJ1bUk", "0B_OTJegNX6wFRUNtTGZDYy1qejA", "0B90vosMWbfHoRExfTVhWaFBQTUk"));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.bai.orq.flauta", "0B9FOwV28aIVNMXBWdjdUYlVxTHM", "0Bx2EWwGp6pSiQWZIVXh0YUJkemc", "0B_OTJegNX6wFd1Rubk1Eck5NRVU", "0B90vosMWbfHoc0k5SGQ5MWFEOXc"));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.bai.orq.trompete", "0B9FOwV28aIVNWjUyYlAxQTB4MEU", "0Bx2EWwGp6pSiQmZIaHROUEdINjg", "0B_OTJegNX6wFLTlndHdFQjVTRkE", "0B90vosMWbfHob3BTNlQtemdianc"));
        listaUrlsBancos.urlsBancos.add(criarUrlsBancos("reg.bai.orq.grandpiano", "0B9FOwV28aIVNN3I0V2l6bV9uR3c", "0Bx2EWwGp6pSiN1pkNlZLUHQyc00", "0B_OTJegNX6wFRGZ6UFhqcm9Fenc", "0B90vosMWbfHoaW40QkJVaENkSFU"));
    }

    /**
     * Rewrites every entry's urls in place: links that GerenciadorDownload recognizes as Google
     * Drive are replaced with the direct-link form, and all other links are kept unchanged and in
     * the same order.
     */
    private static void converterUrlsParaLinksDiretos(ListaUrlsBancos listaUrlsBancos) {
        for(UrlsBancos urlsBancos: listaUrlsBancos.urlsBancos) {
            List<String> newUrlsList = new ArrayList<String>();
            for(String url: urlsBancos.urls) {
                if (GerenciadorDownload.isGoogleDriveUrl(url)) {
                    url = GerenciadorDownload.obterLinkDiretoGoogleDrive(url);
                }
                newUrlsList.add(url);
            }
            // Replaces the list reference instead of modifying the list being iterated, which
            // avoids changing a collection during its own for-each loop.
            urlsBancos.urls = newUrlsList;
        }

    }

    private static void adicionarLinksGoogleDrivePianoAc(ListaUrlsBancos listaUrlsBancos) {
    }

    private static void adicionarLinksGoogleDriveChromaticAc(ListaUrlsBancos listaUrlsBancos) {
    }

    /**
     * Appends exactly one S3 link per existing entry, derived only from its subIdSku. For this to
     * work, each urls list must accept add.
     */
    private static void adicionarLinksAmazonS3(ListaUrlsBancos listaUrlsBancos) {
        for(UrlsBancos urlsBancos: listaUrlsBancos.urlsBancos) {
            urlsBancos.urls.add(gerarUrlAmazonFromSubIdSku(urlsBancos.subIdSku));
        }

    }

    private static String gerarUrlAmazonFromSubIdSku(String subIdSku) {
        final boolean isRegistroOrquestral = subIdSku.contains(".orq.");
        final boolean isRegistroTeclado = subIdSku.contains(".tec.");
        // Any flag other than isPianoAc, including isDBA or no flag at all, falls to the
        // ChromaticAc+Android folder.
        String url = "https://s3.amazonaws.com/bundlesaccordions/" + (Util.isPianoAc()? "PianoAc+Android/": "ChromaticAc+Android/") + "registros+separados/";
        url += isRegistroOrquestral? "registros+orquestrais/": "registros+acordeon/";
        url += isRegistroTeclado? "teclado/": "baixos/";

        // Takes the text after the last dot, for example "violino" from "reg.tec.orq.violino". If
        // there is no dot, lastIndexOf returns -1 and the whole subIdSku is used.
        String registroName = subIdSku.substring(subIdSku.lastIndexOf(".") + 1, subIdSku.length());
        // Only orchestral entries get the "orq_" file prefix, so the keyboard and bass versions of
        // the same name map to different files.
        url += (isRegistroOrquestral? "orq_": "") + registroName + ".mp3";

        return url;
    }


    /**
     * Converts each Drive reference to a direct download link, keeping the order of the arguments.
     * The result goes into a new ArrayList, which adicionarLinksAmazonS3 later appends to.
     */
    private static UrlsBancos criarUrlsBancos(String subIdSku, String... urls) {
        List<String> urlsList = new ArrayList<String>();

        // A null varargs array, as passed by the three ternary chains when no flag matches, gives
        // an empty list instead of a NullPointerException.
        if (urls != null) {
            for(String url: urls) {
                // A string containing "http" is treated as a full Drive URL and goes through
                // obterLinkDiretoGoogleDrive. Any other string is treated as a bare file id and
                // goes through gerarLinkDiretoGoogleDriveById.
                url = url.contains("http")? GerenciadorDownload.obterLinkDiretoGoogleDrive(url)
                    : GerenciadorDownload.gerarLinkDiretoGoogleDriveById(url);
                urlsList.add(url);
            }
        }
        return new UrlsBancos(subIdSku, urlsList);
    }
}
