// Stand-in for the Drarito card SDK's dto.SearchRequestDto (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class SearchRequestDto {
    private String containDummyFlag;
    private SearchParameters searchParameters;

    public String getContainDummyFlag() { return containDummyFlag; }
    public void setContainDummyFlag(String containDummyFlag) { this.containDummyFlag = containDummyFlag; }

    public SearchParameters getSearchParameters() { return searchParameters; }
    public void setSearchParameters(SearchParameters searchParameters) { this.searchParameters = searchParameters; }
}
