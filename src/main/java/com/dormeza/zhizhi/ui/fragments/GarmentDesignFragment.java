package com.dormeza.zhizhi.ui.fragments;

/**
 * 服装设计
 */
public class GarmentDesignFragment extends BaseFrament {
}
