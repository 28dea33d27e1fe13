/*
 * Holds the app's fixed strings: preference and intent keys, a few package and file names, and the
 * server endpoints. Every endpoint is HOST plus a path, joined once when the class is first
 * loaded. To change the server, set the traveller.server system property before anything touches
 * this class; assigning HOST later leaves every derived URL on the old host. Some names resolve to
 * the same path, for example GUIDE and GUIDE_INFO, or PAYMENT_GATEWAY and PAYMENT_RETURN, so
 * changing one does not change the other. TRAVELER_INFO alone ends in a slash, ready for a path
 * segment to be appended.
 */
package com.pelnovel.traveller.util;

/**
 * Has only static members, so callers read the fields directly and never need an instance.
 */
public class Constants {
    /**
     * The plain key strings here only match stored data if the reader and the writer use the same
     * preferences file.
     */
    public static final String SETTING = "settings";
    public static final String USER_NAME = "user_name";
    public static final String WECHAT_KEY = "YOUR_WECHAT_APP_ID";
    public static final int CHINA_REGION_ID = 336;
    /**
     * Ends with a slash, so a file name appended to it needs no separator.
     */
    public static final String ALIYUN_OSS = "http://storage.example/";
    /**
     * A bare file name with no directory; callers must pair it with a folder themselves.
     */
    public static final String AVATAR_CROPPED = "cropped.jpg";
    public static final String ALI_IM_PASSWORD_KEY = "YOUR_ALI_IM_PASSWORD_KEY";
    /**
     * A package name in the form HttpUtil.isAppInstalled takes, for checking whether that package
     * is present on the device.
     */
    public static final String GUIDE_PACKAGE = "com.pelnovel.guide";
    /**
     * Fully qualified class inside GUIDE_PACKAGE; together the pair names one component, so both
     * must change if that app's entry class moves.
     */
    public static final String GUIDE_PACKAGE_MAIN = "com.pelnovel.guide.ui.RegisterActivity";
    /**
     * Written out in full instead of built from ALIYUN_OSS, so it does not follow changes to that
     * base.
     */
    public static final String ALIPAY_APK = "http://storage.example/static/alipay_msp.5.1.0.apk";
    /**
     * Same string as the key SharedPreferencesHelper uses for the token, but that helper keeps the
     * token in its login-status file. Reading this key through readSharedPreferences looks in the
     * main file and finds nothing unless something wrote it there.
     */
    public static final String ACCESS_TOKEN ="access_token";
    public static final String FULL_NAME = "full_name";
    public static final String USER_PORTRAIT = "user_portrait";
    public static final String USER_ID = "user_id";


    /**
     * Has no trailing slash, so every path below starts with one; a property value ending in a
     * slash would yield doubled slashes.
     */
    public static String HOST = System.getProperty("traveller.server", "https://www.traveller.example");
    /**
     * Built at runtime from HOST, so it is not a compile-time constant and is never inlined into
     * calling classes.
     */
    public static String SETTINGS_API = HOST + "/app/settings";
    public static String HOME_REGIONS = HOST + "/app/home/regions";
    public static String HOME_ACTIVITIES = HOST + "/app/home/activities";
    /**
     * 活动详情
     */
    public static String ACTIVITITY_DETAIL = HOST + "/app/webview/activity";
    /**
     * 登录页面
     */
    public static String LOGIN = HOST + "/login";
    /**
     * 注册发送验证码
     */
    public static String REGISTER = HOST + "/app/register/checkCode";

    /**
     * 修改忘记密码发送验证码
     */
    public static String FORGET_PASSWORD_SENDCODE = HOST + "/app/changepsw/sendcode";

    /**
     * 注册验证验证码
     */
    public static String REGISTER_CHECKCODE = HOST + "/app/checkCode";
    /**
     * 获得全部区域
     */
    public static String REGION = HOST + "/app/regions";
    /**
     * 获得导游
     */
    public static String GUIDES = HOST + "/app/guides";
    /*
     * 创建助游服订单
     * */
    public static String BUILD_ASSISTANT_ORDER = HOST + "/app/guide/assistant/order";

