package com.ixsalia.newpay

// 支付相关的标记接口
interface PayListener
