/*
 * Holds the endpoint paths of the shop server's HTTP API as string constants. A request URL is
 * built by joining SERVER with one path: every path starts with a slash, and SERVER has none at
 * its end. Constants that end in "=" are prefixes that need an ID appended. BASKDETAIL2 starts
 * with "&", so it goes after BASKDETAIL plus a post ID, for example SERVER + BASKDETAIL + id +
 * BASKDETAIL2.
 */
package utils;

/**
 * Every field is a compile-time constant, so split concatenations such as MINERECHARGE fold into
 * one string. Some values repeat: GETGOODSPERFECT equals MANAGEAREA, and HOMERENCLICK equals
 * GOODSDETAILS, so editing one leaves its twin unchanged. The consumption, recharge, order and
 * share list paths carry fixed FIdx, EIdx and isCount values in their query. Each request to them
 * therefore sends the same parameters.
 */
public class UrlUtils {

	/**
	 * Holds the scheme and host only. Changing it moves every URL built from these paths to the
	 * new server at once.
	 */
	public static final String SERVER = "http://www.shop.example";
	// 最新揭晓
	public static final String NEWKNOW = "/api/latestLottery/getLatestLottery.action";

	// 最新揭晓荣获者参数
	public static final String NEWKNPWRESULT = "/api/latestLottery/getLotteryDetail.action"
			+ "?action=getRaffleBaseInfo&codeID=";

	// 首页广告
	public static final String AD = "/api/home/getIndexImg.action";
	// 用户登录==refer
	public static final String LOGTWO = "/api/login/checkLogin.action";
	// 用户登陆==导航栏
	public static final String LOGINFO = "/api/login/userInfo2.action";
	// 欢迎页面第一步处理==获取验证码
	public static final String REGFIRST = "/api/register/checkPhone.action"
			+ "?action=sendSMS&mobile=";
	// 找回密码====获取验证码
	public static final String FINDPWTWO = "/api/register/checkBackPwd.action";
	// 获取验证码==找回密码
	public static final String FINDPW = "/api/register/backPwd.action";
	// 点击提交存值,===找回密码成功跳转登录
	public static final String FINDPWTHREE = "/api/register/changePwd.action";
	// 快速选取
	public static final String HOMENEW = "/api/home/getAllLottery.action";
	// 快速选取参数
	public static final String HOMENEWCLICK = "/api/latestLottery/getGoodsByCodeID.action"
			+ "?&codeID=";
	// 首页最新揭晓
	public static final String HOMEREN = "/api/home/getListHomePage.action";
	// 首页茬人晒单
	public static final String HOMEBASK = "/api/home/getListOrderShows.action";
	// 首页茬人一元十次点击商品
	public static final String HOMERENCLICK = "/api/allgoods/getGoodsDetail.action"
			+ "?&goodsID=";
	// 全部奖品
	public static final String ALLPRODUCT = "/api/allgoods/getGoodsList.action";
	// 商品详情
	public static final String GOODSDETAILS = "/api/allgoods/getGoodsDetail.action"
			+ "?&goodsID=";
	// versionCode升级
	public static final String VERSION = "/api/version/android.action";
	// webview展示
	public static final String WEBVIEW = "/api/allgoods/getGoodsView.action"
			+ "?goodsID=";
	// 晒单详情
	public static final String BASKDETAIL = "/api/allgoods/getShareDetail.action"
			+ "?postID=";
	// 晒单参数
	public static final String BASKDETAIL2 = "&action=getPostSingleDetail";
	// 购物车点击立即购买
	public static final String CARUPDATA = "/api/allgoods/getCartStateJson.action";
	// 连连充值==一元购中有用
	public static final String LIANLIANPAY = "/api/pay/toRecharge.action"
			+ "?money=";
	// 连连充值回调
	public static final String RECHARGE = "/api/pay/payResult.action";
	// 修改昵称
	public static final String CHANGENAME = "/api/my/updateNickName.action";
	// 修改头像
	public static final String CHANGEICON = "/api/my/updateFace.action";
	// 地址管理===电话==你的姓名==收货地址
	public static final String MANAGEAREA = "/api/my/getAddressList.action"
			+ "?action=getMemberContactList";
	// 点击修改==弹出PopuWindow,此处需要吧姓名存数据库,===bodyString
	public static final String ADDAREA = "/api/my/addAddress.action";
	// 点击设为默认,请求默认时调用
	public static final String DEFAULTREA = "/api/my/setAddressDefault.action"
			+ "?action=setMemberContactDefault&contactID=";
	// 删除地址的时候调用
	public static final String DELETEGETAREA = "/api/my/delAddress.action"
			+ "?action=deleteMemberContact&contactID=";
	// 晒单上传图片
	public static final String UPLOADEIMAGE = "/api/my/shareImage.action";
	// 晒单上传信息
	public static final String UPLOADEMESSAGE = "/api/my/setShare.action";
	// 我的消费记录
	public static final String MINECONSUME = "/api/my/getUserConsumption.action"
			+ "?action=getUserConsumption&FIdx=0&EIdx=30&isCount=1";
	// 我的充值记录
	public static final String MINERECHARGE = "/api/my/getUserRechange"
			+ ".action" + "?action=getUserRecharge&FIdx=0&EIdx=" + "30&isCount"
			+ "=1";
	// 我的中奖
	public static final String MINEGETGOODS = "/api/my/getMyOrderList.action"
			+ "?action=getUserOrderList&FIdx=0&EIdx=20&isCount=1";
	// 我的晒单
	public static final String MINEMYBASK = "/api/my/getMyShareList.action?"
			+ "action=getUserPostList&FIdx=0&EIdx=19&isCount=1";
	// 点击购物车付款调用的接口
	public static final String TOTALGOODS = "/api/pay/toPayForAndroid.action";
	// 地址完善==
	public static final String GETGOODSPERFECT = "/api/my/getAddressList.action?action=getMemberContactList";
	// 设置成功后跳到我的奖品
	public static final String POSTAREAINFO = "/api/my/confimAddress.action"
			+ "?action=confirmAddr&oid=";
	// 确认收货
	public static final String TRUEGETGOOD = "/api/my/confimShip.action"
			+ "?action=confirmShiped&oid=";

}
