// Stand-in for the Drarito card SDK's TransactionFactory (no registry serves the SDK). It makes no network call.
// Accounts and cards are kept in memory and can be registered, read and deleted when the merchant setting is filled in.
// Billing stand-in: payments answer unpaid, i.e. mstatus "failure" (authorizations and captures are declined). A 3-D
// Secure authorization start (no capture) answers as the gateway does for a card sent to authentication: mstatus "pending"
// and an authentication start URL of the stand-in's own; the result query for such an order succeeds with the unpaid
// mpiMstatus/cardMstatus "failure". A query for an unknown order fails.
// TEST-ONLY SWITCH: `paid` is false and is set to true only by test code (src/test); nothing under src/main
// touches it. With it on, payments answer "success" so a test can walk the paid branches. 3-D Secure passes at
// once: the authentication start URL is the redirection URI with the OrderId appended.
package jp.drarito.tercerog.mdk;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import jp.drarito.tercerog.mdk.context.MerchantSettingContext;
import jp.drarito.tercerog.mdk.dto.*;

public final class TransactionFactory {
    /** Test-only: false = unpaid (the default and the only value outside tests). */
    public static volatile boolean paid = false;

    private static final Map<String, String> AMOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, List<CardInfo>> CARDS = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();
    /** The stand-in's own 3-D Secure authentication start page (not served); the OrderId is appended. */
    private static final String AUTH_START_URL = "https://drarito-mdk.invalid/3ds/auth-start?OrderId=";

    private TransactionFactory() {}

    public static ITransaction getInstance(Object request) {
        if (request == null) throw new IllegalArgumentException("request is null");
        return () -> answer(request);
    }

    private static Object answer(Object q) {
        MerchantSettingContext.Data m = MerchantSettingContext.getContext();
        boolean merchant = m.getMerchantCcid() != null && !m.getMerchantCcid().isBlank() && m.getMerchantSecretKey() != null
                && !m.getMerchantSecretKey().isBlank();
        String s = merchant ? "success" : "failure";
        if (q instanceof AccountAddRequestDto r) {
            boolean ok = merchant && CARDS.putIfAbsent(r.getAccountId(), new CopyOnWriteArrayList<>()) == null;
            return new AccountAddResponseDto(ok ? s : "failure", new PayNowIdResponse(ok ? s : "failure", ok ? account(r.getAccountId()) : null));
        }
        if (q instanceof AccountDeleteRequestDto r) {
            return new AccountDeleteResponseDto(merchant && CARDS.remove(r.getAccountId()) != null ? s : "failure");
        }
        if (q instanceof CardInfoAddRequestDto r) {
            List<CardInfo> l = CARDS.get(r.getAccountId());
            boolean ok = merchant && l != null && r.getToken() != null && !r.getToken().isBlank();
            if (ok) l.add(0, new CardInfo("C" + SEQ.incrementAndGet() + "-" + Long.toHexString(System.nanoTime()), "************1111"));
            return new CardInfoAddResponseDto(ok ? s : "failure", new PayNowIdResponse(ok ? s : "failure", ok ? account(r.getAccountId()) : null));
        }
        if (q instanceof CardInfoDeleteRequestDto r) {
            List<CardInfo> l = CARDS.get(r.getAccountId());
            if (merchant && l != null) l.removeIf(c -> c.getCardId().equals(r.getCardId()));
            return null;
        }
        if (q instanceof CardInfoGetRequestDto r) {
            boolean ok = merchant && CARDS.containsKey(r.getAccountId());
            return new CardInfoGetResponseDto(new PayNowIdResponse(ok ? s : "failure", ok ? account(r.getAccountId()) : null));
        }
        // Payments succeed only when paid.
        String pay = paid && merchant ? "success" : "failure";
        if (q instanceof CardAuthorizeRequestDto r) {
            if (pay.equals("success")) AMOUNTS.put(r.getOrderId(), r.getAmount());
            return new CardAuthorizeResponseDto(pay);
        }
        if (q instanceof MpiAuthorizeRequestDto r) {
            String st = !merchant || r.getRedirectionUri() == null ? "failure" : pay.equals("success") ? pay : "pending";
            if (!st.equals("failure")) AMOUNTS.put(r.getOrderId(), r.getAmount());
            String start = st.equals("success") ? r.getRedirectionUri() + (r.getRedirectionUri().contains("?") ? "&" : "?") + "OrderId=" + r.getOrderId()
                    : st.equals("pending") ? AUTH_START_URL + r.getOrderId() : null;
            return new MpiAuthorizeResponseDto(st, start, r.getOrderId());
        }
        if (q instanceof MpiGetResultRequestDto r) {
            String amount = AMOUNTS.get(r.getOrderId());
            if (amount == null) pay = "failure";
            return new MpiGetResultResponseDto(amount != null ? s : "failure", pay, pay, amount);
        }
        if (q instanceof CardCaptureRequestDto r) {
            String amount = AMOUNTS.get(r.getOrderId());
            boolean ok = amount != null && r.getAmount() != null && Long.parseLong(r.getAmount()) <= Long.parseLong(amount);
            return new CardCaptureResponseDto(ok ? pay : "failure");
        }
        if (q instanceof SearchRequestDto) return new SearchResponseDto(s);
        throw new IllegalArgumentException("unsupported request " + q.getClass().getName());
    }

    private static Account account(String accountId) {
        List<CardInfo> l = CARDS.getOrDefault(accountId, List.of());
        return new Account(accountId, l.toArray(new CardInfo[0]));
    }
}
