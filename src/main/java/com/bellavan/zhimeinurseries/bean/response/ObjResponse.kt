package com.bellavan.zhimeinurseries.bean.response

/**
 * data为对象的出参
 */
class ObjResponse<T> : Response<T>()
