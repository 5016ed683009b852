// Stand-in for the in-app billing library (not available here): the answer to a product query.
package jp.quatenex.common.android.billing.google.iab3;

import java.util.ArrayList;

public class SkuDetailResult {
    private final IabResult result;
    private final ArrayList<SkuDetails> skuDetailList;

    public SkuDetailResult(IabResult result, ArrayList<SkuDetails> skuDetailList) {
        this.result = result;
        this.skuDetailList = skuDetailList;
    }

    public boolean isSuccess() {
        return result.isSuccess();
    }

    public ArrayList<SkuDetails> getSkuDetailList() {
        return skuDetailList;
    }
}
