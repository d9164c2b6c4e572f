/*
 * Callback that receives the answer to a Play Billing SKU details query and logs how it turned
 * out. A null result ends the call early. For an OK code it indexes the returned details by SKU
 * and compares the number of distinct SKUs with the number that was requested. Every other code is
 * only logged.
 */
package com.obvavo.app.inappbilling;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obvavo.app.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SkuDetailsResponseHandler implements SkuDetailsResponseListener {
    /**
     * The SKUs sent in the query. Only its size is read, as the expected count.
     */
    final List skusBuscados;
    final InAppManager$InAppManagerPipelineThread$3$1 outer;

    SkuDetailsResponseHandler(final InAppManager$InAppManagerPipelineThread$3$1 outer, final List skusBuscados) {
        this.outer = outer;
        this.skusBuscados = skusBuscados;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        Util.log("onSkuDetailsResponse(), billingResult: " + billingResult + ", skuDetailsList" + (skuDetailsList != null ? "("+ skuDetailsList.size() +"): " + skuDetailsList : ": null"));

        // Process the result.
        if (billingResult == null) {
            Util.log("erro, billingResult == null");
            // With no result there is no response code to inspect, so the callback stops here.
            return;
        }

        int responseCode = billingResult.getResponseCode();
        Util.log("responseCode: " + responseCode + ", billingResult.getDebugMessage(): " + billingResult.getDebugMessage());
        // Only OK is handled. Errors such as a disconnected service or unavailable items fall to
        // default and are just logged.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                int expectedSkuDetailsCount = skusBuscados.size();
                // An OK code can still arrive with a null list. That case is logged and no count
                // is made.
                if (skuDetailsList == null) {
                    Util.log("onSkuDetailsResponse: " +
                            "Expected " + expectedSkuDetailsCount + ", " +
                            "Found null SkuDetails. " +
                            "Check to see if the SKUs you requested are correctly published " +
                            "in the Google Play Console.");
                } else {
                    // Keyed by SKU string, so duplicates collapse: a returned list of a, b, a
                    // yields a map of size 2.
                    Map<String, SkuDetails> newSkuDetailsListMap = new HashMap<String, SkuDetails>();

                    for (SkuDetails skuDetails : skuDetailsList) {
                        newSkuDetailsListMap.put(skuDetails.getSku(), skuDetails);
                    }
                    int foundSkuDetailsCount = newSkuDetailsListMap.size();
                    // Verifica se todos os SKUs vieram do servidor.
                    if (foundSkuDetailsCount == expectedSkuDetailsCount) {
                        Util.log("onSkuDetailsResponse: " +
                                "Found " + foundSkuDetailsCount + " SkuDetails");
                    } else {
                        Util.log("onSkuDetailsResponse: " +
                                "Expected " + expectedSkuDetailsCount + ", " +
                                "Found " + foundSkuDetailsCount + " SkuDetails. " +
                                "Check to see if the SKUs you requested are correctly published " +
                                "in the Google Play Console.");
                    }
                }
                break;

            default:
                Util.log("CAIU NO DEFAULT, responseCode não handleado responseCode: " + responseCode);
        }
    }
}
