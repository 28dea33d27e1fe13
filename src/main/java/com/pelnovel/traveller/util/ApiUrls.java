/*
 * Holds the server endpoints the app calls as string constants, each built by adding a fixed path
 * to one server root. The root comes from the traveller.server system property, or from the
 * built-in host when that property is unset. Every endpoint string is computed once, when the
 * class is first loaded, so the root must be settled before any code touches this class. Most
 * paths sit under /app, a large group under /app/webview, and a few sit at the server root: login,
 * payment, user password, static helper pages, scrap notes and the notes endpoints.
 */
package com.pelnovel.traveller.util;

public class ApiUrls {
    /**
     * This is read once, at class load, through System.getProperty with a default. The field is
     * not final, but assigning it later changes none of the constants below, because each one was
     * joined during static initialization. Code that needs another server must set the property
     * before this class loads. It must also stay declared above the constants: static fields
     * initialize in textual order, so a constant placed above it would see null and start with the
     * text "null".
     */
    public static String baseUrl = System.getProperty("traveller.server", "https://www.travelapp.example");

    /**
     * Each constant is a complete absolute URL with no query part. HttpHelper.requestJson adds "?"
     * and the encoded parameters straight onto whatever URL it is given, so a constant that
     * already held a "?" would end up with two.
     */
    public static final String settingsUrl = baseUrl + "/app/settings";
    public static final String homeUrl = baseUrl + "/app/home";
    public static final String searchUrl = baseUrl + "/app/search";
    public static final String regionSearchUrl = baseUrl + "/app/region/search";
    public static final String guideSearchUrl = baseUrl + "/app/guide/search";

    public static final String regionHotUrl = baseUrl + "/app/region/hot";
    public static final String homeActivitiesUrl = baseUrl + "/app/home/activities";
    public static final String webviewActivityUrl = baseUrl + "/app/webview/activity";
    /**
     * This ends in a slash, so callers add the next path segment directly. For example, appending
     * "abc" gives baseUrl + "/app/activity/abc".
     */
    public static final String activityUrlPrefix = baseUrl + "/app/activity/";
    /**
     * This path sits at the server root rather than under /app, as do the /payment, /user, /scrap,
     * /web/static and /notes entries further down.
     */
    public static final String loginUrl = baseUrl + "/login";
    public static final String registerCheckCodeUrl = baseUrl + "/app/register/checkCode";
    public static final String checkCodeUrl = baseUrl + "/app/checkCode";
    public static final String regionsUrl = baseUrl + "/app/regions";
    public static final String guidesUrl = baseUrl + "/app/guides";
    public static final String guideAssistantOrderUrl = baseUrl + "/app/guide/assistant/order";
    public static final String guideAssistantActivityUrl = baseUrl + "/app/guide/assistant/activity";
    public static final String guideOrderUrl = baseUrl + "/app/guide/order";
    public static final String userCouponUrl = baseUrl + "/app/user/coupon";   //账户现金券
    public static final String userAllCouponUrl = baseUrl + "/app/user/allCoupon"; //全部现金券
    public static final String userMessageUrl = baseUrl + "/app/user/message";
    public static final String userMessageReadUrl = baseUrl + "/app/user/message/read";
    public static final String aliPushDeviceUrl = baseUrl + "/app/ali/push/device";
    public static final String orderPaymentUrl = baseUrl + "/app/order/payment";
    public static final String travellerOrderDetailUrl = baseUrl + "/app/traveller/order/detail";
    public static final String guideOrderDetailUrl = baseUrl + "/app/guide/order/detail";
    public static final String guideOrderCancelUrl = baseUrl + "/app/guide/order/cancel";
    public static final String guideOrderPaidCancelUrl = baseUrl + "/app/guide/order/paid/cancel";
    public static final String guideOrderFinishUrl = baseUrl + "/app/guide/order/finish";

