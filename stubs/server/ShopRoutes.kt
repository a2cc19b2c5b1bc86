/*
 * Part of the backend stand-in (see BackendServer.kt): the shop's goods, courses, coupons, collections, addresses,
 * carts and orders, and the shop tab's paths (shop page, goods and course lists and details, collecting, coupons,
 * cart, addresses, settlement, orders, pay parameters, course sign-up).
 */
package server

import com.google.gson.Gson
import com.google.gson.JsonElement
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class ShopCate(val cate_id: Int = 0, val entity_type: Int = 0, val name: String = "", val pid: Int = 0)
class ShopBanner(val logo: String = "", val link_type: Int = 0, val goods_id: Long = 0)
class SpecItem(val item_id: Int = 0, val item: String = "")
class Spec(val spec_id: Int = 0, val name: String = "", val item_list: List<SpecItem> = emptyList())
class Sku(val key: String = "", val key_name: String = "", val price: String = "", val sku_logo: String = "", var stores: Int = 0)
class GoodsParam(val param_name: String = "", val param_value: String = "")

class Goods(
    val goods_id: Int = 0, val cate_id: Int = 0, val goods_name: String = "", val goods_desc: String = "",
    val goods_logo: String = "", val goods_big_banner: List<String> = emptyList(), val goods_detail: String = "",
    val goods_unit: String = "", var sales: Int = 0, val goods_param: List<GoodsParam> = emptyList(),
    val spec_list: List<Spec> = emptyList(), val sku_list: List<Sku> = emptyList()
) {
    /** The lowest price among the SKUs. */
    val price: String get() = ShopState.money(sku_list.minOf { BigDecimal(it.price) })

    fun sku(key: String): Sku = sku_list.firstOrNull { it.key == key } ?: throw Refused("商品规格不存在")
}

class Course(
    val course_id: Int = 0, val cate_id: Int = 0, val school_ids: List<String> = emptyList(), val title: String = "",
    val desc: String = "", val logo: String = "", val banner: List<String> = emptyList(), val is_video_course: Int = 0,
    val course_video: String = "", val part_course_video: String = "", val can_watch_ahead: Int = 0,
    val watch_video_minutes: String = "", val difficulty_star: Double = 0.0, val original_price: String = "",
    val price: String = "", val teacher_id: String = "", val teacher_desc: String = "", val detail: String = "",
    val start_time: String = "", val end_time: String = "", var apply_num: Int = 0, val learn_num: Int = 0,
    /** "0" a course for the parent, "1" for the child (the schools' course lists and My courses). */
    val type: String = "0",
    /** The evaluation area (HomeState.Area) whose result recommends the course, 0 none. */
    val areas_id: Int = 0
) {
    val isFree: Boolean get() = BigDecimal(price).signum() == 0

    /** 1 open for sign-up (before the start), 2 running, 3 over. */
    val status: Int get() = LocalDateTime.now().let { now -> if (now < time(start_time)) 1 else if (now <= time(end_time)) 2 else 3 }

    val statusText: String get() = listOf("报名中", "课程进行中", "课程已结束")[status - 1]

    private fun time(text: String) = LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
}

class Coupon(
    val coupon_id: Int = 0, val title: String = "", val money: String = "", val limit_money: String = "",
    val start_time: String = "", val end_time: String = ""
) {
    val expired: Boolean get() = LocalDate.now() > LocalDate.parse(end_time.take(10))
    val inDate: Boolean get() = !expired && LocalDate.now() >= LocalDate.parse(start_time.take(10))
}

/** A coupon a parent received; used once [order_no] names the order it went into. */
class ReceivedCoupon(val coupon_id: Int = 0, var order_no: String = "")

class Address(
    val address_id: Int = 0, var consignee: String = "", var telephone: String = "", var province: String = "",
    var city: String = "", var district: String = "", var address: String = "", var is_default: Int = 0
)

class CartItem(val cart_id: Int = 0, val goods_id: Int = 0, val sku_id: String = "", var goods_num: Int = 0, var selected: Int = 1)

