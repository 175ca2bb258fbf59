/*
 * Collects the backend's endpoint addresses, paging and result-code constants, and a set of plain
 * key-name strings. Every endpoint is SERVER plus a fixed path, grouped under /user for customer
 * calls, /deliver for courier calls and /alipay for the payment notice. The key names near the end
 * carry no SERVER prefix. Because each endpoint is built once when the class loads, all of them
 * share whatever server value was in effect at that moment.
 */
package com.evtanex.communication;

public class URLManager {


    /**
     * Read once when the class loads; every endpoint below is concatenated from it at that moment,
     * so setting the property afterwards changes none of them.
     */
    public static final String SERVER = System.getProperty("campushousekeeper.server", "https://www.backend.example");//API Sever, set by -Dcampushousekeeper.server

    /**
     * Paging constants: the first page is numbered 1, not 0, and a page size of 10.
     */
    public static final int INITIAL_PAGE = 1;

    public static final int PAGE_SIZE = 10;

    /**
     * Numeric result values; unlike RESULT_CODE and RESULT_DESC below, these are ints, not key
     * strings.
     */
    public static final int RESULT_OK = 1;

    public static final int RESULT_NOT_LOGIN = -1;

    /**
     * Key name strings, not paths: they carry no SERVER prefix.
     */
    public static final String RESULT_CODE = "resultCode";

    public static final String RESULT_DESC = "resultDesc";

    /**
     * Endpoint constants start here; each is SERVER followed by a path, so with the server
     * property set to some host, RECHARGE is that host followed by /user/recharge.
     */
    public static final String RECHARGE = SERVER + "/user/recharge";//用户充值

    public static final String PAY = SERVER + "/user/payForWashClothes";//洗衣支付

    /**
     * The payment-notice endpoint is the only one under /alipay.
     */
    public static final String ALIPAY_NOTIFY = SERVER + "/alipay/result";//支付宝充值通知接口

    public static final String BILL_LIST = SERVER + "/user/getAccountLog";//账单列表

    public static final String CONSUMED_LIST = SERVER + "/user/getConsumedList";//消费记录

    public static final String CONSUMING_LIST = SERVER + "/user/getConsumingList";//正在消费记录

    public static final String CHARGE_LIST = SERVER + "/user/getChargeList";//充值记录

    public static final String LOGIN = SERVER + "/user/login";//登录接口

    public static final String LOGIN_BY_CODE = SERVER + "/user/loginByCode";//验证码登陆接口

    public static final String VERIFY_CODE = SERVER + "/user/getVerifyCode";//获取验证码接口

    public static final String SCHOOL = SERVER + "/user/getSchoolNameAndId";//获取学校列表接口

    public static final String DORMITORY = SERVER + "/user/getDormitoryNameAndId";//获取宿舍楼列表接口

    public static final String MIN_PRICE = SERVER + "/user/getClothesMinPrice";//获取衣服的最小价格

    public static final String SHOES = SERVER + "/user/getShoes";//获取鞋上的洗护信息

    public static final String CLOTHES = SERVER + "/user/getClothes";//获取衣服的洗护信息

    public static final String BAGS = SERVER + "/user/getBags";//获取包的洗护信息

    public static final String SHOES_ORDER_COMMIT = SERVER + "/user/commitShoesOrder";//鞋寄洗

    public static final String CLOTHES_ORDER_COMMIT = SERVER + "/user/commitClothesOrder";//衣服寄洗

    public static final String DOOR_TO_DOOR_ORDER_COMMIT = SERVER + "/user/commitDoorToDoorOrder";//上门取衣

    public static final String LOST_AND_FOUND_ADD = SERVER + "/user/addLostAndFoundInfo";//添加失物信息

    public static final String LOST_AND_FOUND_ADD_PHOTO = SERVER + "/user/uploadObjectPic";//添加失物信息照片

    public static final String LOST_AND_FOUND_GET = SERVER + "/user/getLostAndFoundInfo";//获取所有失物信息

    public static final String LOST_AND_FOUND_PERSONAL = SERVER + "/user/getLostInfoByUserId";//获取个人登录的失物信息

    public static final String LOST_AND_FOUND_DEAL = SERVER + "/user/dealLostInfo";//处理失物信息

    public static final String LOST_AND_FOUND_DELETE = SERVER + "/user/deleteLostInfo";//根据失物ID删除失物信息

    public static final String ORDER_DETAIL = SERVER + "/user/getOrderDetail";//订单详细

    /**
     * Path for uploading the user's picture, separate from the lost-item photo upload at
     * /user/uploadObjectPic.
     */
    public static final String USER_ICON_UPLOAD = SERVER + "/user/uploadPic";

    public static final String WASHER_LIST = SERVER + "/user/getWasherList";//洗衣机列表

    public static final String WASHER_INFO = SERVER + "/user/getWasherInfo";//洗衣机详细信息

    public static final String WASHER_CONSUME = SERVER + "/user/washerConsume";//洗衣机洗衣

