package com.miritor.system.payment_gateway.gmo;

import lombok.Data;

/**
 * Search Card Response DTO.
 */
@Data
public class SearchCardResponse {

    /** カード登録連番 */
    private String cardSeq;

    /** デフォルトフラグ */
    private String defaultFlag;

    /** カード名 */
    private String cardName;

    /** カード番号 */
    private String cardNo;

    /** カード期限 */
    private String expire;

    /** カード名義 */
    private String holderName;

    /** 削除フラグ */
    private String deleteFlag;
}