/** One line of an order, in the fields of the app's OrderGoodsBean (a course sign-up: goods_id is the course_id). */
class OrderLine(
    val goods_id: Int = 0, val goods_logo: String = "", val goods_name: String = "", val goods_num: Int = 0,
    val goods_price: String = "", val goods_unit: String = "", val sku_id: String = "", val sku_info: String = ""
)

/** The form of a course sign-up. */
class SignUpForm(val school_id: String = "", val child_name: String = "", val child_birth: String = "", val telephone: String = "", val remark: String = "")

/**
 * An order of goods (entity_type 0, createOrder) or a course sign-up (entity_type 1, signUpCourse, with [sign_up]).
 * order_status: 0 cancelled, 1 waiting for pay, 2 waiting to be sent, 3 sent, 4 finished. Amounts: total_price the
 * goods, total_amount what is paid (total_price - coupon_money + express_fee).
 */
class ShopOrder(
    val order_no: String = "", val telephone: String = "", val entity_type: Int = 0, var order_status: Int = 1,
    val order_info_list: List<OrderLine> = emptyList(), val total_price: String = "", val coupon_id: Int = 0,
    val coupon_money: String = "0.00", val express_fee: String = "0.00", val total_amount: String = "",
    var pay_way: String = "", val address: Address? = null, val order_time: String = "", var pay_time: String = "",
    var shipping_time: String = "", val sign_up: SignUpForm? = null
)

class PaySettings(val wx_appid: String = "", val wx_mch_id: String = "", val alipay_appid: String = "", val key: String = "")

/**
 * The shop's state. Maps keyed by a parent's telephone (Parent.telephone) hold what is that parent's.
 * - banners, categories: the shop page; goods (stock in Sku.stores, sales) and courses (the schools that offer them,
 *   apply_num signed up) are what the categories list (a course of cate_id 0 is only in the schools' course lists).
 * - coupons: the coupon templates, all valid for the whole shop; receivedCoupons: each parent's received coupons.
 * - collectedGoods, collectedCourses: the goods and course ids each parent collected, oldest first.
 * - addresses: each parent's delivery addresses (at most one is_default 1).
 * - carts: each parent's cart; buyNow: the one line a parent buys at once ("buy now", cart_type 1).
 * - orders: all orders, oldest first, as createOrder and signUpCourse store them.
 * - expressFee / freeExpressOver: the delivery fee and the goods amount from which delivery is free.
 */
class ShopState(seed: JsonElement) {
    private val data = Gson().fromJson(seed, Seed::class.java)
    val expressFee = BigDecimal(data.express_fee)
    val freeExpressOver = BigDecimal(data.free_express_over)
    val pay = data.pay
    val banners = data.banners.toMutableList()
    val categories = data.categories.toMutableList()
    val goods = data.goods.toMutableList()
    val courses = data.courses.toMutableList()
    val coupons = data.coupons.toMutableList()
    val receivedCoupons = data.received_coupons.mapValuesTo(mutableMapOf()) { it.value.toMutableList() }
    val collectedGoods = data.collected_goods.mapValuesTo(mutableMapOf()) { it.value.toMutableList() }
    val collectedCourses = data.collected_courses.mapValuesTo(mutableMapOf()) { it.value.toMutableList() }
    val addresses = data.addresses.mapValuesTo(mutableMapOf()) { it.value.toMutableList() }
    val carts = data.carts.mapValuesTo(mutableMapOf()) { it.value.toMutableList() }
    val buyNow = mutableMapOf<String, CartItem>()
    val orders = data.orders.toMutableList()

    private var lastId = maxOf(addresses.values.flatten().maxOfOrNull { it.address_id } ?: 0, carts.values.flatten().maxOfOrNull { it.cart_id } ?: 0)

    /** A new address or cart id. */
    fun nextId() = ++lastId

    fun goods(id: String) = goods.firstOrNull { it.goods_id.toString() == id } ?: throw Refused("商品不存在")

    fun course(id: String) = courses.firstOrNull { it.course_id.toString() == id } ?: throw Refused("课程不存在")