    public static final String WASHER_ORDER_DELETE = SERVER + "/user/deleteWasherOrder";//删除洗衣机预约订单

    public static final String USER_INFO_SET = SERVER + "/user/setUserInfo";//设置用户信息

    public static final String ADDRESS_ADD = SERVER + "/user/commitAddress";//添加地址

    public static final String ADDRESS_CHANGE = SERVER + "/user/changeAddress";//修改地址

    public static final String ADDRESS = SERVER + "/user/getAddress";//获取地址

    public static final String ADDRESS_DELETE = SERVER + "/user/deleteAddress";//删除地址

    public static final String ADDRESS_DEFAULT_SET = SERVER + "/user/setDefaultAddress";//设置默认地址

    public static final String ADDRESS_DEFAULT_GET = SERVER + "/user/getDefaultAddress";//获取默认地址

    public static final String GET_USER_ACCOUNT = SERVER + "/user/getValue";//获取用户账户

    public static final String CARD_BIND = SERVER + "/user/bindCard";//会员卡绑定

    public static final String CARD_MODIFY = SERVER + "/user/modifyCard";//会员卡修改

    public static final String CARD_UNBIND = SERVER + "/user/unBindCard";//会员卡解绑

    public static final String CARD_BINDED = SERVER + "/user/getCards";//已经绑定的会员卡

    public static final String ORDER_CANCEL = SERVER + "/user/deleteWashOrder";//订单取消

    public static final String REFUND = SERVER + "/user/refund";//订单退款

    public static final String NOTIFY = SERVER + "/user/getNotify";//用户消息列表

    /**
     * Unlike the other user endpoints, this path has an extra /device segment.
     */
    public static final String REPAIR = SERVER + "/user/device/repair";//报修

    public static final String GET_SYSTEM_CONFIG = SERVER + "/user/getSystemConfig";//获取系统配置

    public static final String CAMPUS = SERVER + "/user/getCampusNameAndId";//获取校区列表

    public static final String LOGOUT = SERVER + "/user/logout";//注销登录

    /**
     * Courier endpoints use the /deliver prefix instead of /user, including a separate login.
     */
    public static final String DELIVER_LOGIN = SERVER + "/deliver/login";//收派员登陆接口

    public static final String DELIVER_GET_ORDER = SERVER + "/deliver/getOrder";//获取待收件的订单

    /**
     * Order list endpoints for the courier, one per order state named in each path, plus confirm
     * and detail calls.
     */
    public static final String DELIVER_GET_RECEIVED_ORDER = SERVER + "/deliver/getReceivedOrder";

    public static final String DELIVER_GET_WASHING_ORDER = SERVER + "/deliver/getWashingOrder";

    public static final String DELIVER_GET_FINISHED_ORDER = SERVER + "/deliver/getFinishedOrder";

    public static final String DELIVER_GET_UNCONFIRM_ORDER = SERVER + "/deliver/getUnConfirmOrder";

    public static final String DELIVER_CONFIRM_FINISH_ORDER = SERVER + "/deliver/confirmFinishOrder";

    public static final String DELIVER_CONFIRM_ORDER = SERVER + "/deliver/confirmOrder";

    public static final String DELIVER_GET_ORDER_DETAIL = SERVER + "/deliver/getOrderDetail";

    /**
     * From here to VALUE, constants are key strings with no SERVER prefix, unlike the endpoint
     * block above.
     */
    public static final String USER_INFO = "userInfo";

    public final static String WASHER_INFO_RESULT = "washInfo";

    public static final String TRADE_ID = "tradeId";

    public static final String MESSAGE = "message";

    public static final String LOST_INFO_ID = "lostInfoId";

    public static final String TOTAL = "total";

    public static final String ROWS = "rows";

    public static final String LIST = "list";

    public static final String VALUE = "value";

    /**
     * Plain int constant, not a URL or key string.
     */
    public static final int PLATFORM = 1;

    /**
     * Pay-password endpoints, named in mixed case unlike the rest, all under /user.
     */
    public static final String PayPasswordInit = SERVER + "/user/setPayPassword";

    public static final String PayPasswordSetNew = SERVER + "/user/setNewPassword";

    public static final String PayPasswordChange = SERVER + "/user/changePayPassword";

    public static final String PayPasswordIsOpen = SERVER + "/user/isNeedPassword";

    public static final String PayPasswordOpen = SERVER +"/user/isOpenPayPassword";

    public static final String PayPasswordGetVertifyCode = SERVER +"/user/forgetPassword";

    /**
     * Remaining endpoints follow the same SERVER plus /user pattern; the version lookup adds a
     * /version segment.
     */
    public static final String GET_CONFIGS = SERVER + "/user/getConfigs";

    public static final String GET_LAST_VERSION = SERVER + "/user/version/getLastVersion";

    public static final String ADVERT = SERVER + "/user/getAdvert";

    public static final String ADVICE_ADD = SERVER + "/user/addAdvice";
}
