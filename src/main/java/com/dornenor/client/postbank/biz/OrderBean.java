/*
 * Holds one order as a mutable, serializable bean: identifiers, amounts kept as ints, numeric
 * state codes, buyer address and contact details, Alipay payment details, and the item and
 * promotion lists. Nearly every method is a plain getter or setter that stores or returns a field
 * unchanged, with no validation, so a field keeps whatever was last set or its Java default. Three
 * read-only methods derive display values from orderState alone, and getItemTotalMoney derives a
 * sum from itemMoney and fullReductionPrice. The derived methods never read payStatus, sendStatus
 * or payway, and toString prints only a small subset of fields.
 */
package com.dornenor.client.postbank.biz;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Default Java serialization writes every non-transient field, so a bean whose items or listPro
 * lists are non-empty needs the list implementation and each ItemDO or PromotionDO element to be
 * serializable as well, or writing it throws NotSerializableException.
 */
public class OrderBean implements Serializable {

    /**
     * Java serialization uses this as the class version; keeping it unchanged lets beans
     * serialized earlier still be read after compatible edits, while changing it makes reading old
     * data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1457860125246296554L;
    /**
     * An int, whereas userId, shopId and invoiceId are long, so setOrderId cannot hold identifiers
     * beyond the int range.
     */
    private int orderId;
    /**
     * Kept separately from orderId; nothing in this class links one to the other or derives one
     * from the other.
     */
    private String code;
    /**
     * Drives getPayWayStatus, isPayStateShown and getOrderStatus. Only 3 to 8 get distinct handling
     * there, and every other value falls to each method's default.
     */
    private int orderState;
    /**
     * One of several stored totals, along with totalMoney, costTotalMoney and itemMoney; no method
     * computes any of them from the others or from items, so callers must keep them consistent. It
     * is one of the five fields toString prints.
     */
    private int totalPrice;
    /**
     * 总包装费
     */
    private int totalPackageBoxPrice;
    /**
     * Stored by reference: setItems keeps the caller's list and getItems returns that same list,
     * so a change made through either side shows up in the bean. It stays null until setItems is
     * called.
     */
    private List<ItemDO> items;
    /**
     * The explicit false matches the Java default. The accessors are named isSelected and
     * setSelected, the JavaBeans form for a boolean property called selected.
     */
    private boolean isSelected = false;
    /**
     * 创建时间
     */
    private String gmtCreateTime;
    /**
     * 发票信息
     */
    private String invoiceTitle;
    /**
     * 包装费
     */
    private int packageBoxPrice;
    private String cancelReason;
    /**
     * 收货人
     */
    private String logisticsContact;
    /**
     * 审核中 2
     */
    private int status;
    /**
     * 用户id
     */
    private long userId;
    /**
     * 店铺id
     */
    private long shopId;
    /**
     * 支付状态	0未支付 1已支付
     */
    private int payStatus;
    /**
     * 发货状态	0未发货 1已发货 -1配送中
     */
    private int sendStatus;
    /**
     * 支付方式	0 微信线上支付 1微信公众号 2支付宝线上支付 3线下刷卡支付 4 货到付款
     */
    private int payway;
    /**
     * 支付时间
     */
    private Date payDate;
    /**
     * 省
     */
    private long addressProviceId;
    /**
     * 市
     */
    private long addressCityId;
    /**
     * 区
     */
    private long addressAreaId;
    /**
     * 收货人
     */
    private String userName;
    /**
     * 收货地址 详细地址:道路门牌号
     */
    private String address;
    /**
     * Defaults to 0.0 when never set, which cannot be told apart from a real zero coordinate; lat
     * behaves the same way.
     */
    private double lng;
    private double lat;
    /**
     * 移动电话
     */
    private String cellphone;
    /**
     * 其他电话
     */
    private String telephone;
    /**
     * 费用总额
     */
    private int costTotalMoney;
    /**
     * 应付总额
     */
    private int totalMoney;
    /**
     * 商品总额
     */
    private int itemMoney;
    /**
     * 物流邮费
     */
    private int logisticsMoney;
    /**
     * A text form held apart from logisticsMoney; setLogisticsMoney does not update it, and
     * nothing here formats one from the other.
     */
    private String logisticsMoneyStr;
    /**
     * 重量	整数单位为斤
     */
    private int weight;
    /**
     * 商品数量
     */
    private int itemNum;
    /**
     * 签收人
     */
    private String signPeople;
    /**
     * 签收日期
     */
    private Date signDate;
    /**
     * 备注信息
     */
    private String note;

    /**
     * Alipay付款使用，阿里付款流水
     */
    private String alipayTradeNo;
    /**
     * Alipay付款使用，支付宝交易建立时间(注：该时间取自支付宝服务器),通知的发送时间,通知校验 id
     */
    private Date alipayGmtCreate;
    /**
     * Alipay付款使用，支付宝的交易付款时间(注：该时间取自支付宝服务器)
     */
    private Date alipayGmtPayment;
    /**
     * Alipay付款使用，买家支付宝账号
     */
    private String alipayBuyerEmail;