    fun coupon(id: Int) = coupons.first { it.coupon_id == id }

    fun order(telephone: String, orderNo: String) = orders.firstOrNull { it.telephone == telephone && it.order_no == orderNo } ?: throw Refused("订单不存在")

    /** A parent has signed up for a course once a sign-up order of it is paid (or free). */
    fun isSignedUp(telephone: String, course: Course) =
        orders.any { it.telephone == telephone && it.entity_type == 1 && it.order_status in 2..4 && it.order_info_list[0].goods_id == course.course_id }

    fun newOrderNo() = "ZM" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "%03d".format(orders.size + 1)

    /** What a settlement of [telephone]'s selected cart lines (cart_type "0") or buy-now line ("1") comes to. */
    inner class Bill(telephone: String, cartType: String, goodsId: String, couponId: String) {
        val lines: List<CartItem> = when (cartType) {
            "0" -> carts[telephone].orEmpty().filter { it.selected == 1 }.ifEmpty { throw Refused("请选择要结算的商品") }
            "1" -> listOfNotNull(buyNow[telephone]?.takeIf { it.goods_id.toString() == goodsId }).ifEmpty { throw Refused("商品信息已失效，请重新购买") }
            else -> throw Refused("参数 cart_type 有误")
        }
        val amount: BigDecimal = lines.fold(BigDecimal.ZERO) { sum, line -> sum + BigDecimal(goods(line.goods_id.toString()).sku(line.sku_id).price) * BigDecimal(line.goods_num) }
        val totalNum = lines.sumOf { it.goods_num }

        /** The parent's received, unused coupons in date whose limit the amount reaches. */
        val usableCoupons = receivedCoupons[telephone].orEmpty().filter { it.order_no.isEmpty() }.map { received -> coupon(received.coupon_id) }
            .filter { it.inDate && amount >= BigDecimal(it.limit_money) }
        val chosen: Coupon? = usableCoupons.firstOrNull { it.coupon_id.toString() == couponId }
        val couponMoney: BigDecimal = chosen?.let { BigDecimal(it.money) } ?: BigDecimal.ZERO
        val fee: BigDecimal = if (amount >= freeExpressOver) BigDecimal.ZERO else expressFee
        val total: BigDecimal = (amount - couponMoney + fee).max(BigDecimal.ZERO)
    }

    private class Seed(
        val express_fee: String, val free_express_over: String, val pay: PaySettings, val banners: List<ShopBanner>,
        val categories: List<ShopCate>, val goods: List<Goods>, val courses: List<Course>, val coupons: List<Coupon>,
        val received_coupons: Map<String, List<ReceivedCoupon>>, val collected_goods: Map<String, List<Int>>,
        val collected_courses: Map<String, List<Int>>, val addresses: Map<String, List<Address>>,
        val carts: Map<String, List<CartItem>>, val orders: List<ShopOrder>
    )

    companion object {
        fun money(value: BigDecimal): String = value.setScale(2, RoundingMode.HALF_UP).toPlainString()

        fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    }
}

/** A signed call of a logged-in parent: the parent's telephone. */
fun Call.signedParent(): String = parent.telephone.also { checkSign() }

object ShopRoutes {
    private val Call.shop get() = server.state.shop

    /** One page of [items] as page/list_row ask (the app's BasePageListData). */
    fun page(call: Call, items: List<Any>): Map<String, Any> {
        val page = call.intParam("page").coerceAtLeast(1)
        val rows = call.intParam("list_row").coerceAtLeast(1)
        return mapOf(
            "current_page" to page, "data" to items.drop((page - 1) * rows).take(rows),
            "last_page" to maxOf(1, (items.size + rows - 1) / rows), "per_page" to rows, "total" to items.size
        )
    }

