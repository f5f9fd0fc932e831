// Stand-in for the Drarito card SDK's dto.MpiGetResultResponseDto (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class MpiGetResultResponseDto {
    private String mstatus;
    private String cardMstatus;
    private String mpiMstatus;
    private String reqAmount;

    public MpiGetResultResponseDto(String mstatus, String cardMstatus, String mpiMstatus, String reqAmount) { this.mstatus = mstatus; this.cardMstatus = cardMstatus; this.mpiMstatus = mpiMstatus; this.reqAmount = reqAmount; }

    public String getMstatus() { return mstatus; }

    public String getCardMstatus() { return cardMstatus; }

    public String getMpiMstatus() { return mpiMstatus; }

    public String getReqAmount() { return reqAmount; }
}