    public static final String travellerOrdersUrl = baseUrl + "/app/traveller/orders";
    /**
     * This has no trailing slash and sits under /app, while travelerUrlPrefix below has a trailing
     * slash and no /app segment. The two point into different path trees despite their close
     * names.
     */
    public static final String travelerUrl = baseUrl + "/app/traveler";
    public static final String guideCommentUrl = baseUrl + "/app/guide/comment";
    public static final String guideCommentsUrl = baseUrl + "/app/guide/comments";
    /**
     * Callers append a segment after the slash. The result lies under /traveler/ at the server
     * root, not under /app/traveler.
     */
    public static final String travelerUrlPrefix = baseUrl + "/traveler/";
    public static final String guidePhotographyDesUrl = baseUrl + "/app/guide/photography/des";
    public static final String guidePhotographyUrl = baseUrl + "/app/guide/photography";
    /**
     * guideUrl and guideBaseUrl below hold the same string, so the two compare equal with equals.
     */
    public static final String guideUrl = baseUrl + "/app/guide";
    public static final String travellerUpdateUrl = baseUrl + "/app/client/traveller/update";
    public static final String paymentExpressUrl = baseUrl + "/payment/express";
    public static final String paymentAlipayMobileUrl = baseUrl + "/payment/alipayMobile";
    /**
     * This resolves to exactly the same address as paymentExpressUrl.
     */
    public static final String paymentExpressOtherUrl = baseUrl + "/payment/express";
    public static final String travelerCommentsUrl = baseUrl + "/app/traveler/comments";
    public static final String travelerWishlistUrl = baseUrl + "/app/traveler/wishlist";
    public static final String userPasswordUrl = baseUrl + "/user/password";
    public static final String guideBaseUrl = baseUrl + "/app/guide";
    public static final String guidePhoneUrl = baseUrl + "/app/guide/phone";
    public static final String travellerAvatarUrl = baseUrl + "/app/traveller/avatar";
    public static final String smsUrl = baseUrl + "/app/sms";
    public static final String scrapNotesUrl = baseUrl + "/scrap/notes";

    /**
     * Every entry in this block and the blocks that follow it down to webviewWhyInsuranceUrl
     * shares the /app/webview/ prefix and differs only in its last segment.
     */
    public static final String webviewCostUrl = baseUrl + "/app/webview/cost";
    public static final String webviewDisclaimerUrl = baseUrl + "/app/webview/disclaimer";
    public static final String webviewRefundUrl = baseUrl + "/app/webview/refund";
    public static final String webviewAboutUsUrl = baseUrl + "/app/webview/aboutus";
    public static final String webviewPartnerUrl = baseUrl + "/app/webview/partner";
    public static final String webviewGuideUrl = baseUrl + "/app/webview/guide";
    public static final String webviewInsuranceUrl = baseUrl + "/app/webview/insurance";
    public static final String webviewOrderHelpUrl = baseUrl + "/app/webview/order_help";
    public static final String webviewInviteUrl = baseUrl + "/app/webview/invite";
    public static final String webviewForgetPwdUrl = baseUrl + "/app/webview/forgetpwd";
    public static final String webviewPrivacyUrl = baseUrl + "/app/webview/privacy";
    public static final String webviewCouponDetailUrl = baseUrl + "/app/webview/coupon/detail";

    /**
     * These two are served from /web/static at the server root, outside the /app tree that the
     * surrounding webview entries use.
     */
    public static final String travellerHelperUrl = baseUrl + "/web/static/traveller_helper";
    public static final String guideHelperUrl = baseUrl + "/web/static/guide_helper";

    public static final String webviewWhoAreWeUrl = baseUrl + "/app/webview/whoarewe";
    /**
     * webviewPartnerUrl and webviewPartenerUrl end in different segments, partner and partener, so
     * they are two separate addresses.
     */
    public static final String webviewPartenerUrl = baseUrl + "/app/webview/partener";

