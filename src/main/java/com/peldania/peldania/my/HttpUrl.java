/*
 * Holds the server address and every API path as static strings. Screens append a path to
 * HTTPService_outPort after swapping in {userId} or {recordId}. The OCR, upload and H5 hosts are
 * read from their own system properties. When those properties are missing, the hosts are built
 * from the server address at class initialization. These derived values are computed once, so
 * assigning HTTPService_outPort later does not change them.
 */
package com.peldania.peldania.my;

/**
 * 描述：服务器地址与接口路径
 * HTTPService_outPort 是服务器地址（不以 / 结尾），由系统属性 peldania.server 设定，默认指向本机；
 * 路径中的 {userId}、{recordId} 由调用方替换。
 **/
public class HttpUrl {
    /** 服务器地址 */
    public static String HTTPService_outPort = System.getProperty("peldania.server", "http://localhost:8686");
    /** 身份证识别接口（OCR）；默认由本机替身服务在 ID_CARD_PATH 提供 */
    public static final String ID_CARD_PATH = "/faceid/v1/ocridcard";
    /**
     * Built from the server address as it is when the class initializes; a later change to that
     * address is not picked up.
     */
    public static String ID_CARD_API = System.getProperty("peldania.ocr", HTTPService_outPort + ID_CARD_PATH);
    /**
     * The key and secret come from system properties and fall back to built-in defaults.
     */
    public static final String ID_CARD_APP_KEY = System.getProperty("peldania.ocr.key", "ocr-key");
    public static final String ID_CARD_SECRET = System.getProperty("peldania.ocr.secret", "ocr-secret");
    /** 七牛上传地址；默认由本机替身服务在 QINIU_UPLOAD_PATH 提供 */
    public static final String QINIU_UPLOAD_PATH = "/qiniu/upload";
    /**
     * Like ID_CARD_API, fixed at class initialization unless the property is set.
     */
    public static String QINIU_UPLOAD_HOST = System.getProperty("peldania.qiniu", HTTPService_outPort + QINIU_UPLOAD_PATH);
    /** H5 页面地址（邀请好友页）；默认由本机替身服务提供 */
    public static String H5_HOST = System.getProperty("peldania.h5", HTTPService_outPort);
    /**
     * A path only; no host is joined to it in this class.
     */
    public static final String inviteFriend = "/purse/html/inviteFriend.html";

    /** 注册（旧名沿用） */
    public static final String login_port = "/api/user/register";
    /** 登录 */
    public static final String login = "/api/user/login";
    public static final String verifyCode_port = "/api/user/verifyCode";
    /**
     * {userId} must be replaced before use; FeedBack and others pass such templates to
     * ReplacedUserId.Replaced.
     */
    public static final String ChangerPassword = "/api/user/{userId}/password";
    public static final String ChangerMobile = "/api/user/{userId}/mobile";
    public static final String getPersonMessage = "/api/user/{userId}/info";

    public static final String FeiLv = "/api/loan/rate";
    public static final String advertBanners = "/api/banners";
    public static final String Commonsummary = "/api/loan/summary";
    public static final String kajuan = "/api/coupons";
    public static final String agreement = "/api/user/{userId}/loan/agreement";
    public static final String submitLoan = "/api/user/{userId}/loan/submit";
    public static final String stages = "/api/user/{userId}/loan/stages";
    public static final String myRepayment = "/api/user/{userId}/repayment";
    public static final String MyReturnMenoy = "/api/user/{userId}/repayment/current";
    public static final String repaymentBills = "/api/user/{userId}/repayment/bills";
    /**
     * Takes {recordId} rather than {userId}.
     */
    public static final String stageNext = "/api/repayment/{recordId}/next";
    /**
     * The paths from here through banks have no placeholder and are used as they are.
     */
    public static final String billDetail = "/api/repayment/detail";
    public static final String payBankcard = "/api/repayment/bankcard";
    public static final String payInit = "/api/repayment/payInit";
    public static final String paySubmit = "/api/repayment/paySubmit";
    public static final String banks = "/api/banks";
    public static final String Bill = "/api/user/{userId}/bills";
    /**
     * Takes {recordId}, like stageNext.
     */
    public static final String Billinfo = "/api/bill/{recordId}";
    public static final String JieKuan = "/api/user/{userId}/loans";

    public static final String SchoolMessage = "/api/schools";
    public static final String base = "/api/auth/base";
    /** 联系人认证 */
    public static final String contact = "/api/auth/contact";
    /** 人脸认证 */
    public static final String face = "/api/auth/face";
    public static final String detail = "/api/user/{userId}/auth/detail";
    public static final String authdetail = "/api/user/{userId}/auth/all";
    public static final String QiNiuUrl = "/api/qiniu/token";

    public static final String BankCard = "/api/user/{userId}/bankcard";
    public static final String treasure = "/api/user/{userId}/treasure";
    public static final String alipayAccount = "/api/user/alipayAccount";
    public static final String withDraw = "/api/user/{userId}/withdraw";
    /**
     * List of the user's contracts; a single contract page uses the contract path with its id.
     */
    public static final String agreementlist = "/api/user/{userId}/contracts";
    /** 平台协议页（ZhuCeXieYiActivity） */
    public static final String doc = "/doc.html";
    /** 合同详情页，{recordId} 为合同 id */
    public static final String contract = "/contract.html?id={recordId}";
    public static final String commitFeedback = "/api/user/{userId}/feedback";
    /** 推荐历史（ShareHistoryActivity） */
    public static final String shareHistory = "/api/user/{userId}/shares";
    /** 消息公告 */
    public static final String notices = "/api/notices";
    /** 帮助中心 */
    public static final String help = "/api/help";
}
