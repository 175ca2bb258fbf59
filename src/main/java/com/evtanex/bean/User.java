/*
 * Models the logged-in user as Gson parses it, and gathers static builders for the user-side
 * request URLs. These cover code and password login, logout, profile, feedback, refunds, repairs,
 * order submission, pay-password management, balance and system configuration. Most builders read
 * the id from MyApplication's current user, so they need that user set when called.
 * getUrlVerifyCode, getUrlLoginByCode, getUrlLogin and getUrlSystemConfig take their values only
 * from parameters. No builder puts a password or verification code into a URL. Names, feedback,
 * remarks, reasons and repair fields pass through Uri.encode, while ids and numbers are appended
 * directly.
 */
package com.evtanex.bean;

import android.net.Uri;

import com.google.gson.Gson;
import com.evtanex.application.MyApplication;
import com.evtanex.communication.URLManager;

/**
 * 用户信息类
 */
public class User {
    //用户Id
    private int userId;
    //用户昵称
    private String name;
    //用户名
    private String username;
    //用户余额
    private float userAccount;
    //用户所在大学名字
    private String schoolName;
    /**
     * Numeric school id kept beside schoolName. getUserAddress uses only the three name fields,
     * not this id.
     */
    private int schoolId;
    //用户的校区名
    private String campusName;
    //用户所在公寓名 ----宿舍楼名
    private String dormitoryName;
    //宿舍编号
    private int dormitoryId;
    //用户地址
    private String address;
    //头像的地址
    private String picAddr;
    //用户是否开启支付密码
    private int needPwd;
    //用户是否有设置支付密码
    private int hasPassword;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Gson maps the userAccount JSON key to the field, not to this method. Renaming the getter
     * therefore leaves parsing alone, but renaming the field breaks it. A float holds about seven
     * significant digits.
     */
    public float getUserAccout() {
        return userAccount;
    }