    public static final String webviewOrderProcessUrl = baseUrl + "/app/webview/order_process";
    public static final String webviewPlanUrl = baseUrl + "/app/webview/plan";
    public static final String webviewFeeUrl = baseUrl + "/app/webview/fee";
    public static final String webviewGasFeeUrl = baseUrl + "/app/webview/gasfee";
    public static final String webviewCarFeeUrl = baseUrl + "/app/webview/carfee";
    public static final String webviewTicketUrl = baseUrl + "/app/webview/ticket";
    public static final String webviewPickupUrl = baseUrl + "/app/webview/pickup";
    public static final String webviewExpireFeeUrl = baseUrl + "/app/webview/expirefee";
    public static final String webviewCancelUrl = baseUrl + "/app/webview/cancel";
    public static final String webviewAccommodationUrl = baseUrl + "/app/webview/accommodation";
    public static final String webviewMealUrl = baseUrl + "/app/webview/meal";
    public static final String webviewHotelUrl = baseUrl + "/app/webview/hotel";
    public static final String webviewGuaranteeUrl = baseUrl + "/app/webview/guarantee";
    public static final String webviewExpectionUrl = baseUrl + "/app/webview/expection";
    public static final String webviewDisputeUrl = baseUrl + "/app/webview/dispute";
    public static final String webviewDisappearUrl = baseUrl + "/app/webview/disapper";
    public static final String webviewWhyInsuranceUrl = baseUrl + "/app/webview/whyinsurance";

    public static final String guidePhotoDeleteUrl = baseUrl + "/app/guide/photo/delete";



    public static final String authGuideUrl = baseUrl + "/app/auth/guide";
    /**
     * The server path segment here is pelnovelImage, which is not the same word as the field name.
     */
    public static final String guideBrandImageUrl = baseUrl + "/app/guide/pelnovelImage";
    public static final String guideCalendarUrl = baseUrl + "/app/guide/calendar";

    public static final String guideDepositUrl = baseUrl + "/app/guide/deposit";
    public static final String guideInfoUrl = baseUrl + "/app/guide/info";
    public static final String guidePriceUrl = baseUrl + "/app/guide/price";
    public static final String guideDepositAccountUrl = baseUrl + "/app/guide/deposit/account";
    public static final String guideDepositHistoryUrl = baseUrl + "/app/guide/deposit/his";

    /**
     * This ends in garantee, while webviewGuaranteeUrl above ends in guarantee, so they are two
     * separate addresses.
     */
    public static final String webviewGaranteeAltUrl = baseUrl + "/app/webview/garantee";
    public static final String webviewGuideHelpUrl = baseUrl + "/app/webview/guide/help";

    public static final String guideIdentityUrl = baseUrl + "/app/guide/identity";
    public static final String guideApplyInitUrl = baseUrl + "/app/guide/apply/init";

    public static final String guideCoverImageUrl = baseUrl + "/app/guide/coverimage";

    public static final String guideApplyBasicUrl = baseUrl + "/app/guide/apply/basic";
    public static final String guideApplySelfUrl = baseUrl + "/app/guide/apply/self";
    public static final String guideImagesUrl = baseUrl + "/app/guide/images";
    public static final String guidePhotographyDeleteUrl = baseUrl + "/app/guide/photography/delete";

    public static final String guidePhotographUploadUrl = baseUrl + "/app/guide/photograph/upload";
    public static final String guideCarUploadUrl = baseUrl + "/app/guide/car/upload";
    public static final String guideOrdersUrl = baseUrl + "/app/guide/orders";

    /**
     * The notes endpoints live under /notes at the server root. notesVideosUrl and notesVideoUrl
     * differ only by the final s.
     */
    public static final String notesVideosUrl = baseUrl + "/notes/videos";
    public static final String notesVideoUrl = baseUrl + "/notes/video";
    public static final String notesCommentUrl = baseUrl + "/notes/comment";
    public static final String notesLikeUrl = baseUrl + "/notes/like";
    public static final String notesWishlistUrl = baseUrl + "/notes/wishlist";
    public static final String notesCommentFeelUrl = baseUrl + "/notes/comment/feel";
    /**
     * This ends in a slash, so callers append the next segment directly, as with
     * activityUrlPrefix.
     */
    public static final String webviewVideoUrlPrefix = baseUrl + "/app/webview/video/";
}
