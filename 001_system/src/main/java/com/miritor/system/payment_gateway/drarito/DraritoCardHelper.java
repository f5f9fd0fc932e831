/*
 * Verifies a set of Drarito credentials end to end. It requests a token over HTTP for a fixed
 * card, then uses the SDK to create an account keyed by that token, add the card to it and delete
 * the account again. checkApiInfoSetting drives the chain and stops at the first step that returns
 * null or a status other than "success". Each private step catches its exceptions, prints the
 * message and returns null. The SDK steps share merchant settings through MerchantSettingContext,
 * which each step rewrites before building its transaction.
 */
package com.miritor.system.payment_gateway.drarito;

import com.google.gson.Gson;
import com.miritor.system.common.util.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.drarito.tercerog.mdk.ITransaction;
import jp.drarito.tercerog.mdk.TransactionFactory;
import jp.drarito.tercerog.mdk.context.MerchantSettingContext;
import jp.drarito.tercerog.mdk.dto.AccountAddRequestDto;
import jp.drarito.tercerog.mdk.dto.AccountAddResponseDto;
import jp.drarito.tercerog.mdk.dto.AccountDeleteRequestDto;
import jp.drarito.tercerog.mdk.dto.AccountDeleteResponseDto;
import jp.drarito.tercerog.mdk.dto.CardInfoAddRequestDto;
import jp.drarito.tercerog.mdk.dto.CardInfoAddResponseDto;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Checks Drarito credentials by running a full round trip: get a token, create an account, add a
 * card, then delete the account.
 */
@Component
public class DraritoCardHelper {

    /**
     * Both formatters are shared by every call on this singleton component, and SimpleDateFormat
     * is not thread-safe, so each use below is wrapped in a synchronized block on the formatter.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private final SimpleDateFormat dateFormatExpired = new SimpleDateFormat("MM/yy");
    /**
     * Supplies draritoTokenUrl, the endpoint that getToken posts the card data to.
     */
    @Autowired private AppConfig appConfig;

