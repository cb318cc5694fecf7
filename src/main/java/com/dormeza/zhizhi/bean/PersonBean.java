package com.dormeza.zhizhi.bean;

/**
 * 个人资料
 */
public class PersonBean {
}
