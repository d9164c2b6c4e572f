/*
 * Describes an app by display name, package id and flavor name, with three shared instances and
 * helpers that build store links from the package id. Equality looks only at the package id. The
 * isPianoAc, isChromaticAc and isDBA checks compare this object with one shared instance, either
 * by reference or by that equality.
 */
package com.obvavo.app.util;

public class AppIdentifier {

    /**
     * Shared instances that the isXxx checks compare against; with reference comparison, only
     * these exact objects match.
     */
    public static AppIdentifier pianoAccordion = new AppIdentifier("Piano Accordion", "com.obvavo.free", "pianoAc");
    public static AppIdentifier chromaticButtonAccordion = new AppIdentifier("Chromatic Button Accordion", "com.androidbuttonaccordion.free", "chromaticButtonAc");
    public static AppIdentifier diatonicButtonAccordion = new AppIdentifier("Diatonic Button Accordion", "com.elberia.diatonicbuttonaccordion", "diatonicButtonAc");
    public String nome;
    public String appIdentifier;
    public String flavorName;

    public AppIdentifier(String nome, String appIdentifier, String flavorName) {
        this.nome = nome;
        this.appIdentifier = appIdentifier;
        this.flavorName = flavorName;
    }

    public String getLinkMarket(){
        return getLinkMarketByAppIdentifier(appIdentifier);
    }

    public String getLinkWeb(){
        return getLinkWebByAppIdentifier(appIdentifier);
    }

    /**
     * Appends the id to a fixed market-scheme prefix with no encoding; the web variant below does
     * the same with an http prefix.
     */
    public static String getLinkMarketByAppIdentifier(String appIdentifier){
        return "market" + "://details?id="+ appIdentifier;
    }

    public static String getLinkWebByAppIdentifier(String appIdentifier){
        return "http://play.google.com/store/apps/details?id="+ appIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        // Name and flavor are ignored, so two objects with the same package id are equal. A
        // non-AppIdentifier argument falls back to identity comparison.
        if (o instanceof AppIdentifier) {
            return ((AppIdentifier) o).appIdentifier.equals(appIdentifier);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public String toString() {
        return "AppIdentifier{" +
                "nome='" + nome + '\'' +
                ", appIdentifier='" + appIdentifier + '\'' +
                '}';
    }

    /**
     * When compararReferencia is true, only the very same object matches. When false, equals is
     * used, so a new instance with the same package id also matches.
     */
    private static boolean compare(AppIdentifier appId1, AppIdentifier appId2, boolean compararReferencia) {
        if (compararReferencia) {
            return appId1 == appId2;
        } else {
            return appId1.equals(appId2);
        }
    }

    public Boolean isPianoAc(boolean compararReferencia) {
        return compare(this, pianoAccordion, compararReferencia);
    }

    public Boolean isChromaticAc(boolean compararReferencia) {
        return compare(this, chromaticButtonAccordion, compararReferencia);
    }

    public Boolean isDBA(boolean compararReferencia) {
        return compare(this, diatonicButtonAccordion, compararReferencia);
    }
}