    /**
     * 预计配送时间信息
     */
    private String sendTimeInfo;
    /**
     * 订单修改备注
     */
    private String modifyOrderNote;
    /**
     * 发票记录
     */
    private long invoiceId;
    /**
     * 订单
     * 来源  0 手机端  1pc端   2手动下单 3预定自提订单
     */
    private int orderSource;
    /**
     * 出货日期
     */
    private Date sendDate;
    /**
     * 成交日期
     */
    private Date successDate;
    /**
     * 配送方式 0 普通配送 1门店自提 2点对点物流
     */
    private int postWay;
    /**
     * 收货人地址 省
     */
    private String proviceStr;
    /**
     * 收货人地址 市
     */
    private String cityStr;
    /**
     * 收货人地址 区
     */
    private String areaStr;
    /**
     * 满减金额
     */
    private int fullReductionPrice;

    /**
     * 获得 商品和满减总金额
     */
    public int getItemTotalMoney() {
        // Only a positive reduction is added back: itemMoney 9000 with fullReductionPrice 1000
        // returns 10000, while itemMoney 9000 with -500 skips the addition and returns 9000. The
        // int sum wraps past Integer.MAX_VALUE for very large values.
        if (fullReductionPrice > 0) {
            return itemMoney + fullReductionPrice;
        }
        return itemMoney;
    }

    /**
     * 使用的优惠信息
     */
    private List<PromotionDO> listPro;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    /**
     * 获得支付状态
     */
    public String getPayWayStatus() {
        // Starts from "已付款", which is what every state except 4 returns. Case 3 reassigns the same
        // text, so only state 4 yields "货到付款", and a never-set state 0 also reads as "已付款".
        String payStr = "已付款";
        switch (orderState) {
            case 3:
                payStr = "已付款";
                break;
            case 4:
                payStr = "货到付款";
                break;
        }
        return payStr;
    }

    /**
     * 判断订单状态是否为 3 或 4
     *
     * @return 订单状态为 3 或 4 时返回 true
     */
    public boolean isPayStateShown() {
        // True exactly for states 3 and 4, the same two states getOrderStatus reports as pending.
        boolean isshow;
        switch (orderState) {
            case 3:
                isshow = true;
                break;
            case 4:
                isshow = true;
                break;
            default:
                isshow = false;
        }
        return isshow;
    }

    /**
     * 获得订单状态
     */
    public String getOrderStatus() {
        // Starts from "已完成", the same text state 8 gives, so any state outside 3 to 8, including
        // the default 0, reads as finished. States pair up: 3 and 4 give "待处理", 5 and 6 give
        // "待发货", and 7 gives "已发货".
        String statuStr = "已完成";
        switch (orderState) {
            case 3:
                statuStr = "待处理";
                break;
            case 4:
                statuStr = "待处理";
                break;
            case 5:
                statuStr = "待发货";
                break;
            case 6:
                statuStr = "待发货";
                break;
            case 7:
                statuStr = "已发货";
                break;
            case 8:
                statuStr = "已完成";
                break;
        }
        return statuStr;
    }

    /**
     * Writes status only; orderState, which the display methods read, is a separate field and
     * stays unchanged.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public int getPayStatus() {
        return payStatus;
    }

    /**
     * No derived method reads payStatus; the text from getPayWayStatus comes from orderState, so
     * setting this alone does not change it.
     */
    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getPayway() {
        return payway;
    }

    public void setPayway(int payway) {
        this.payway = payway;
    }

    /**
     * Returns the stored Date object itself; java.util.Date is mutable, so a caller that changes
     * the returned object changes this bean's value too. setPayDate likewise keeps the caller's
     * object.
     */
    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public long getAddressProviceId() {
        return addressProviceId;
    }

    public void setAddressProviceId(long addressProviceId) {
        this.addressProviceId = addressProviceId;
    }

    public long getAddressCityId() {
        return addressCityId;
    }

    public void setAddressCityId(long addressCityId) {
        this.addressCityId = addressCityId;
    }

    public long getAddressAreaId() {
        return addressAreaId;
    }