    /**
     * ベリトランス 接続 結果取得
     * @param tokenApiKey
     * @param merchantCcid
     * @param merchantSecretKey
     * @return
     */
    public boolean checkApiInfoSetting(String tokenApiKey, String merchantCcid, String merchantSecretKey) {
        // The token string is reused in every later step as the account id, and also as the card
        // token when adding the card, so all three SDK calls act on one account.
        TokenResponse tokenResponse = getToken(tokenApiKey);
        if (tokenResponse != null && tokenResponse.getStatus().equals("success")) {
            AccountAddResponseDto accountAddResponseDto = createAccountId(tokenResponse.getToken(), merchantCcid, merchantSecretKey);
            if (accountAddResponseDto != null && accountAddResponseDto.getMstatus().equals("success")) {
                CardInfoAddResponseDto addResponseDto = addCard(tokenResponse.getToken(), merchantCcid, merchantSecretKey);
                if (addResponseDto != null && addResponseDto.getMstatus().equals("success")) {
                    AccountDeleteResponseDto accountDeleteResponseDto = deleteAccountId(tokenResponse.getToken(), merchantCcid, merchantSecretKey);
                    if (accountDeleteResponseDto != null && accountDeleteResponseDto.getMstatus().equals("success")) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // The account was created but the card add failed, so the account is deleted
                    // before returning; the delete result is ignored and the check still reports
                    // false.
                    deleteAccountId(tokenResponse.getToken(), merchantCcid, merchantSecretKey);
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Lấy về 1 token từ thông tin thẻ.
     * @param tokenApiKey
     * @return
     */
    private TokenResponse getToken(String tokenApiKey) {
        try {
            // The expiry is the current time plus a fixed millisecond offset, formatted as a
            // two-digit month, a slash and a two-digit year.
            Date expireDate = new Date(new Date().getTime() + 3629746000L);
            String expired;
            synchronized (dateFormatExpired) {
                expired = dateFormatExpired.format(expireDate);
            }

            Map<String, String> map = new HashMap<String, String>();
            // The card data is fixed, so the outcome depends only on the supplied token API key
            // and the merchant credentials, not on any customer card.
            map.put("card_number", "5555555555554444");
            map.put("card_expire", expired);
            map.put("security_code", "123");
            map.put("token_api_key", tokenApiKey);
            map.put("lang", "en");

            Gson gson = new Gson();
            // The map is serialized as a flat JSON object of the five fields, and the same Gson
            // instance later parses the reply.
            String object  = gson.toJson(map);
            HttpPost request = new HttpPost(appConfig.draritoTokenUrl);

            request.addHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            request.setEntity(new StringEntity(object));

            // A new client is built for each call, and try-with-resources closes both the response
            // and the client even when parsing throws.
            try (CloseableHttpClient client = HttpClientBuilder.create().build();
                 CloseableHttpResponse httpResponse = client.execute(request)) {
                String responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                // The JSON reply's fields are mapped onto TokenResponse, and checkApiInfoSetting
                // then reads its status and token.
                TokenResponse tokenResponse = gson.fromJson(responseBody, TokenResponse.class);
                return tokenResponse;
            }
        } catch (Exception e) {
            // I/O, encoding and JSON errors all end here and become a null result, which the
            // caller treats as a failed check.
            System.out.println(e.getMessage());
            return null;
        }
    }

    /**
     * Tạo 1 tài khoản mới
     * @param token
     * @param merchantCcid
     * @param merchantSecretKey
     * @return
     */
    private AccountAddResponseDto createAccountId(String token, String merchantCcid, String merchantSecretKey) {
        // Called first so the context holds these credentials before TransactionFactory builds the
        // request.
        initMerchantSetting(merchantCcid, merchantSecretKey);

        //A. Tạo 1 tài khoản
        String accountId = token;
        String createDate;
        synchronized (dateFormat) {
            // The creation date is today's date in yyyyMMdd form.
            createDate = dateFormat.format(new Date());
        }

        AccountAddRequestDto reqDto = new AccountAddRequestDto();
        reqDto.setAccountId(accountId);
        reqDto.setCreateDate(createDate);

        ITransaction tran = null;
        AccountAddResponseDto resDto = null;
        try {
            tran = TransactionFactory.getInstance(reqDto);
            // The result is cast to the response type that matches the request; a failure in
            // either call is caught below and turned into null.
            resDto = (AccountAddResponseDto) tran.execute();

            return resDto;
        } catch (Exception exception) {
            System.out.println(exception.getMessage());
            return null;
        }
    }

    /**
     * Xoá 1 tài khoản
     * @param token
     * @param merchantCcid
     * @param merchantSecretKey
     * @return
     */
    private AccountDeleteResponseDto deleteAccountId(String token, String merchantCcid, String merchantSecretKey) {
        initMerchantSetting(merchantCcid, merchantSecretKey);

        //B. Xoá 1 tài khoản (theo accountId)
        AccountDeleteRequestDto reqDto = new AccountDeleteRequestDto();
        // The same token is used as the account id here as in createAccountId, so this removes the
        // account that step created.
        reqDto.setAccountId(token);

        ITransaction tran = null;
        AccountDeleteResponseDto resDto = null;
        try {
            tran = TransactionFactory.getInstance(reqDto);
            resDto = (AccountDeleteResponseDto) tran.execute();

            return resDto;
        } catch (Exception exception) {
            System.out.println(exception.getMessage());
            return null;
        }
    }

    /**
     * Thêm nới 1 thẻ mới cho tài khoản
     * @param token
     * @param merchantCcid
     * @param merchantSecretKey
     * @return
     */
    private CardInfoAddResponseDto addCard(String token, String merchantCcid, String merchantSecretKey) {
        initMerchantSetting(merchantCcid, merchantSecretKey);

        ITransaction tran = null;
        //1. Gửi request thêm thông tin thẻ
        CardInfoAddRequestDto reqDtoCardInfo = new CardInfoAddRequestDto();
        reqDtoCardInfo.setAccountId(token);
        // The token is the account id, matching createAccountId, and also the card token returned
        // by getToken.
        reqDtoCardInfo.setToken(token);

        CardInfoAddResponseDto resDto = null;
        try {
            tran = TransactionFactory.getInstance(reqDtoCardInfo);
            resDto = (CardInfoAddResponseDto) tran.execute();

            return resDto;
        } catch (Exception exception) {
            System.out.println(exception.getMessage());
            return null;
        }
    }

    /**
     * Khai báo global thông tin của đối tượng hiện tại
     * @param merchantCcid
     * @param merchantSecretKey
     */
    private void initMerchantSetting(String merchantCcid, String merchantSecretKey){
        // Writes the merchant id, the secret key and the dummy-request flag into the shared
        // context on every call, so each transaction picks up the credentials passed to
        // checkApiInfoSetting.
        MerchantSettingContext.Data merchantSettingContext = MerchantSettingContext.getContext();
        merchantSettingContext.setMerchantCcid(merchantCcid);
        merchantSettingContext.setMerchantSecretKey(merchantSecretKey);
        merchantSettingContext.setDummyRequest("1");
    }
}
