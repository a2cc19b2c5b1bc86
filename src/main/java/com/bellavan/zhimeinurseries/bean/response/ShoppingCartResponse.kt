/*
 * Cart payload of items and price info; copyCartList returns a list of new item objects that are
 * separate from the originals.
 */
package com.bellavan.zhimeinurseries.bean.response

import java.util.ArrayList

data class ShoppingCartResponse(
    val cart_list: ArrayList<ShoppingCartBean>?,
    val price_info: CartPriceBean?
) :Cloneable{

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * 自己的深拷贝
     */
    fun copyCartList():ArrayList<ShoppingCartBean>{
        // Throws if cart_list is null; the capacity matches the source list size.
        val cartList= ArrayList<ShoppingCartBean>(cart_list!!.size)
        for (cart in cart_list){
            // copy builds a new item, so later changes to goods_num or selected don't reach the
            // original.
            cartList.add(cart.copy(
                cart.cart_id,
                cart.goods_id,
                cart.goods_logo,
                cart.goods_name,
                cart.goods_num,
                cart.goods_skuinfo,
                cart.price,
                cart.selected,
                cart.weight
            ))
        }
        return cartList
    }


}
