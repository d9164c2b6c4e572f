package com.obvavo.app.inappbilling;

/**
 * Um produto da loja (SKU do Google Play). Comprá-lo libera os {@link SubInApp} que o listam.
 */
public class InApp {

    public final String sku;

    public InApp(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        return "InApp{" + sku + "}";
    }
}
