/*
 * Empty subclass of JPush's JCommonService that adds no behaviour of its own.
 */
package com.ixsalia.util.jiguang

import cn.jpush.android.service.JCommonService

class JiGuangService : JCommonService()