    fun couponBean(coupon: Coupon, received: ReceivedCoupon?, inUse: Boolean = received?.order_no?.isNotEmpty() == true) = mapOf(
        "coupon_id" to coupon.coupon_id, "title" to coupon.title, "money" to coupon.money, "limit_money" to coupon.limit_money,
        "start_time" to coupon.start_time, "end_time" to coupon.end_time, "is_receive" to if (received != null) 1 else 0, "is_use" to if (inUse) 1 else 0
    )

    private fun cartBean(shop: ShopState, line: CartItem): Map<String, Any> {
        val goods = shop.goods(line.goods_id.toString())
        val sku = goods.sku(line.sku_id)
        return mapOf(
            "cart_id" to line.cart_id, "goods_id" to goods.goods_id, "goods_logo" to sku.sku_logo.ifEmpty { goods.goods_logo },
            "goods_name" to goods.goods_name, "goods_num" to line.goods_num, "goods_skuinfo" to sku.key_name, "price" to sku.price,
            "selected" to line.selected, "weight" to 0
        )
    }

    private fun cartIds(call: Call, cart: List<CartItem>): List<CartItem> = call.param("cart_id").split(",").filter { it.isNotBlank() }
        .map { id -> cart.firstOrNull { it.cart_id.toString() == id } ?: throw Refused("购物车商品不存在") }

    private fun address(call: Call, telephone: String): Address =
        call.shop.addresses[telephone].orEmpty().firstOrNull { it.address_id.toString() == call.param("address_id") } ?: throw Refused("地址错误")

    /** Fills [address] from the form, refusing a missing field or a wrong mobile; is_default "1" makes it the only default. */
    private fun saveAddress(call: Call, telephone: String, address: Address) {
        val fields = listOf("consignee", "telephone", "province", "city", "district", "address").map { call.param(it).trim() }
        if (fields.any { it.isEmpty() }) throw Refused("请填写完整的收货信息")
        if (!fields[1].matches(Regex("1\\d{10}"))) throw Refused("收货人手机号格式不正确")
        val list = call.shop.addresses.getOrPut(telephone) { mutableListOf() }
        address.apply { consignee = fields[0]; this.telephone = fields[1]; province = fields[2]; city = fields[3]; district = fields[4]; this.address = fields[5] }
        if (address !in list) list.add(address)
        if (call.param("is_default") == "1" || list.size == 1) list.forEach { it.is_default = if (it === address) 1 else 0 }
        else address.is_default = 0
    }

    private fun toggle(list: MutableList<Int>, id: Int): String =
        if (list.remove(id)) "已取消收藏" else "收藏成功".also { list.add(id) }

