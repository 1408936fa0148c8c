// Stand-in for the SDK's promo codes.
package im.getsocial.sdk;

import im.getsocial.sdk.promocodes.PromoCode;
import im.getsocial.sdk.promocodes.PromoCodeContent;

import java.util.*;

public final class PromoCodes {
    private static final Map<String, PromoCode> codes = new LinkedHashMap<>();

    /**
     * Codes exist only in this process's map and are lost when it ends, whereas the GetSocial SDK
     * creates them on its backend.
     */
    public static void create(PromoCodeContent content, Callback<PromoCode> success, FailureCallback failure) {
        Backend.answer(me -> {
            content.code = content.code != null ? content.code : "CODE" + Backend.nextId();
            PromoCode promoCode = new PromoCode();
            promoCode.content = content;
            codes.put(content.code, promoCode);
            return promoCode;
        }, success, failure);
    }

    public static void get(String code, Callback<PromoCode> success, FailureCallback failure) {
        Backend.answer(me -> Backend.found(codes.get(code), "Promo code " + code), success, failure);
    }

    public static void claim(String code, Callback<PromoCode> success, FailureCallback failure) {
        Backend.answer(me -> {
            PromoCode promoCode = Backend.found(codes.get(code), "Promo code " + code);
            PromoCodeContent content = promoCode.content;
            Date now = new Date();
            if (content.startDate != null && now.before(content.startDate)
                    || content.endDate != null && now.after(content.endDate)
                    || content.maxClaimCount > 0 && promoCode.claimCount >= content.maxClaimCount) {
                throw new GetSocialError(GetSocialError.ILLEGAL_ARGUMENT, "Promo code " + code + " can't be claimed now");
            }
            promoCode.claimCount++;
            return promoCode;
        }, success, failure);
    }
}
