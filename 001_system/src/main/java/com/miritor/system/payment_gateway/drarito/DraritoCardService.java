package com.miritor.system.payment_gateway.drarito;

import com.miritor.system.entity.ServiceAdmin;

import jp.drarito.tercerog.mdk.dto.CardAuthorizeResponseDto;
import jp.drarito.tercerog.mdk.dto.CardCaptureResponseDto;
import jp.drarito.tercerog.mdk.dto.CardInfoAddResponseDto;
import jp.drarito.tercerog.mdk.dto.CardInfoGetResponseDto;
import jp.drarito.tercerog.mdk.dto.MpiAuthorizeResponseDto;
import jp.drarito.tercerog.mdk.dto.MpiGetResultResponseDto;
import jp.drarito.tercerog.mdk.dto.SearchResponseDto;

/**
 * Every operation takes the ServiceAdmin it acts for. The two verify overloads differ only in
 * whether a customerId is given. The same uuid is passed to charge, charge3D, search,
 * getResult3DSecure and capture. Amounts are plain int values. Stored cards are addressed by
 * customerId together with cardId, while getCardInfo takes only the customerId.
 */
public interface DraritoCardService {

    /**
     * 1st execution only
     * @param token
     * @param serviceAdmin
     * @return
     */
    CardInfoAddResponseDto verify(String token, ServiceAdmin serviceAdmin);

    /**
     * new card for customer
     * @param token
     * @param customerId
     * @param serviceAdmin
     * @return
     */
    CardInfoAddResponseDto verify(String token, String customerId, ServiceAdmin serviceAdmin);

    /**
     * delete card from accountId
     * @param customerId
     * @param cardId
     * @param serviceAdmin
     */
    void deleteCard(String customerId, String cardId, ServiceAdmin serviceAdmin);

    /**
     * Charge
     * @param uuid
     * @param customerId
     * @param cardId
     * @param amount
     * @param serviceAdmin
     * @return
     */
    CardAuthorizeResponseDto charge(String uuid, String customerId, String cardId, int amount, ServiceAdmin serviceAdmin);

    /**
     * Authorize 3D secure
     * @param uuid
     * @param customerId
     * @param cardId
     * @param directUri
     * @param amount
     * @param serviceAdmin
     * @param cardHolderName
     * @param cardHolderEmail
     * @param customerIp
     * @return
     */
    MpiAuthorizeResponseDto charge3D(String uuid, String customerId, String cardId, String directUri, int amount, ServiceAdmin serviceAdmin, String cardHolderName, String cardHolderEmail, String customerIp);

    /**
     * Search transaction
     * @param uuid
     * @param serviceAdmin
     * @return
     */
    SearchResponseDto search(String uuid, ServiceAdmin serviceAdmin);

    /**
     * Get transaction authorize result 3DSecure
     * @param uuid
     * @param serviceAdmin
     * @return
     */
    MpiGetResultResponseDto getResult3DSecure(String uuid, ServiceAdmin serviceAdmin);

    /**
     * Capture
     * @param uuid
     * @param amount
     * @param serviceAdmin
     * @return
     */
    CardCaptureResponseDto capture(String uuid, int amount, ServiceAdmin serviceAdmin);

    /**
     * Get 1 thẻ cho tài khoản
     * @param customerId
     * @param serviceAdmin
     * @return
     */
    CardInfoGetResponseDto getCardInfo(String customerId, ServiceAdmin serviceAdmin);
}
