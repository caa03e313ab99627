package utils.lianlianpay;

/**
 * 支付订单，字段与服务器返回的order一致
 */
public class PayOrder {
	private String busi_partner;
	private String dt_order;
	private String money_order;
	private String no_order;
	private String name_goods;
	private String notify_url;
	private String oid_partner;
	private String sign_type;
	private String sign;
	private String valid_order;
	private String user_id;
}
