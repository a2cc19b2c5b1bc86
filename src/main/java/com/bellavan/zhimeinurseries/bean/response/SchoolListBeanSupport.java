/*
 * Declares an empty public class with only the implicit default constructor.
 */
package com.bellavan.zhimeinurseries.bean.response;

public class SchoolListBeanSupport {
}