    val routes: Map<String, (Call) -> Any?> = mapOf(
        "/api/home_shop" to { call ->
            call.checkSign()
            BackendServer.ok("获取成功", mapOf("banner_list" to call.shop.banners, "cate_list" to call.shop.categories))
        },
        // Goods of a goods category, or the courses of a course category that the school_id (if any) offers.
        "/api/shop_entity/list" to { call ->
            call.checkSign()
            val shop = call.shop
            val cate = shop.categories.firstOrNull { it.cate_id.toString() == call.param("cate_id") } ?: throw Refused("分类不存在")
            val school = call.params["school_id"].orEmpty()
            val items = if (cate.entity_type == 1) {
                shop.courses.filter { it.cate_id == cate.cate_id && (school in listOf("", "0") || school in it.school_ids) }.map {
                    mapOf("cate_name" to cate.name, "entity_desc" to it.desc, "entity_id" to it.course_id, "entity_logo" to it.logo,
                        "entity_price" to it.price, "entity_title" to it.title, "entity_type" to 1, "num" to it.learn_num)
                }
            } else {
                shop.goods.filter { it.cate_id == cate.cate_id }.map {
                    mapOf("cate_name" to cate.name, "entity_desc" to it.goods_desc, "entity_id" to it.goods_id, "entity_logo" to it.goods_logo,
                        "entity_price" to it.price, "entity_title" to it.goods_name, "entity_type" to 0, "num" to it.sales)
                }
            }
            BackendServer.ok("获取成功", page(call, items))
        },
        // Coupons listed are those not yet expired, with what this parent received and used.
        "/api/shop_goods/detail" to { call ->
            val telephone = call.signedParent()
            val shop = call.shop
            val goods = shop.goods(call.param("goods_id"))
            val received = shop.receivedCoupons[telephone].orEmpty()
            BackendServer.ok("获取成功", mapOf(
                "goods_logo" to goods.goods_logo, "goods_name" to goods.goods_name, "goods_desc" to goods.goods_desc,
                "price" to goods.price, "sales" to goods.sales, "goods_detail" to goods.goods_detail,
                "is_collect" to if (goods.goods_id in shop.collectedGoods[telephone].orEmpty()) 1 else 0,
                "goods_big_banner" to goods.goods_big_banner, "goods_param" to goods.goods_param,
                "coupon_list" to shop.coupons.filter { !it.expired }.map { coupon -> couponBean(coupon, received.firstOrNull { it.coupon_id == coupon.coupon_id }) },
                "spec_list" to goods.spec_list,
                "sku_list" to goods.sku_list.map { mapOf("key" to it.key, "key_name" to it.key_name, "price" to it.price, "sku_logo" to it.sku_logo, "stores" to it.stores.toString()) }
            ))
        },
        "/api/shop_goods/collect" to { call ->
            val telephone = call.signedParent()
            val goods = call.shop.goods(call.param("goods_id"))
            BackendServer.ok(toggle(call.shop.collectedGoods.getOrPut(telephone) { mutableListOf() }, goods.goods_id))
        },
        "/api/parent_receive_coupon" to { call ->
            val telephone = call.signedParent()
            val coupon = call.shop.coupons.firstOrNull { it.coupon_id.toString() == call.param("coupon_id") } ?: throw Refused("优惠券不存在")
            val received = call.shop.receivedCoupons.getOrPut(telephone) { mutableListOf() }
            if (coupon.expired) throw Refused("优惠券已过期")
            if (received.any { it.coupon_id == coupon.coupon_id }) throw Refused("您已领取过该优惠券")
            received.add(ReceivedCoupon(coupon.coupon_id))
            BackendServer.ok("领取成功")
        },
        // cart_type 0 adds to the cart (the same SKU adds up), 1 keeps the line to buy at once; stock bounds both.
        "/api/shop_cart/add_cart" to { call ->
            val telephone = call.signedParent()
            val shop = call.shop
            val goods = shop.goods(call.param("goods_id"))
            val sku = goods.sku(call.param("sku_id"))
            val num = call.intParam("goods_num")
            if (num < 1) throw Refused("请选择购买数量")
            val cart = shop.carts.getOrPut(telephone) { mutableListOf() }
            val line = if (call.param("cart_type") == "1") null else cart.firstOrNull { it.goods_id == goods.goods_id && it.sku_id == sku.key }
            if ((line?.goods_num ?: 0) + num > sku.stores) throw Refused("库存不足")
            if (call.param("cart_type") == "1") {
                shop.buyNow[telephone] = CartItem(0, goods.goods_id, sku.key, num)
                BackendServer.ok("操作成功")
            } else {
                if (line != null) line.goods_num += num else cart.add(CartItem(shop.nextId(), goods.goods_id, sku.key, num))
                BackendServer.ok("已加入购物车")
            }
        },
        "/api/shop_cart/cart_list" to { call ->
            val telephone = call.signedParent()
            val cart = call.shop.carts[telephone].orEmpty()
            val selected = cart.filter { it.selected == 1 }
            val total = selected.fold(BigDecimal.ZERO) { sum, line -> sum + BigDecimal(call.shop.goods(line.goods_id.toString()).sku(line.sku_id).price) * BigDecimal(line.goods_num) }
            BackendServer.ok("获取成功", mapOf(
                "cart_list" to cart.map { cartBean(call.shop, it) },
                "price_info" to mapOf("total_num" to selected.sumOf { it.goods_num }, "total_price" to ShopState.money(total))
            ))
        },
        // cart_id lists the lines now selected; the others are unselected.
        "/api/shop_cart/selected" to { call ->
            val telephone = call.signedParent()
            val cart = call.shop.carts[telephone].orEmpty()
            val chosen = cartIds(call, cart)
            cart.forEach { it.selected = if (it in chosen) 1 else 0 }
            BackendServer.ok("操作成功")
        },
        "/api/shop_cart/edit_cart" to { call ->
            val telephone = call.signedParent()
            val line = cartIds(call, call.shop.carts[telephone].orEmpty()).singleOrNull() ?: throw Refused("购物车商品不存在")
            val num = call.intParam("goods_num")
            if (num < 1) throw Refused("商品数量不能少于1件")
            if (num > call.shop.goods(line.goods_id.toString()).sku(line.sku_id).stores) throw Refused("库存不足")
            line.goods_num = num
            BackendServer.ok("修改成功")
        },
        "/api/shop_cart/del_cart" to { call ->
            val telephone = call.signedParent()
            val gone = cartIds(call, call.shop.carts[telephone].orEmpty()).ifEmpty { throw Refused("请选择要删除的商品") }
            call.shop.carts[telephone]!!.removeAll(gone)
            BackendServer.ok("删除成功")
        },
        "/api/shop_address/list" to { call ->
            val telephone = call.signedParent()
            BackendServer.ok("获取成功", page(call, call.shop.addresses[telephone].orEmpty().sortedByDescending { it.is_default }))
        },
        "/api/shop_address/create" to { call ->
            val telephone = call.signedParent()
            saveAddress(call, telephone, Address(call.shop.nextId()))
            BackendServer.ok("添加成功")
        },
        "/api/shop_address/update" to { call ->
            val telephone = call.signedParent()
            saveAddress(call, telephone, address(call, telephone))
            BackendServer.ok("修改成功")
        },
        "/api/shop_address/set_default" to { call ->
            val telephone = call.signedParent()
            val chosen = address(call, telephone)
            call.shop.addresses[telephone]!!.forEach { it.is_default = if (it === chosen) 1 else 0 }
            BackendServer.ok("设置成功")
        },
        "/api/shop_address/delete" to { call ->
            val telephone = call.signedParent()
            call.shop.addresses[telephone]!!.remove(address(call, telephone))
            BackendServer.ok("删除成功")
        },
        // The preview of an order: the address asked for (or the default one, or [] without one), the lines, the
        // coupons that apply and the totals.
        "/api/shop_order/cart_order" to { call ->
            val telephone = call.signedParent()
            val shop = call.shop
            val bill = shop.Bill(telephone, call.param("cart_type"), call.param("goods_id"), call.param("coupon_id"))
            val address = if (call.param("address_id").isEmpty()) shop.addresses[telephone].orEmpty().firstOrNull { it.is_default == 1 } else address(call, telephone)
            BackendServer.ok("获取成功", mapOf(
                "address" to (address ?: emptyList<Any>()), "cartList" to bill.lines.map { cartBean(shop, it) },
                "coupon_id" to (bill.chosen?.coupon_id?.toString() ?: ""),
                "coupon_list" to bill.usableCoupons.map { couponBean(it, ReceivedCoupon(it.coupon_id), it === bill.chosen) },
                "coupon_money" to bill.couponMoney.toInt(), "express_fee" to bill.fee.toInt(),
                "order_amount" to ShopState.money(bill.amount), "total_num" to bill.totalNum, "total_price" to ShopState.money(bill.total)
            ))
        },
        // Takes the stock, uses the coupon, empties the cart lines ordered and stores the order waiting for pay.
        "/api/shop_order/add_order" to { call ->
            val telephone = call.signedParent()
            val shop = call.shop
            val address = address(call, telephone)
            val couponId = call.param("coupon_id").takeIf { it != "0" }.orEmpty()
            val bill = shop.Bill(telephone, call.param("cart_type"), call.param("goods_id"), couponId)
            if (couponId.isNotEmpty() && bill.chosen == null) throw Refused("优惠券不可用")
            val lines = bill.lines.map { line -> shop.goods(line.goods_id.toString()).let { it to it.sku(line.sku_id) } }
            if (bill.lines.zip(lines).any { (line, goods) -> line.goods_num > goods.second.stores }) throw Refused("库存不足")
            val orderNo = shop.newOrderNo()
            val order = ShopOrder(
                orderNo, telephone, 0, 1,
                bill.lines.zip(lines).map { (line, goods) ->
                    goods.second.stores -= line.goods_num
                    goods.first.sales += line.goods_num
                    OrderLine(goods.first.goods_id, goods.second.sku_logo.ifEmpty { goods.first.goods_logo }, goods.first.goods_name, line.goods_num,
                        goods.second.price, goods.first.goods_unit, goods.second.key, goods.second.key_name)
                },
                ShopState.money(bill.amount), bill.chosen?.coupon_id ?: 0, ShopState.money(bill.couponMoney), ShopState.money(bill.fee),
                ShopState.money(bill.total), call.param("pay_way"), Address(address.address_id, address.consignee, address.telephone,
                    address.province, address.city, address.district, address.address), ShopState.now()
            )
            bill.chosen?.let { coupon -> shop.receivedCoupons[telephone]!!.first { it.coupon_id == coupon.coupon_id }.order_no = orderNo }
            if (call.param("cart_type") == "1") shop.buyNow.remove(telephone) else shop.carts[telephone]!!.removeAll(bill.lines)
            shop.orders.add(order)
            BackendServer.ok("下单成功", mapOf("order_no" to orderNo, "total_amount" to order.total_amount))
        },
        // What the app hands to the WeChat (pay_way 1) or Alipay (2) SDK; the order stays waiting for pay until the
        // provider tells this backend it was paid, which no provider does here.
        "/api/pay" to { call ->
            val telephone = call.signedParent()
            val shop = call.shop
            val order = shop.order(telephone, call.param("order_no"))
            if (order.order_status != 1) throw Refused("订单已支付或已取消")
            order.pay_way = call.param("pay_way").takeIf { it == "1" || it == "2" } ?: throw Refused("支付方式错误")
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            // The prepayid here is an MD5 of the order number made locally. In WeChat Pay, the
            // prepayid comes from WeChat's own unified-order call. The sign that follows matches
            // WeChat's v2 scheme: the MD5 of the key-sorted key=value pairs with &key= appended,
            // in upper case. So the SDK gets a correctly signed, WeChat-shaped request, but WeChat
            // never issued it.
            val fields = if (order.pay_way == "1") sortedMapOf("appid" to shop.pay.wx_appid, "noncestr" to BackendServer.md5(order.order_no + timestamp).take(16),
                "package" to "Sign=WXPay", "partnerid" to shop.pay.wx_mch_id, "prepayid" to "wx" + BackendServer.md5(order.order_no).take(26), "timestamp" to timestamp)
            else sortedMapOf("app_id" to shop.pay.alipay_appid, "method" to "alipay.trade.app.pay", "timestamp" to timestamp,
                "biz_content" to Gson().toJson(mapOf("out_trade_no" to order.order_no, "total_amount" to order.total_amount)))
            val text = fields.entries.joinToString("&") { "${it.key}=${it.value}" }
            // The Alipay order string is signed the same way, by MD5 with the shared key, and
            // carries only app_id, method, timestamp and biz_content. Alipay's
            // alipay.trade.app.pay differs in four ways: it takes an RSA or RSA2 signature, it
            // expects sign_type, charset and version fields, its timestamp is in the form
            // yyyy-MM-dd HH:mm:ss rather than epoch seconds, and its biz_content includes a
            // subject.
            val sign = BackendServer.md5("$text&key=${shop.pay.key}").uppercase()
            BackendServer.ok("获取成功", mapOf("pay_info" to mapOf(
                "appid" to fields["appid"].orEmpty(), "noncestr" to fields["noncestr"].orEmpty(), "packageValue" to fields["package"].orEmpty(),
                "partnerid" to fields["partnerid"].orEmpty(), "prepayid" to fields["prepayid"].orEmpty(), "sign" to sign, "status" to 1,
                "timestamp" to timestamp, "order_info" to if (order.pay_way == "1") "" else "$text&sign=$sign"
            )))
        },
        // Open to anybody; the full video, the sign-up and the star follow the logged-in parent, if any.
        "/api/course/detail" to { call ->
            call.checkSign()
            val shop = call.shop
            val course = shop.course(call.param("course_id"))
            val telephone = runCatching { call.parent.telephone }.getOrNull()
            val signed = telephone != null && shop.isSignedUp(telephone, course)
            BackendServer.ok("获取成功", mapOf(
                "course_id" to course.course_id, "title" to course.title, "logo" to course.logo, "desc" to course.desc,
                "apply_class_num" to course.apply_num, "learn_num" to course.learn_num, "learn_or_apply_num" to course.apply_num,
                "is_video_course" to course.is_video_course, "is_free" to if (course.isFree) 1 else 0, "banner" to course.banner,
                "course_video" to if (signed) course.course_video else "", "part_course_video" to course.part_course_video,
                "can_watch_ahead" to if (signed) 0 else course.can_watch_ahead, "watch_video_minutes" to course.watch_video_minutes,
                "difficulty_star" to course.difficulty_star, "original_price" to course.original_price, "price" to course.price,
                "pay_advance_price" to "0.00", "need_pay_advance" to "0", "teacher_id" to course.teacher_id, "teacher_desc" to course.teacher_desc,
                "detail" to course.detail, "start_time" to course.start_time, "end_time" to course.end_time,
                "course_status" to course.status, "course_status_text" to course.statusText, "is_sign" to if (signed) 1 else 0,
                "is_collect" to if (telephone != null && course.course_id in shop.collectedCourses[telephone].orEmpty()) 1 else 0
            ))
        },
        "/api/course/collect" to { call ->
            val telephone = call.signedParent()
            val course = call.shop.course(call.param("course_id"))
            BackendServer.ok(toggle(call.shop.collectedCourses.getOrPut(telephone) { mutableListOf() }, course.course_id))
        },
        "/api/course/regist_confirm" to { call ->
            val telephone = call.signedParent()
            val course = signUpAllowed(call, telephone)
            BackendServer.ok("获取成功", mapOf("course_id" to course.course_id.toString(), "logo" to course.logo, "title" to course.title, "desc" to course.desc, "price" to course.price))
        },
        // A free course is signed up at once (the order finished); a paid one waits for pay.
        "/api/course/regist" to { call ->
            val telephone = call.signedParent()
            val course = signUpAllowed(call, telephone)
            val form = SignUpForm(call.param("school_id"), call.param("child_name").trim(), call.param("child_birth"), call.param("telephone").trim(), call.param("remark"))
            if (form.child_name.isEmpty() || form.child_birth.isEmpty() || form.telephone.isEmpty()) throw Refused("请完整填写报名信息")
            val order = ShopOrder(
                call.shop.newOrderNo(), telephone, 1, if (course.isFree) 4 else 1,
                listOf(OrderLine(course.course_id, course.logo, course.title, 1, course.price, "节", "", course.desc)),
                course.price, total_amount = course.price, order_time = ShopState.now(), pay_time = if (course.isFree) ShopState.now() else "", sign_up = form
            )
            if (course.isFree) course.apply_num++
            call.shop.orders.add(order)
            BackendServer.ok(if (course.isFree) "报名成功" else "报名信息已提交，请完成支付", mapOf("order_no" to order.order_no, "total_amount" to order.total_amount))
        }
    )

    /** The course of the request, if this parent may sign up for it at the school asked for. */
    private fun signUpAllowed(call: Call, telephone: String): Course {
        val course = call.shop.course(call.param("course_id"))
        if (course.status != 1) throw Refused(course.statusText)
        if (call.param("school_id") !in course.school_ids) throw Refused("您所在的园区未开设该课程")
        if (call.shop.isSignedUp(telephone, course)) throw Refused("您已报名该课程")
        return course
    }
}