    /**
     * 获得助游服活动
     */
    public static String BUILD_ASSISTANT_ACTIVITY = HOST + "/app/guide/assistant/activity";

    /**
     * 创建订单
     */
    public static String BUILD_ORDER = HOST + "/app/guide/order";

    /**
     * 创建支付
     */
    public static String BUILD_PAYMENT = HOST + "/app/order/payment";
    /**
     * 获得单笔订单
     */
    public static String ORDER_DETAIL = HOST + "/app/traveller/order/detail";

    /**
     * 取消订单
     */
    public static String CANCEL_ORDER = HOST + "/app/guide/order/cancel";
    /**
     * 申请取消已支付订单
     */
    public static String APPLY_CANCEL_ORDER = HOST + "/app/guide/order/paid/cancel";
    /**
     * 完成订单
     */
    public static String FINISH_ORDER = HOST + "/app/guide/order/finish";
    /**
     * 获得用户订单列表
     */
    public static String USER_ORDER_LIST = HOST + "/app/traveller/orders";
    /**
     * 更新用户
     */
    public static String UPDATE_USER = HOST + "/app/traveler";
    /**
     * 保存导游评论
     */
    public static String SAVE_COMMENT = HOST + "/app/guide/comment";
    /**
     * 获得导游评论列表
     */
    public static String GUIDE_COMMENT_LIST = HOST + "/app/guide/comments";

    /**
     * 获得游客信息
     */
    public static String TRAVELER_INFO = HOST + "/traveler/";

    /**
     * 用户头像
     */
    public static final String TRAVELER_AVATAR = HOST + "/app/traveller/avatar";

    /**
     * 获得导游代表照片的描述
     */
    public static String GUIDE_PHOTOGRAPHY_IMAGE_DESC = HOST + "/app/guide/photography/des";


    /**
     * 获得导游的全部照片
     */
    public static String GUIDE_PHOTOGRAPHY = HOST + "/app/guide/photography";

    /**
     * 获得导游信息
     */
    public static String GUIDE_INFO = HOST + "/app/guide";


    /**
     * 更新APP的update接口
     */
    public static String UPDATE_CLIENT = HOST + "/app/client/traveller/update";

    /**
     * 支付宝，微信，银联，Paypal等
     */
    public static String PAYMENT_GATEWAY = HOST + "/payment/express";

    /**
     * 安卓支付宝wap请求
     */
    public static String PAYMENT_ALIPAY_SIGN = HOST + "/payment/alipayMobile";


    /**
     * 支付金额返回结果
     */
    public static String PAYMENT_RETURN = HOST + "/payment/express";

    /**
     * 游客订单评论
     */
    public static String TRAVELER_COMMENT_LIST = HOST + "/app/traveler/comments";

    /**
     * 收藏活动
     */
    public static String TRAVELER_WISHLIST = HOST + "/app/traveler/wishlist";
    /**
     * APP修改密码
     */
    public static String USER_PASSWORD = HOST + "/user/password";

    /**
     * 导游报名
     */
    public static String GUIDE = HOST + "/app/guide";

    /**
     * Get guide by phone
     */
    public static String GUIDE_BY_USERNAME = HOST + "/app/guide/phone";

    /**
     * mikecrm报名链接
     */
    public static String MIKECRM_GUIDE = HOST + "/app/guide/apply";

    /**
     * 获得-详细费用说明
     */
    public static String WEBVIEW_COST = HOST + "/app/webview/cost";

    /**
     * 进入App界面后-导游帮你走点儿更远
     */
    public static String WEBVIEW_HOME_GUIDE = HOST + "/app/webview/home/guide";

    /**
     *声明
     */
    public static String WEBVIEW_DISCLAIMER = HOST + "/app/webview/disclaimer";
    /**
     *退款政策
     */
    public static String WEBVIEW_REFUND_POLICY = HOST + "/app/webview/refund";

    /**
     * 关于我们
     */
    public static String WEBVIEW_ABOUT_US = HOST + "/app/webview/aboutus";