    public void setUserAccount(float userAccount) {
        this.userAccount = userAccount;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public int getDormitoryId() {
        return dormitoryId;
    }

    public void setDormitoryId(int dormitoryId) {
        this.dormitoryId = dormitoryId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPicAddr() {
        return picAddr;
    }

    public void setPicAddr(String picAddr) {
        this.picAddr = picAddr;
    }

    /**
     * Reads needPwd, so the JSON key is needPwd, not openPassword. It is an int flag rather than a
     * boolean, so callers compare it against numbers.
     */
    public int getOpenPassword() {
        return needPwd;
    }

    public void setOpenPassword(int needPwd) {
        this.needPwd = needPwd;
    }

    public int getHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(int hasPassword) {
        this.hasPassword = hasPassword;
    }

    /**
     * A null argument gives null. Malformed JSON throws JsonSyntaxException. Absent keys leave int
     * fields at 0 and String fields null.
     */
    public static User getUser(String jsonString) {
        Gson gson = new Gson();
        User user = gson.fromJson(jsonString, User.class);
        return user;
    }

    //    发送验证码
    /**
     * 生成获取验证码的地址
     *
     * @param username 用户名
     * @param imeiNum  手机序列号，作为手机的唯一标识
     * @return 获取验证码的url
     */
    public static String getUrlVerifyCode(String username, String imeiNum) {
        StringBuilder sb = new StringBuilder();
        // Builds SERVER/user/getVerifyCode?username=...&imeiNum=..., with both values appended
        // exactly as passed.
        sb.append(URLManager.SERVER + "/").append("user/getVerifyCode").append("?");
        sb.append("username=").append(username).append("&");
        sb.append("imeiNum=").append(imeiNum);
        return sb.toString();
    }

    //    使用验证码登录
    /**
     * 生成使用验证码登录的url，验证码 verifyCode 放在请求体里
     *
     * @param username   用户名
     * @param imeiNum    手机序列号
     * @return 使用验证码登录的url
     */
    public static String getUrlLoginByCode(String username, String imeiNum) {
        // Same query as getUrlLogin; only the endpoint differs, loginByCode.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/loginByCode").append("?");
        sb.append("username=").append(username).append("&");
        sb.append("imeiNum=").append(imeiNum);
        return sb.toString();
    }

    // 登录
    /**
     * 获取登录的url
     *
     * @param username 用户名
     * @param imeiNum  手机号码序列号
     * @return 登录的url
     */
    public static String getUrlLogin(String username, String imeiNum) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/login").append("?");
        sb.append("username=").append(username).append("&");
        sb.append("imeiNum=").append(imeiNum);
        return sb.toString();
    }

    // 登出账号
    /**
     * 生成安全登出的url
     *
     * @return url
     */
    public static String getUrlLogout() {
        // The user id is read when this is called, so it must run while MyApplication still holds
        // the user being logged out.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/logout").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId());
        return sb.toString();
    }

    // 设置头像
    public static String getUrlSetUserIcon() {
        // Only the user id goes into the query; the picture data is not part of this URL.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/uploadPic").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId());
        return sb.toString();
    }

    // 设置用户信息
    public static String getUrlSetUserInfo(String name, int dormitoryId) {
        // dormitoryId comes before the encoded name. A name such as "A B" is sent as name=A%20B.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/setUserInfo").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("dormitoryId=").append(dormitoryId).append("&");
        sb.append("name=").append(Uri.encode(name));
        return sb.toString();
    }
    // 提交意见反馈

    /**
     * 获取提交意见的URL
     *
     * @param feedback 反馈信息
     * @return 提交意见URL
     */
    public static String getUrlAdvice(String feedback) {
        // feedback is encoded, so an & or = typed by the user cannot split it into extra query
        // parameters.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/addAdvice").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("feedback=").append(Uri.encode(feedback));
        return sb.toString();
    }

    // 申请退款
    public static String getUrlRefund(int orderId, double applyRefundValue, String applyReason) {
        // Builds the same query as OrderInfo.getUrlRefundOrder. An applyRefundValue of 5 is
        // written as 5.0 because it is a double.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/refund").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("orderId=").append(orderId).append("&");
        sb.append("applyRefundValue=").append(applyRefundValue).append("&");
        sb.append("applyReason=").append(Uri.encode(applyReason));
        return sb.toString();
    }

    // 请求维修洗衣机

    /**
     * 维修设备
     *
     * @param deviceNum   洗衣机编号
     * @param repairType  维修问题类别
     * @param repairDetail 维修详情
     * @return url
     */
    public static String getUrlRepair(String deviceNum, String repairType, String repairDetail) {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/device/repair").append("?");
        // Every free-text field here goes through Uri.encode, deviceNum included.
        sb.append("deviceNum=").append(Uri.encode(deviceNum)).append("&");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("repairType=").append(Uri.encode(repairType)).append("&");
        sb.append("repairDetail=").append(Uri.encode(repairDetail));
        return sb.toString();
    }

    // 提交鞋订单

    /**
     * 获取提交订单的url
     *
     * @param addressId     地址ID
     * @param shoeIdAndCount 鞋类ID及数量
     * @param userRemark    用户备注
     * @return 提交订单的url
     */
    public static String getUrlCommitShoeOrder(int addressId, String shoeIdAndCount, String userRemark) {
        // shoeIdAndCount is appended as passed, so the caller supplies it in a form that can sit
        // in a query. The query key is spelled shoesIdAndCount.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/commitShoesOrder").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("addressId=").append(addressId).append("&");
        sb.append("shoesIdAndCount=").append(shoeIdAndCount).append("&");
        sb.append("userRemark=").append(Uri.encode(userRemark)).append("&");
        sb.append("time=").append("");
        return sb.toString();
    }
//    提交衣服订单

    public static String getUrlCommitClothOrder(int addressId, String clothIdAndCount, String userRemark) {
        // Mirrors getUrlCommitShoeOrder but targets commitClothesOrder and uses the key
        // clothesIdAndCount.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/commitClothesOrder").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("addressId=").append(addressId).append("&");
        sb.append("clothesIdAndCount=").append(clothIdAndCount).append("&");
        sb.append("userRemark=").append(Uri.encode(userRemark)).append("&");
        sb.append("time=").append("");
        return sb.toString();
    }

    // 提交上门清洗订单

    /**
     * 上门清洗
     *
     * @param addressId     地址ID
     * @param clothIdAndCount 衣物ID及数量
     * @param userRemark    用户备注
     * @return 上门清洗
     */
    public static String getUrlCommitDoorToDoorOrder(int addressId, String clothIdAndCount, String userRemark) {
        // Takes the same parameters as the cloth order, without the trailing time parameter.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/commitDoorToDoorOrder").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("addressId=").append(addressId).append("&");
        sb.append("clothesIdAndCount=").append(clothIdAndCount).append("&");
        sb.append("userRemark=").append(Uri.encode(userRemark));
        return sb.toString();
    }

    // 设置支付密码，密码 password 放在请求体里
    public static String initPassword() {
        // Has the same URL shape as getUrlPayPasswordChange, setNewPassword, getUrlAccount and
        // isOpenPasswrod; only the endpoint differs.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/setPayPassword").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId());
        return sb.toString();
    }


    // 修改支付密码，新密码 pwd 和旧密码 oldPwd 放在请求体里
    public static String getUrlPayPasswordChange() {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/changePayPassword").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId());
        return sb.toString();
    }

    //关闭/打开支付密码功能，密码 password 放在请求体里
    public static String getUrlPayPasswordOpen(int isOpenPayPassword) {
        // The int is written in decimal as given; no range check is made here.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/isOpenPayPassword").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("isOpenPayPassword=").append(isOpenPayPassword);
        return sb.toString();
    }

    // 忘记支付密码，获取验证码
    public static String getPayPasswordVertifycode() {
        // Reads the current user twice, once for the id and once for the username. The username is
        // appended as stored.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/forgetPassword").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId()).append("&");
        sb.append("username=").append(MyApplication.getInstance().getCurrentUser().getUsername());
        return sb.toString();
    }

    // 用验证码设置新的支付密码，验证码 verifyCode 和新密码 newPassword 放在请求体里
    public static String setNewPassword() {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/setNewPassword").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId());
        return sb.toString();
    }

    //    获取用户余额
    public static String getUrlAccount() {
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/getValue").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId());
        return sb.toString();
    }

    //    判断账户有无开启支付密码
    public static String isOpenPasswrod() {
        // Asks the server for the flag; the local copy is needPwd, read by getOpenPassword.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/isNeedPassword").append("?");
        sb.append("userId=").append(MyApplication.getInstance().getCurrentUser().getUserId());
        return sb.toString();
    }

    // 获取系统配置项
    public static String getUrlSystemConfig(String config) {
        // Unlike most builders in this class, this one does not touch the current user. config is
        // appended as given.
        StringBuilder sb = new StringBuilder();
        sb.append(URLManager.SERVER + "/").append("user/getSystemConfig").append("?");
        sb.append("name=").append(config);
        return sb.toString();
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getCampusName() {
        return campusName;
    }

    public void setCampusName(String campusName) {
        this.campusName = campusName;
    }

    public String getDormitoryName() {
        return dormitoryName;
    }

    public void setDormitoryName(String dormitoryName) {
        this.dormitoryName = dormitoryName;
    }

    /**
     * Joins the parts with no separator: school A, campus B and dorm C give ABC. A null part is
     * written as the text null.
     */
    public String getUserAddress() {
        return schoolName+campusName+dormitoryName;
    }
}
