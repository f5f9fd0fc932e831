// Stand-in for the Drarito card SDK's TransactionFactory (no registry serves the SDK). It makes no network call.
// Billing stand-in: every transaction answers unpaid, i.e. status/mstatus "failure" (account and card not
// registered, authorizations and captures declined, 3-D Secure results failed).
// TEST-ONLY SWITCH: `paid` is false and is set to true only by test code (src/test); nothing under src/main
// touches it. With it on, requests answer "success" so a test can walk the paid branches.
package jp.drarito.tercerog.mdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jp.drarito.tercerog.mdk.dto.*;

public final class TransactionFactory {
    /** Test-only: false = unpaid (the default and the only value outside tests). */
    public static volatile boolean paid = false;

    private static final Map<String, String> AMOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, List<CardInfo>> CARDS = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();

    private TransactionFactory() {}

    public static ITransaction getInstance(Object request) {
        if (request == null) throw new IllegalArgumentException("request is null");
        return () -> answer(request);
    }

    private static Object answer(Object q) {
        boolean ok = paid;
        String s = ok ? "success" : "failure";
        if (q instanceof AccountAddRequestDto r) {
            if (ok) CARDS.putIfAbsent(r.getAccountId(), new ArrayList<>());
            return new AccountAddResponseDto(s, new PayNowIdResponse(s, ok ? account(r.getAccountId()) : null));
        }
        if (q instanceof AccountDeleteRequestDto r) {
            if (ok) CARDS.remove(r.getAccountId());
            return new AccountDeleteResponseDto(s);
        }
        if (q instanceof CardInfoAddRequestDto r) {
            if (ok) CARDS.computeIfAbsent(r.getAccountId(), k -> new ArrayList<>())
                    .add(0, new CardInfo("C" + SEQ.incrementAndGet(), "************1111"));
            return new CardInfoAddResponseDto(s, new PayNowIdResponse(s, ok ? account(r.getAccountId()) : null));
        }
        if (q instanceof CardInfoDeleteRequestDto r) {
            List<CardInfo> l = CARDS.get(r.getAccountId());
            if (ok && l != null) l.removeIf(c -> c.getCardId().equals(r.getCardId()));
            return null;
        }
        if (q instanceof CardInfoGetRequestDto r) {
            return new CardInfoGetResponseDto(new PayNowIdResponse(s, ok ? account(r.getAccountId()) : null));
        }
        if (q instanceof CardAuthorizeRequestDto r) {
            if (ok) AMOUNTS.put(r.getOrderId(), r.getAmount());
            return new CardAuthorizeResponseDto(s);
        }
        if (q instanceof MpiAuthorizeRequestDto r) {
            if (ok) AMOUNTS.put(r.getOrderId(), r.getAmount());
            return new MpiAuthorizeResponseDto(s, ok ? r.getRedirectionUri() : null, r.getOrderId());
        }
        if (q instanceof MpiGetResultRequestDto r) {
            return new MpiGetResultResponseDto(s, s, s, ok ? AMOUNTS.get(r.getOrderId()) : null);
        }
        if (q instanceof CardCaptureRequestDto) return new CardCaptureResponseDto(s);
        if (q instanceof SearchRequestDto) return new SearchResponseDto(s);
        throw new IllegalArgumentException("unsupported request " + q.getClass().getName());
    }

    private static Account account(String accountId) {
        List<CardInfo> l = CARDS.getOrDefault(accountId, List.of());
        return new Account(accountId, l.toArray(new CardInfo[0]));
    }
}
