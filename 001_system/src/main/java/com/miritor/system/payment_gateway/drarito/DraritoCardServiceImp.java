/*
 * Wraps the card gateway SDK for one service admin at a time: registering a card token, charging
 * stored cards with or without 3-D Secure, capturing, searching orders and reading or deleting
 * stored cards. Every public method first calls initMerchantSetting, which writes the admin's
 * active client id and secret into the SDK's MerchantSettingContext. Only after that does it build
 * a request DTO, turn it into a transaction with TransactionFactory.getInstance and cast the
 * result of execute() to the matching response type. Failures are not thrown to callers: they are
 * printed, and most methods return null instead.
 */
package com.miritor.system.payment_gateway.drarito;

import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.entity.PaymentSetting;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.service.payment_setting.PaymentSettingService;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.drarito.tercerog.mdk.ITransaction;
import jp.drarito.tercerog.mdk.TransactionFactory;
import jp.drarito.tercerog.mdk.context.MerchantSettingContext;
import jp.drarito.tercerog.mdk.dto.AccountAddRequestDto;
import jp.drarito.tercerog.mdk.dto.AccountAddResponseDto;
import jp.drarito.tercerog.mdk.dto.CardAuthorizeRequestDto;
import jp.drarito.tercerog.mdk.dto.CardAuthorizeResponseDto;
import jp.drarito.tercerog.mdk.dto.CardCaptureRequestDto;
import jp.drarito.tercerog.mdk.dto.CardCaptureResponseDto;
import jp.drarito.tercerog.mdk.dto.CardInfoAddRequestDto;
import jp.drarito.tercerog.mdk.dto.CardInfoAddResponseDto;
import jp.drarito.tercerog.mdk.dto.CardInfoDeleteRequestDto;
import jp.drarito.tercerog.mdk.dto.CardInfoGetRequestDto;
import jp.drarito.tercerog.mdk.dto.CardInfoGetResponseDto;
import jp.drarito.tercerog.mdk.dto.CommonSearchParameter;
import jp.drarito.tercerog.mdk.dto.MpiAuthorizeRequestDto;
import jp.drarito.tercerog.mdk.dto.MpiAuthorizeResponseDto;
import jp.drarito.tercerog.mdk.dto.MpiGetResultRequestDto;
import jp.drarito.tercerog.mdk.dto.MpiGetResultResponseDto;
import jp.drarito.tercerog.mdk.dto.PayNowIdResponse;
import jp.drarito.tercerog.mdk.dto.SearchParameters;
import jp.drarito.tercerog.mdk.dto.SearchRequestDto;
import jp.drarito.tercerog.mdk.dto.SearchResponseDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DraritoCardServiceImp implements DraritoCardService {

    @Autowired private PaymentSettingService paymentSettingService;
    @Autowired private AppConfig appConfig;

    /**
     * Loads the admin's active payment setting by company id and admin id and copies its client id
     * and secret into the context object the SDK returns. The dummy-request flag comes from
     * application config. This must run before TransactionFactory.getInstance in each method so
     * the transaction is built against this admin's credentials rather than whatever the context
     * held before.
     */
    private void initMerchantSetting(ServiceAdmin serviceAdmin) {

        MerchantSettingContext.Data merchantSettingContext = MerchantSettingContext.getContext();
        PaymentSetting paymentSetting = paymentSettingService.getActiveByCompanyIdAndServiceAdminId(serviceAdmin.getCompanyId(), serviceAdmin.getId());

        merchantSettingContext.setMerchantCcid(paymentSetting.getClientId());
        merchantSettingContext.setMerchantSecretKey(paymentSetting.getClientSecret());
        merchantSettingContext.setDummyRequest(appConfig.draritoDummyRequest);
    }

    @Override
    public CardInfoAddResponseDto verify(String token, ServiceAdmin serviceAdmin) {
        initMerchantSetting(serviceAdmin);
        String accountId = token; //accoundID is same as token
        // The create date is today's date, formatted as a four-digit year followed by a two-digit
        // month and a two-digit day, with no separators.
        String createDate = new SimpleDateFormat("yyyyMMdd").format(new Date());

        // create account requestDto
        AccountAddRequestDto reqDto = new AccountAddRequestDto();
        reqDto.setAccountId(accountId);
        reqDto.setCreateDate(createDate);

        ITransaction tran = null;
        AccountAddResponseDto resDto = null;
        try {
            tran = TransactionFactory.getInstance(reqDto);
            resDto = (AccountAddResponseDto)tran.execute();

            // The account step must report exactly "success"; any other status stops here, before
            // a card is added. A null status throws, and the outer catch then ends in the final
            // return null.
            if (!resDto.getPayNowIdResponse().getStatus().equals("success")) {
                return null;
            }

            //create card request info
            CardInfoAddRequestDto reqDtoCardInfo = new CardInfoAddRequestDto();
            reqDtoCardInfo.setAccountId(accountId);
            System.out.println("accountId " + accountId);

            reqDtoCardInfo.setToken(token);

            CardInfoAddResponseDto resDtoCardInfo = null;
            try {
                // The transaction variable is reused for the second request, so tran now refers to
                // the card-add call only.
                tran = TransactionFactory.getInstance(reqDtoCardInfo);
                resDtoCardInfo = (CardInfoAddResponseDto) tran.execute();

                PayNowIdResponse payNowIdRes = resDtoCardInfo.getPayNowIdResponse();
                // The card step is judged more loosely than the account step: only a missing
                // response object or the status "failure" rejects it, and any other status string
                // is accepted.
                if (payNowIdRes == null || payNowIdRes.getStatus().equals("failure")) {
                    return null;
                }
                return resDtoCardInfo;

            }
            catch(Exception ex) {
                System.out.println("Exception Occured !");
                System.out.println("Exception Message " + ex.getMessage());
            }

        } catch (Exception ex) {
            System.out.println("Exception Occured !");
            System.out.println("Exception Message " + ex.getMessage());
        }

        return null;

    }

    @Override
    public CardInfoAddResponseDto verify(String token, String accountId, ServiceAdmin serviceAdmin) {
        initMerchantSetting(serviceAdmin);
        ITransaction tran = null;
        CardInfoAddRequestDto reqDtoCardInfo = new CardInfoAddRequestDto();
        reqDtoCardInfo.setAccountId(accountId);
        reqDtoCardInfo.setToken(token);
        try {
            tran = TransactionFactory.getInstance(reqDtoCardInfo);
            Object tranObj = tran.execute();
            System.out.println("tranObj "+ tranObj);
            if (tranObj == null)
                return null;

            CardInfoAddResponseDto resDtoCardInfo = (CardInfoAddResponseDto) tranObj;

            PayNowIdResponse payNowIdRes = resDtoCardInfo.getPayNowIdResponse();
            // A null account object makes getCardInfo throw; the catch below then leads to a null
            // return.
            if (payNowIdRes == null || payNowIdRes.getAccount().getCardInfo() == null || payNowIdRes.getAccount().getCardInfo().length == 0) {
                return null;
            }
            return resDtoCardInfo;

        }
        catch(Exception ex) {
            System.out.println("Exception Occured !");
            System.out.println("Exception Message " + ex.getMessage());
        }
        return null;
    }

    @Override
    public void deleteCard(String accountId, String cardId, ServiceAdmin serviceAdmin) {
        initMerchantSetting(serviceAdmin);
        ITransaction tran = null;

        CardInfoDeleteRequestDto reqDtoDeleteCard = new CardInfoDeleteRequestDto();
        reqDtoDeleteCard.setAccountId(accountId);
        reqDtoDeleteCard.setCardId(cardId);

        try {
            tran = TransactionFactory.getInstance(reqDtoDeleteCard);
            tran.execute();
        }
        catch(Exception ex) {
            System.out.println("Exception Occured !");
            System.out.println("Exception Message " + ex.getMessage());
        }

    }

    @Override
    public CardAuthorizeResponseDto charge(String orderId, String accountId, String cardId, int amount, ServiceAdmin serviceAdmin) {
        initMerchantSetting(serviceAdmin);
        String orderID = orderId;
        String withCapture = "true";

        CardAuthorizeRequestDto reqDto = new CardAuthorizeRequestDto();
        reqDto.setOrderId(orderID);
        reqDto.setWithCapture(withCapture);
        reqDto.setAmount(String.valueOf(amount));
        reqDto.setAccountId(accountId);
        reqDto.setCardId(cardId);

        ITransaction tran = null;
        CardAuthorizeResponseDto resDto = null;

        try {
            tran = TransactionFactory.getInstance(reqDto);
            resDto = (CardAuthorizeResponseDto)tran.execute();
            // Any mstatus other than "failure" counts as success. "failure" itself falls through
            // to return null.
            if (!resDto.getMstatus().equals("failure")) {
                return resDto;
            }
        }
        catch(Exception ex) {
            System.out.println("Exception Occured !");
            System.out.println("Exception Message" + ex.getMessage());
            return resDto;
        }
        return null;
    }

    @Override
    public MpiAuthorizeResponseDto charge3D(String orderID, String accountId,String cardId, String directUri, int amount, ServiceAdmin serviceAdmin, String cardHolderName, String cardHolderEmail, String customerIp) {
        initMerchantSetting(serviceAdmin);

        String optionType = "mpi-company";
        String withCapture = "false";
        String httpUserAgent = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)";
        String httpAccept = "text/*;q=0.3, text/html;q=0.7";
        String termUrl = directUri;
        String deviceChannel = "02";

        MpiAuthorizeRequestDto reqDto = new MpiAuthorizeRequestDto();
        reqDto.setServiceOptionType(optionType);
        reqDto.setOrderId(orderID);
        reqDto.setWithCapture(withCapture);
        reqDto.setAmount(String.valueOf(amount));
        System.out.println("accountId: " + accountId);
        reqDto.setAccountId(accountId);
        System.out.println("cardId: " + cardId);
        reqDto.setCardId(cardId);
        reqDto.setHttpUserAgent(httpUserAgent);
        reqDto.setHttpAccept(httpAccept);
        reqDto.setRedirectionUri(termUrl);
        reqDto.setVerifyResultLink("2");
        reqDto.setDeviceChannel(deviceChannel);
        reqDto.setCardholderName(cardHolderName);
        reqDto.setCardholderEmail(cardHolderEmail);
        reqDto.setCustomerIp(customerIp);

        ITransaction tran = null;
        MpiAuthorizeResponseDto resDto = null;
        try {
            tran = TransactionFactory.getInstance(reqDto);
            resDto = (MpiAuthorizeResponseDto)tran.execute();
            // The status rule matches charge. On "failure" the response is printed and then null
            // is returned. An exception returns resDto, following the same timing rule as in
            // charge.
            if (!resDto.getMstatus().equals("failure")) {
                return resDto;
            }
            System.out.println(resDto);
        }
        catch(Exception ex) {
            System.out.println("Exception Occured !");
            System.out.println("Exception Message" + ex.getMessage());
            return resDto;
        }
        return null;
    }

    @Override
    public SearchResponseDto search(String orderId, ServiceAdmin serviceAdmin) {
        initMerchantSetting(serviceAdmin);
        SearchRequestDto reqDto = new SearchRequestDto();
        reqDto.setContainDummyFlag("true");

        CommonSearchParameter commonSearchParameter = new CommonSearchParameter();
        SearchParameters searchParameters = new SearchParameters();
        commonSearchParameter.setOrderId(orderId);
        searchParameters.setCommon(commonSearchParameter);
        reqDto.setSearchParameters(searchParameters);

        ITransaction tran = null;
        SearchResponseDto resDto = null;
        try {
            tran = TransactionFactory.getInstance(reqDto);
            resDto = (SearchResponseDto)tran.execute();
        }
        catch(Exception ex) {
            System.out.println("Exception Occured !");
            System.out.println("Exception Message" + ex.getMessage());
        }
        return resDto;
    }

    @Override
    public MpiGetResultResponseDto getResult3DSecure(String orderId, ServiceAdmin serviceAdmin) {
        initMerchantSetting(serviceAdmin);
        MpiGetResultRequestDto reqDto = new MpiGetResultRequestDto();
        reqDto.setOrderId(orderId);

        ITransaction tran = null;
        MpiGetResultResponseDto resDto = null;
        try {
            tran = TransactionFactory.getInstance(reqDto);
            resDto = (MpiGetResultResponseDto)tran.execute();
            System.out.println("getResult3DSecure: " + resDto);
            // A "failure" mstatus yields null, and so does a null mstatus, because the exception
            // it throws is caught and the method falls through to return null.
            if (!resDto.getMstatus().equals("failure")) {
                return resDto;
            }
        }
        catch(Exception ex) {
            System.out.print("Exception Occured !");
            System.out.print("Exception Message" + ex.getMessage());
        }

        return null;
    }

    @Override
    public CardCaptureResponseDto capture(String orderId, int amount, ServiceAdmin serviceAdmin) {
        initMerchantSetting(serviceAdmin);
        CardCaptureRequestDto reqDto = new CardCaptureRequestDto();
        reqDto.setOrderId(orderId);
        reqDto.setAmount(String.valueOf(amount));

        ITransaction tran = null;
        CardCaptureResponseDto resDto = null;

        try {
            tran = TransactionFactory.getInstance(reqDto);
            resDto = (CardCaptureResponseDto)tran.execute();
            if (!resDto.getMstatus().equals("failure")) {
                return resDto;
            }
        }
        catch(Exception ex) {
            System.out.println("Exception Occured !");
            System.out.println("Exception Message" + ex.getMessage());
            return resDto;
        }
        return null;
    }

    @Override
    public CardInfoGetResponseDto getCardInfo(String accountId, ServiceAdmin serviceAdmin) {
        initMerchantSetting(serviceAdmin);
        ITransaction tran = null;
        CardInfoGetRequestDto reqDtoCardInfo = new CardInfoGetRequestDto();
        reqDtoCardInfo.setAccountId(accountId);

        try {
            tran = TransactionFactory.getInstance(reqDtoCardInfo);
            Object tranObj = tran.execute();
            System.out.println("tranObj "+ tranObj);
            if (tranObj == null)
                return null;

            CardInfoGetResponseDto resDtoCardInfo = (CardInfoGetResponseDto) tranObj;

            PayNowIdResponse payNowIdRes = resDtoCardInfo.getPayNowIdResponse();
            if (payNowIdRes == null || payNowIdRes.getAccount().getCardInfo() == null || payNowIdRes.getAccount().getCardInfo().length == 0) {
                return null;
            }
            return resDtoCardInfo;

        }
        catch(Exception ex) {
            System.out.println("Exception Occured !");
            System.out.println("Exception Message " + ex.getMessage());
        }
        return null;
    }

    /**
     * Builds an order id from CommonUtil.generateUUID.
     */
    private String getOrderId() {
        return CommonUtil.generateUUID();
    }
}
