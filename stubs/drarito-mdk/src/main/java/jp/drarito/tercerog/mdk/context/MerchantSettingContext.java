// Stand-in for the Drarito card SDK's MerchantSettingContext (no registry serves the SDK): one shared
// merchant setting that later requests use until it is set again.
package jp.drarito.tercerog.mdk.context;

public final class MerchantSettingContext {
    private static final Data DATA = new Data();

    private MerchantSettingContext() {}

    public static Data getContext() { return DATA; }

    public static class Data {
        private volatile String merchantCcid;
        private volatile String merchantSecretKey;
        private volatile String dummyRequest;

        public String getMerchantCcid() { return merchantCcid; }
        public void setMerchantCcid(String merchantCcid) { this.merchantCcid = merchantCcid; }
        public String getMerchantSecretKey() { return merchantSecretKey; }
        public void setMerchantSecretKey(String merchantSecretKey) { this.merchantSecretKey = merchantSecretKey; }
        public String getDummyRequest() { return dummyRequest; }
        public void setDummyRequest(String dummyRequest) { this.dummyRequest = dummyRequest; }
    }
}
