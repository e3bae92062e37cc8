/*
 * Holds one shop as a mutable bean extending BaseDO: identity and approval status, address and
 * coordinates, delivery and invoice settings, display sales figures and a password. Every method
 * except toString is a getter or setter that stores or returns one field with no check, so values
 * keep whatever was last set or their Java defaults. Amounts are split across types: float for
 * minPrice, deliverFee, invoicePrice and serviceRadius, and String for money, unitPrice,
 * standPrice and the sale figures. Nothing here converts between them or keeps related pairs in
 * step.
 */
package com.dornenor.client.postbank.biz;

/**
 * 商户信息
 */
public class ShopDO extends BaseDO {

    /**
     * Java serialization uses this as the class version; keeping it unchanged lets shops
     * serialized earlier still be read after compatible edits, while changing it makes reading old
     * data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1946309408339903273L;
    /**
     * 商户id
     */
    private String id;
    /**
     * 商户名称
     */
    private String name;
    /**
     * 商圈Id
     */
    private long parentId;
    /**
     * 商铺图片
     */
    private String imgs;
    /**
     * 状态 0预注册 1未签约 2客户经理待审批 3业务部待审批  4 法务待审批 5 待激活 6 已激活 -1审批未通过
     */
    private int status;
    /**
     * 图片路径
     */
    private String shopLogo;
    /**
     * 城市CODE
     */
    private long cityId;
    /**
     * 区县CODE
     */
    private long areaId;
    /**
     * 地址信息 xx路 xx号
     */
    private String address;
    /**
     * 座机电话
     */
    private String telephone;
    /**
     * 负责人姓名
     */
    private String people;
    /**
     * 经度信息
     */
    private double lng;
    /**
     * 纬度信息
     */
    private double lat;
    /**
     * 服务区域
     */
    private String serviceArea;
    /**
     * 省名称
     */
    private String province;
    /**
     * 城市名称
     */
    private String city;
    /**
     * 区名称
     */
    private String county;
    /**
     * 商铺营业状态 0 休息 1营业
     */
    private int businessState;
    /**
     * 商家评分
     */
    private double score;
    /**
     * 终端电话
     */
    private String cooperationPhone;
    /**
     * 商户状态是否可以接受下单
     */
    private int shopCanOrderStatue;
    /**
     * 业务范围
     */
    private String serviceAoi;
    /**
     * 配送半径 以公里方式保存
     */
    private float serviceRadius;
    /**
     * 开通发票功能 0开 1关
     */
    private int invoiceState;
    /**
     * 发票可开金额
     */
    private float invoicePrice;
    /**
     * 店铺通知
     */
    private String shopNotice;
    /**
     * 最低消费金额
     */
    private float minPrice;
    /**
     * 配送费
     */
    private float deliverFee;
    /**
     * 促销信息列表
     */
    private String promotionInfo;
    /**
     * 店铺开始和结束时间
     */
    private String openTime;
    /**
     * 平均配送时间
     */
    private int deliverAverageTime;
    /**
     * 月销售量
     */
    private int volume;
    /**
     * 最低消费额度
     */
    private String money;
    /**
     * 密码
     */
    private String psw;
    /**
     * 平均价格
     */
    private String unitPrice;
    /**
     * 原价
     */
    private String standPrice;
    /**
     * 真实销售额
     */
    private String saleRecord;
    /**
     * 系统展示销售数量
     */
    private String saleCount;
    /**
     * 系统展示销售总金额
     */
    private String saleMoney;
    /**
     * 支付方式
     */
    private int payway;

    /**
     * 配送类型 0 同城配送 21点对点物流
     */
    private String deliverRegions;
    /**
     * 0 不需要配送费 过期 适应 同城配送
     */
    private int postway;
    /**
     * 自提地址
     */
    private String shopAddress;
    /**
     * Declared separately from people, the field described as the responsible person's name;
     * setUserName does not touch people, and toString prints userName last.
     */
    private String userName;

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * id is a String, while parentId, cityId and areaId are long; nothing here parses it or checks
     * that it is numeric.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is stored, including codes outside the -1 to 6 set listed on the field, and no
     * transition order is enforced, so a shop can move from 0 straight to 6 through this setter.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    /**
     * An int code with no values listed in this class, unlike OrderBean's payway field; nothing
     * here maps it to text.
     */
    public int getPayway() {
        return payway;
    }

    public void setPayway(int payway) {
        this.payway = payway;
    }

    public long getAreaId() {
        return areaId;
    }

