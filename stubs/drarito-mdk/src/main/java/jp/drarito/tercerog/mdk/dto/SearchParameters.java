// Stand-in for the Drarito card SDK's dto.SearchParameters (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class SearchParameters {
    private CommonSearchParameter common;

    public CommonSearchParameter getCommon() { return common; }
    public void setCommon(CommonSearchParameter common) { this.common = common; }
}