    public void setAddressAreaId(long addressAreaId) {
        this.addressAreaId = addressAreaId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getCostTotalMoney() {
        return costTotalMoney;
    }

    public void setCostTotalMoney(int costTotalMoney) {
        this.costTotalMoney = costTotalMoney;
    }

    public int getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(int totalMoney) {
        this.totalMoney = totalMoney;
    }

    public int getItemMoney() {
        return itemMoney;
    }

    /**
     * getItemTotalMoney reads this field on every call, with no cached result, so the derived
     * total always follows the latest itemMoney.
     */
    public void setItemMoney(int itemMoney) {
        this.itemMoney = itemMoney;
    }

    public int getLogisticsMoney() {
        return logisticsMoney;
    }

    public void setLogisticsMoney(int logisticsMoney) {
        this.logisticsMoney = logisticsMoney;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getItemNum() {
        return itemNum;
    }

    public void setItemNum(int itemNum) {
        this.itemNum = itemNum;
    }

    public String getSignPeople() {
        return signPeople;
    }

    public void setSignPeople(String signPeople) {
        this.signPeople = signPeople;
    }

    public Date getSignDate() {
        return signDate;
    }

    public void setSignDate(Date signDate) {
        this.signDate = signDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAlipayTradeNo() {
        return alipayTradeNo;
    }

    public void setAlipayTradeNo(String alipayTradeNo) {
        this.alipayTradeNo = alipayTradeNo;
    }

    public Date getAlipayGmtCreate() {
        return alipayGmtCreate;
    }

    public void setAlipayGmtCreate(Date alipayGmtCreate) {
        this.alipayGmtCreate = alipayGmtCreate;
    }

    public Date getAlipayGmtPayment() {
        return alipayGmtPayment;
    }

    public void setAlipayGmtPayment(Date alipayGmtPayment) {
        this.alipayGmtPayment = alipayGmtPayment;
    }

    public String getAlipayBuyerEmail() {
        return alipayBuyerEmail;
    }

    public void setAlipayBuyerEmail(String alipayBuyerEmail) {
        this.alipayBuyerEmail = alipayBuyerEmail;
    }

    public String getSendTimeInfo() {
        return sendTimeInfo;
    }

    public void setSendTimeInfo(String sendTimeInfo) {
        this.sendTimeInfo = sendTimeInfo;
    }

    public String getModifyOrderNote() {
        return modifyOrderNote;
    }

    public void setModifyOrderNote(String modifyOrderNote) {
        this.modifyOrderNote = modifyOrderNote;
    }

    public long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public int getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(int orderSource) {
        this.orderSource = orderSource;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public Date getSuccessDate() {
        return successDate;
    }

    public void setSuccessDate(Date successDate) {
        this.successDate = successDate;
    }

    public int getPostWay() {
        return postWay;
    }

    public void setPostWay(int postWay) {
        this.postWay = postWay;
    }

    public String getProviceStr() {
        return proviceStr;
    }

    public void setProviceStr(String proviceStr) {
        this.proviceStr = proviceStr;
    }

    public String getCityStr() {
        return cityStr;
    }

    public void setCityStr(String cityStr) {
        this.cityStr = cityStr;
    }

    public String getAreaStr() {
        return areaStr;
    }

    public void setAreaStr(String areaStr) {
        this.areaStr = areaStr;
    }

    public int getFullReductionPrice() {
        return fullReductionPrice;
    }

    /**
     * Any int is stored, but getItemTotalMoney adds the value only when it is positive; zero or
     * negative values are kept and then ignored there.
     */
    public void setFullReductionPrice(int fullReductionPrice) {
        this.fullReductionPrice = fullReductionPrice;
    }

    public String getLogisticsContact() {
        return logisticsContact;
    }

    public void setLogisticsContact(String logisticsContact) {
        this.logisticsContact = logisticsContact;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public int getPackageBoxPrice() {
        return packageBoxPrice;
    }

    public void setPackageBoxPrice(int packageBoxPrice) {
        this.packageBoxPrice = packageBoxPrice;
    }

    public int getTotalPackageBoxPrice() {
        return totalPackageBoxPrice;
    }

    public void setTotalPackageBoxPrice(int totalPackageBoxPrice) {
        this.totalPackageBoxPrice = totalPackageBoxPrice;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getOrderState() {
        return orderState;
    }

    /**
     * No range check: any int is stored, and values other than 3 to 8 fall to each display
     * method's default.
     */
    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public List<ItemDO> getItems() {
        return items;
    }

    public void setItems(List<ItemDO> items) {
        this.items = items;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getGmtCreateTime() {
        return gmtCreateTime;
    }

    public void setGmtCreateTime(String gmtCreateTime) {
        this.gmtCreateTime = gmtCreateTime;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * Returns null until setListPro is called; like items, the list is held by reference rather
     * than copied.
     */
    public List<PromotionDO> getListPro() {
        return listPro;
    }

    public void setListPro(List<PromotionDO> listPro) {
        this.listPro = listPro;
    }

    public String getLogisticsMoneyStr() {
        return logisticsMoneyStr;
    }

    public void setLogisticsMoneyStr(String logisticsMoneyStr) {
        this.logisticsMoneyStr = logisticsMoneyStr;
    }

    @Override
    public String toString() {
        // Prints only orderId, orderState, totalPrice, items and isSelected. items appears through
        // the list's own toString, which calls each element's toString, and a null list prints as
        // "items=null".
        return "OrderBean [orderId=" + orderId + ", orderState=" + orderState + ", totalPrice=" + totalPrice
                + ", items=" + items + ", isSelected=" + isSelected + "]";
    }
}
