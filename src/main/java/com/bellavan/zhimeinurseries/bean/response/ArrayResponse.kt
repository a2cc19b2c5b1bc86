/*
 * A Response whose payload type is fixed to an ArrayList of T.
 */
package com.bellavan.zhimeinurseries.bean.response

import java.util.ArrayList

class ArrayResponse<T> : Response<ArrayList<T>>()
