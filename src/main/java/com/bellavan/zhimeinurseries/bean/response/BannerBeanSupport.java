/*
 * Declares an empty public class; only its implicit default constructor exists.
 */
package com.bellavan.zhimeinurseries.bean.response;

public class BannerBeanSupport {
}
