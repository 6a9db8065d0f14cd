package com.selnetra.bean;

/**
 * QQ账号信息
 */
public class QQAccountInfoBean {
}