    public void setAreaId(long areaId) {
        this.areaId = areaId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the stored value as is; only toString masks it, so any caller of this getter sees
     * the full password text.
     */
    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getStandPrice() {
        return standPrice;
    }

    public void setStandPrice(String standPrice) {
        this.standPrice = standPrice;
    }

    public String getSaleRecord() {
        return saleRecord;
    }

    public void setSaleRecord(String saleRecord) {
        this.saleRecord = saleRecord;
    }

    /**
     * A String, while minPrice is a float described the same way, as a minimum spend. The two are
     * stored independently, and setMoney does not update minPrice.
     */
    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    /**
     * Defaults to 0.0 when never set, which looks the same as a real zero coordinate; getLat
     * behaves the same way.
     */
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

    public String getServiceArea() {
        return serviceArea;
    }

    public void setServiceArea(String serviceArea) {
        this.serviceArea = serviceArea;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    /**
     * Returns the raw code, with 0 and 1 defined in the field comment; any other int passed to
     * setBusinessState comes back unchanged.
     */
    public int getBusinessState() {
        return businessState;
    }

    public void setBusinessState(int businessState) {
        this.businessState = businessState;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getCooperationPhone() {
        return cooperationPhone;
    }

    public void setCooperationPhone(String cooperationPhone) {
        this.cooperationPhone = cooperationPhone;
    }

    public int getShopCanOrderStatue() {
        return shopCanOrderStatue;
    }

    /**
     * Stored independently of businessState and status; nothing here derives from those fields
     * whether a shop can take orders.
     */
    public void setShopCanOrderStatue(int shopCanOrderStatue) {
        this.shopCanOrderStatue = shopCanOrderStatue;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public String getServiceAoi() {
        return serviceAoi;
    }

    public void setServiceAoi(String serviceAoi) {
        this.serviceAoi = serviceAoi;
    }

    public String getDeliverRegions() {
        return deliverRegions;
    }

    public void setDeliverRegions(String deliverRegions) {
        this.deliverRegions = deliverRegions;
    }

    /**
     * Per the field comment, 0 means invoicing is on and 1 off, so a shop never given a value
     * reads as on through the int default 0.
     */
    public int getInvoiceState() {
        return invoiceState;
    }

    public void setInvoiceState(int invoiceState) {
        this.invoiceState = invoiceState;
    }

    public String getPromotionInfo() {
        return promotionInfo;
    }

    public void setPromotionInfo(String promotionInfo) {
        this.promotionInfo = promotionInfo;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public int getDeliverAverageTime() {
        return deliverAverageTime;
    }

    public void setDeliverAverageTime(int deliverAverageTime) {
        this.deliverAverageTime = deliverAverageTime;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    /**
     * saleCount and saleMoney are display Strings kept apart from saleRecord; nothing recomputes
     * one of them from another.
     */
    public String getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(String saleCount) {
        this.saleCount = saleCount;
    }

    public String getSaleMoney() {
        return saleMoney;
    }

    public void setSaleMoney(String saleMoney) {
        this.saleMoney = saleMoney;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    /**
     * An int code, while deliverRegions holds the delivery type as a String; the two are set
     * separately and never checked against each other.
     */
    public int getPostway() {
        return postway;
    }

    public void setPostway(int postway) {
        this.postway = postway;
    }

    public float getInvoicePrice() {
        return invoicePrice;
    }

    public void setInvoicePrice(float invoicePrice) {
        this.invoicePrice = invoicePrice;
    }

    /**
     * A float in kilometres, per the field comment, and 0.0 when never set.
     */
    public float getServiceRadius() {
        return serviceRadius;
    }

    public void setServiceRadius(float serviceRadius) {
        this.serviceRadius = serviceRadius;
    }

    public float getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(float minPrice) {
        this.minPrice = minPrice;
    }

    /**
     * A float, so fractional amounts such as 0.1 are not held exactly, and sums of fees can show
     * rounding error.
     */
    public float getDeliverFee() {
        return deliverFee;
    }

    public void setDeliverFee(float deliverFee) {
        this.deliverFee = deliverFee;
    }

    public String getShopNotice() {
        return shopNotice;
    }

    /**
     * Stored as given; toString prints it unescaped, so a notice containing commas or brackets
     * blends into the surrounding text.
     */
    public void setShopNotice(String shopNotice) {
        this.shopNotice = shopNotice;
    }

    /**
     * Concatenates every field declared in this class but never calls super.toString(), so nothing
     * from BaseDO appears. Null fields print as "null"; the password prints masked.
     */
    @Override
    public String toString() {
        // The mask is a ternary: a null psw yields null, which concatenation prints as "null",
        // while any non-null value, even an empty string, prints as six asterisks, so the output
        // never shows the password's length. Fields appear in this statement's own order, not
        // declaration order.
        return "ShopDO [name=" + name + ", id=" + id + ", imgs=" + imgs + ", status=" + status + ", cityId=" + cityId
                + ", areaId=" + areaId + ", address=" + address + ", telephone=" + telephone + ", people=" + people
                + ", lng=" + lng + ", lat=" + lat + ", serviceArea=" + serviceArea + ", parentId=" + parentId
                + ", province=" + province + ", city=" + city + ", county=" + county + ", businessState="
                + businessState + ", score=" + score + ", cooperationPhone=" + cooperationPhone
                + ", shopCanOrderStatue=" + shopCanOrderStatue + ", shopLogo=" + shopLogo + ", serviceAoi="
                + serviceAoi + ", serviceRadius=" + serviceRadius + ", deliverRegions=" + deliverRegions
                + ", invoiceState=" + invoiceState + ", invoicePrice=" + invoicePrice + ", shopNotice=" + shopNotice
                + ", minPrice=" + minPrice + ", deliverFee=" + deliverFee + ", promotionInfo=" + promotionInfo
                + ", openTime=" + openTime + ", deliverAverageTime=" + deliverAverageTime + ", volume=" + volume
                + ", psw=" + (psw == null ? null : "******")
                + ", unitPrice=" + unitPrice + ", standPrice=" + standPrice + ", saleRecord="
                + saleRecord + ", saleCount=" + saleCount + ", saleMoney=" + saleMoney + ", money=" + money
                + ", payway=" + payway + ", postway=" + postway + ", shopAddress=" + shopAddress + ", userName="
                + userName + "]";
    }
}