    /**
     * 申诉
     */
    public static String WEBVIEW_COMPLAIN = HOST + "/app/webview/complaints";


    /**
     * 提醒事项
     */
    public static String WEBVIEW_ORDER_REMIND = HOST + "/app/webview/order_remind";

    /**
     * 我们的故事
     */
    public static String WEBVIEW_HOME_STORY = HOST + "/app/webview/story";

    /**
     * 合作
     */
    public static String WEBVIEW_HOME_PARTNER = HOST + "/app/webview/partner";

    /**
     * 导游详情
     */
    public static String WEBVIEW_GUIDE_DETAIL = HOST + "/app/webview/guide";

    /**
     * 下载导游后App
     */
    public static String WEBVIEW_GUIDE_APK_DOWNLOAD = HOST + "/apk/guide/download";

    /**
     * 保险页面
     */
    public static String WEBVIEW_INSURANCE = HOST + "/app/webview/insurance";


    /**
     * 我的订单-需特殊说明帮助页面
     */
    public static String WEBVIEW_ORDER_HELP_RESULT = HOST + "/app/webview/order_help";

    /**
     * 活动-说明帮助界面
     */
    public static String WEBVIEW_ACTIVITY_HELP_RESULT = HOST + "/app/webview/activity_help";

    /**
     * 我的订单-邀请好友预订界面
     */
    public static String WEBVIEW_ORDER_INVITE = HOST + "/app/webview/invite";

    /**
     * 忘记密码
     */
    public static String WEBVIEW_FORGET_PWD = HOST + "/app/webview/forgetpwd";



    /**
     * These are final but still depend on HOST, so they are set at class load rather than inlined
     * and, unlike most endpoints above, cannot be reassigned. The number in each name only orders
     * them; the path shows which page each one opens.
     */
    public static final String order_remind_service1 = HOST + "/app/webview/whoarewe";

    /**
     * 战略合作
     */
    public static final String order_remind_service2 = HOST + "/app/webview/partener";
    /**
     * 预定流程步骤引导
     */
    public static final String order_remind_service3 = HOST + "/app/webview/order_process";
    /**
     * 设计行程
     */
    public static final String order_remind_service4 = HOST + "/app/webview/plan";
    /**
     * 报价/预定
     */
    public static final String order_remind_service5 = HOST + "/app/webview/fee";
    /**
     * 油费
     */
    public static final String order_remind_service6 = HOST + "/app/webview/gasfee";
    /**
     * 车费
     */
    public static final String order_remind_service7 = HOST + "/app/webview/carfee";
    /**
     * 门票
     */
    public static final String order_remind_service8 = HOST + "/app/webview/ticket";
    /**
     * 接送费
     */
    public static final String order_remind_service9 = HOST + "/app/webview/pickup";
    /**
     * 失效费用
     */
    public static final String order_remind_service10 = HOST + "/app/webview/expirefee";
    /**
     * 费用取消
     */
    public static final String order_remind_service11 = HOST + "/app/webview/cancel";
    /**
     * 住宿
     */
    public static final String order_remind_service12 = HOST + "/app/webview/accommodation";
    /**
     * 用餐
     */
    public static final String order_remind_service13 = HOST + "/app/webview/meal";
    /**
     * 更改住宿或用餐安排
     */
    public static final String order_remind_service14 = HOST + "/app/webview/hotel";
    /**
     * 导游行程保证
     */
    public static final String order_remind_service15 = HOST + "/app/webview/guarantee";
    /**
     * 行程出现异常
     */
    public static final String order_remind_service16 = HOST + "/app/webview/expection";
    /**
     * 紧急事件/突发过节
     */
    public static final String order_remind_service17 = HOST + "/app/webview/dispute";
    /**
     * 导游因故未能出行
     */
    public static final String order_remind_service18 = HOST + "/app/webview/disapper";

    /**
     *为什么要购买旅游保险？
     */
    public static final String order_remind_service19 = HOST + "/app/webview/whyinsurance";

}
