/*
 * Holds 25 int codes, 10001 through 10025 with no gaps, that identify which screen a push should
 * open. They are matched by value, so each code must stay distinct.
 */
package com.app.okxueche.entiy;

/**
 * Push Code 为接受跳转地区做标识
 * 
 */
public class PushCode {
    /**
     * 搜索教练
     */
    public static final int searchCoaches = 10001;
    /**
     * 周边驾校
     */
    public static final int nearBySchool = 10002;
    /**
     * 推荐有礼
     */
    public static final int recommendation = 10003;
    /**
     * 推荐教练
     */
    public static final int recommendCoache = 10004;
    /**
     * 推荐处理
     */
    public static final int recommendComein = 10005;
    /**
     * 推荐有礼 历史推荐页面
     */
    public static final int recommendPage = 10006;
    /**
     * 个人中心
     */
    public static final int personalCenter = 10007;
    /**
     * 驾校课程表
     */
    public static final int drivingSchedule = 10008;
    /**
     * 优惠券列表
     */
    public static final int coupon = 10009;
    /**
     * 提现管理
     */
    public static final int bankAccount = 10010;
    /**
     * 我的教练
     */
    public static final int myCoaches = 10011;
    /**
     * 消息中心
     */
    public static final int messageCenter = 10012;
    /**
     * 订单支付
     */
    public static final int payOrder = 10013;
    /**
     * 教练详情
     */
    public static final int coacheInfo = 10014;
    /**
     * 添加银行账号
     */
    public static final int insertAccount = 10015;
    /**
     * 修改银行账号
     */
    public static final int updateAccount = 10016;
    /**
     * 打开Webview
     */
    public static final int webview = 10017;

    /**
     * 0元返驾照分菜单
     */
    public static final int zeroShare = 10018;
    /**
     * This code has no doc comment; only its value, 10019, is defined here.
     */
    public static final int regist = 10019;
    /**
     * 未到账管理页面
     */
    public static final int noComeInBankAccount = 10020;
    /**
     * 团购页面
     */
    public static final int groupPurchase = 10021;
    public static final int xcb = 10022;
    /**
     * 专属教练支付主页
     */
    public static final int specialCoachPay = 10023;
    /**
     * 附近单个教练图
     */
    public static final int oneCoacheMap = 10024;
    
    /**
     * This is the highest code so far, so a new target would take 10026 to keep the sequence
     * unique.
     */
    public static final int circleShare=10025;
}
