/*
 * Shows the shop tab. One signed request fetches banner and category data, and from it the code
 * builds a banner strip and a category tab bar linked to swipeable pages. The response is stored
 * in mPageData before setBanner and setIndicator read it, and setIndicator builds the pager
 * through setViewPager before binding the tab bar to it. Each category becomes a child page whose
 * fragment type depends on its entity_type, and selecting a page asks that child to load its data.
 * The isInit flag gates the one-time setup of loaders, navigator and adapter.
 */
package com.bellavan.zhimeinurseries.page.tab.shop

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bellavan.zhimeinurseries.MyApp
import com.bellavan.zhimeinurseries.R
import com.bellavan.zhimeinurseries.bean.response.BannerBean
import com.bellavan.zhimeinurseries.bean.response.ShopCateBean
import com.bellavan.zhimeinurseries.bean.response.ShopPageResponse
import com.bellavan.zhimeinurseries.page.base.BaseFragment
import com.bellavan.zhimeinurseries.page.base.BaseNetWorkFragment
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.GlideUtils
import com.bellavan.zhimeinurseries.utils.ScreenUtils
import com.stx.xhb.androidx.XBanner
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class ShopFragment:BaseNetWorkFragment() {
    override val layoutId: Int get() {
        return R.layout.frag_shop
    }

    /**
     * Assigned only inside the request callback; setBanner, setIndicator and setViewPager read it
     * and would throw if run before a response arrives.
     */
    private lateinit var mPageData: ShopPageResponse

    private var mPage = 1

    override fun begin() {
        loadShopData(true)
    }

    private fun loadShopData(isInit: Boolean){
        // Taken once so that the timestamp sent and the one passed to signPair are identical; the
        // signature covers the same three values as the request.
        val timestamp = System.currentTimeMillis().toString()
        requestDataApi<ShopPageResponse?>("getShopPageData", arrayOf(
            Pair("page",mPage.toString()),
            Pair("list_row",C.PAGE_SIZE.toString()),
            Pair("timestamp",timestamp),
            signPair(mapOf("page" to mPage.toString(), "list_row" to C.PAGE_SIZE.toString(), "timestamp" to timestamp)),
        ),false,{
            // A null response leaves mPageData and the views untouched.
            it?.let {
                mPageData = it
                setBanner(isInit)
                setIndicator(isInit)
            }
        })
    }

    private fun setBanner(isInit: Boolean){
        // A null list and an empty list both hide the banner.
        if(!mPageData.banner_list.isNullOrEmpty()){
            requireView().findViewById<XBanner>(R.id.bannerShop).setBannerData(mPageData.banner_list)
            if(isInit){
                // Each banner model is cast to BannerBean and its logo is loaded into the item's
                // ImageView through Glide; a model of another type would fail the cast.
                requireView().findViewById<XBanner>(R.id.bannerShop).loadImage { _, model, view, _ ->
                    GlideUtils.simpleLoadImage((model as BannerBean).logo, view as ImageView)
                }
                requireView().findViewById<XBanner>(R.id.bannerShop).setOnItemClickListener { banner, model, view, position ->
                }
            }
        }else{
            requireView().findViewById<XBanner>(R.id.bannerShop).visibility = View.GONE
        }
    }

    private fun setIndicator(isInit: Boolean){
        // A null category list skips both the tab bar and the pager, which is what lets
        // setViewPager assert that cate_list is non-null.
        val cateList = mPageData.cate_list?:return
        if(isInit){
            val commonNavigator = CommonNavigator(MyApp.instance)
            commonNavigator.adapter = object : CommonNavigatorAdapter(){
                override fun getCount(): Int {
                    return cateList.size
                }

                override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                    logger.d("getTitleView : ${index}")
                    val titleTv = ColorTransitionPagerTitleView(context)
                    with(titleTv){
                        this.normalColor = Color.GRAY
                        this.selectedColor = Color.BLACK
                        this.text = cateList[index].name
                        // Tapping a title moves the pager to the same index, so titles and pages
                        // share positions.
                        this.setOnClickListener {
                            requireView().findViewById<ViewPager>(R.id.vpShop).currentItem = index
                        }
                    }
                    return titleTv
                }

                override fun getIndicator(context: Context?): IPagerIndicator {
                    logger.d("getIndicator")
                    val indicator = LinePagerIndicator(context)
                    // MODE_EXACTLY draws the underline at the fixed lineWidth, here 30 dp
                    // converted to pixels, rather than at the title's width.
                    indicator.mode = LinePagerIndicator.MODE_EXACTLY
                    indicator.setColors(Color.parseColor("#FF7648"))
                    indicator.lineWidth = ScreenUtils.dip2px(30f).toFloat()
                    indicator.lineHeight = ScreenUtils.dip2px(2.5f).toFloat()
                    return indicator
                }
            }
            requireView().findViewById<MagicIndicator>(R.id.indicatorShop).navigator = commonNavigator
            // The pager gets its adapter and listener here, before bind ties the indicator's
            // scrolling and selection to it.
            setViewPager()
            ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.indicatorShop), requireView().findViewById<ViewPager>(R.id.vpShop))
        }
    }

    private fun setViewPager(){
        requireView().findViewById<ViewPager>(R.id.vpShop).adapter = TabViewPagerAdapter(mPageData.cate_list!!,childFragmentManager)
        // Keeps every category page alive: with 6 categories the limit is 6, so no page is
        // destroyed while swiping; the 3 would apply only to a null list.
        requireView().findViewById<ViewPager>(R.id.vpShop).offscreenPageLimit = mPageData.cate_list?.size?:3
        requireView().findViewById<ViewPager>(R.id.vpShop).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Asks the newly selected child to load its data with false; getCurrentFragment
            // expects that page's fragment to be cached already by getItem or instantiateItem.
            override fun onPageSelected(position: Int) {
                (requireView().findViewById<ViewPager>(R.id.vpShop).adapter as TabViewPagerAdapter).getCurrentFragment(position).loadPageData(false)
            }

            override fun onPageScrollStateChanged(state: Int) {}

        })
        requireView().findViewById<ViewPager>(R.id.vpShop).currentItem = 0
    }
    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state
     * and the others stop at started.
     */
    private class TabViewPagerAdapter(val data:List<ShopCateBean>,fm:FragmentManager):FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){

        /**
         * Maps a page position to its child so that onPageSelected can reach the fragment for that
         * position.
         */
        private val mFragments = HashMap<Int,IShopChildFragment>()

        override fun getItem(position: Int): Fragment {
            if(!mFragments.containsKey(position)){
                val item = data[position]
                // An entity_type of 1 yields a CourseListFragment and any other value a
                // GoodsListFragment; both receive the position and the category item.
                mFragments[position] = if (item.entity_type == 1){
                    CourseListFragment(position,item)
                }else{
                    GoodsListFragment(position,item)
                }
            }
            // The cached child must also be a BaseFragment, or this cast fails.
            return mFragments[position]!!.run {
                this as BaseFragment
            }
        }

        // A restored pager hands back the fragments the manager kept without calling getItem, so
        // they are cached here as well.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return super.instantiateItem(container, position).also { mFragments[position] = it as IShopChildFragment }
        }

        fun getCurrentFragment(viewPagerIndex:Int):IShopChildFragment{
            // Throws if no fragment has been cached for that position yet.
            return mFragments[viewPagerIndex]!!
        }

        override fun getCount(): Int {
            return data.size
        }

    }
}
